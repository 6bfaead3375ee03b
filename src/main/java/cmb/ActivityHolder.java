package cmb;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The screens that are alive, in the order they were created; the last one is the current one. */
public class ActivityHolder {

	private static ActivityHolder instance = null;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityHolder getInstance() {
		if (instance == null) {
			instance = new ActivityHolder();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized Activity getCurrentActivity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i);
			if (!a.isFinishing()) {
				return a;
			}
		}
		return AppState.getInstance().currentActivity;
	}

	/** Forgets the screens held (a deep link starts afresh); they stay open. */
	public synchronized void clear() {
		activities.clear();
	}

	/** Finishes every screen held (AppState.exitApp). */
	public void finishAll() {
		List<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity a : copy) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
