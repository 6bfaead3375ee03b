package cmb;

import android.app.Activity;
import android.content.Intent;

import cmb.pb.ui.UpdateActivity;

/**
 * App-level jobs of the tab frames: the version check (once a run, through UpdateActivity, which
 * shows the update dialogs when the server has a newer version and finishes otherwise).
 */
public class AppManager {

	/** Intent extra: PBInitActivity was started from the first-run tour. */
	public static final String EXTRA_FROM_WHATS_NEW = "cmb.pb.extra.FROM_WHATS_NEW";

	private static AppManager instance = null;

	private boolean versionChecked = false;

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void checkVersion() {
		Activity activity = ActivityHolder.getInstance().getCurrentActivity();
		if (activity == null) {
			return;
		}
		synchronized (this) {
			if (versionChecked) {
				return;
			}
			versionChecked = true;
		}
		Intent intent = new Intent(activity, UpdateActivity.class);
		activity.startActivity(intent);
	}
}
