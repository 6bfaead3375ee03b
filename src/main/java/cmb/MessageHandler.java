package cmb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The message handler of a share screen: the newest one is the current one (getCurrent), to which a
 * share posts its outcome. It shows the texts of a message's data on its screen as a toast.
 */
public class MessageHandler extends Handler {

	private static MessageHandler current = null;

	private final WeakReference<Activity> activity;

	public MessageHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<Activity>(activity);
		current = this;
	}

	public static Handler getCurrent() {
		return current;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity a = activity.get();
		Bundle data = msg.getData();
		if (a == null || data == null) {
			return;
		}
		for (String key : data.keySet()) {
			Object value = data.get(key);
			if (value instanceof String && ((String) value).length() > 0) {
				AppUtils.showToast(a, (String) value);
			}
		}
	}
}
