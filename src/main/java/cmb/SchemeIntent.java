package cmb;

import android.content.Intent;
import android.net.Uri;

/**
 * A deep link the app was opened with (SchemeEntryActivity). The link's host names its worker, a
 * class of cmb.pb.task.worker extending BaseWorker (e.g. cmbpb://NfcWorker?...); the link's query
 * parameters join the intent's extras, where the workers read them.
 */
public class SchemeIntent {
	private static final String WORKER_PACKAGE = "cmb.pb.task.worker.";

	private final Intent intent;
	private final String targetClass;

	public SchemeIntent(Intent intent) {
		this.intent = new Intent(intent);
		Uri uri = intent.getData();
		String target = null;
		if (uri != null && uri.getHost() != null && uri.getHost().matches("\\w+")) {
			try {
				Class<?> type = Class.forName(WORKER_PACKAGE + uri.getHost());
				if (BaseWorker.class.isAssignableFrom(type)) {
					target = type.getName();
				}
			} catch (ClassNotFoundException e) {
			}
			if (uri.isHierarchical()) {
				for (String name : uri.getQueryParameterNames()) {
					if (!this.intent.hasExtra(name)) {
						this.intent.putExtra(name, uri.getQueryParameter(name));
					}
				}
			}
		}
		this.targetClass = target;
	}

	public Intent getIntent() {
		return intent;
	}

	/** The worker's class name, null when the link names no known worker. */
	public String getTargetClass() {
		return targetClass;
	}

	/** The key of the pending link: its worker (a newer link to the same worker replaces it). */
	public String getKey() {
		return targetClass;
	}
}
