package app.ui;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog that a request of the newer build's screens shows while it runs. */
public final class ProgressHelper {

    /** The dialog shown last, or null. */
    public static ProgressDialog dialog;

    public static void show(Context context, String title, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(context, title, message, true, false);
    }
}
