package cmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The one progress dialog the app shows while a worker thread runs. Workers close it from any
 * thread by sending {@link #MSG_DISMISS} to {@link #handler}.
 */
public class DialogHelper {

	/** The what that makes {@link #handler} dismiss the progress dialog. */
	public static final int MSG_DISMISS = 100;

	public static ProgressDialog progressDialog = null;

	public static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DISMISS) {
				dismiss();
			}
		}
	};

	/** Shows a spinning progress dialog over the activity, replacing one already shown. */
	public static void showProgress(Activity activity, String title, String message) {
		dismiss();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		try {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if (title != null && title.length() > 0) {
				dialog.setTitle(title);
			}
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			progressDialog = dialog;
			dialog.show();
		} catch (Exception e) {
			progressDialog = null;
		}
	}

	private static void dismiss() {
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}
}
