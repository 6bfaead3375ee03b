package cmb;

import android.content.Context;

/**
 * App-wide set-up done once from Application.onCreate: settings (AppConfig), the store
 * (PrefStore) and the shared state (AppState) get the application context.
 */
public class SdkInitializer {

	private static SdkInitializer instance = null;

	private boolean done = false;

	public static synchronized SdkInitializer getInstance() {
		if (instance == null) {
			instance = new SdkInitializer();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		if (done || context == null) {
			return;
		}
		AppConfig.load(context);
		PrefStore.getInstance().init(context);
		AppState.getInstance().init(context, 0);
		done = true;
	}
}
