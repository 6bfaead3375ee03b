package cmb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

import cmb.pb.ui.UpdateActivity;

/**
 * App-level jobs of the tab frames: the version check (once a run, through UpdateActivity, which
 * shows the update dialogs when the server has a newer version and finishes otherwise), and the deep
 * links waiting for their worker.
 */
public class AppManager {

	/** Intent extra: PBInitActivity was started from the first-run tour. */
	public static final String EXTRA_FROM_WHATS_NEW = "cmb.pb.extra.FROM_WHATS_NEW";

	private static AppManager instance = null;

	private boolean versionChecked = false;

	/** Deep links waiting for their worker, by SchemeIntent.getKey(). */
	private final Hashtable<String, SchemeIntent> pending = new Hashtable<String, SchemeIntent>();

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

	public Hashtable<String, SchemeIntent> getPending() {
		return pending;
	}

	/** Takes a deep link in: its worker runs once the main thread is free. */
	public void register(SchemeIntent schemeIntent) {
		startWorker(schemeIntent.getTargetClass());
	}

	/** Runs the worker of that class on the main thread with the link pending for it, if one is. */
	public void startWorker(final String className) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SchemeIntent schemeIntent = className == null ? null : pending.remove(className);
				if (schemeIntent == null) {
					return;
				}
				StringBuffer msg = new StringBuffer();
				try {
					int status = ((BaseWorker) Class.forName(className).newInstance()).execute(schemeIntent, msg);
					Log.i("AppManager", className + " -> " + status + " " + msg);
				} catch (Exception e) {
					Log.e("AppManager", className, e);
				}
			}
		});
	}
}
