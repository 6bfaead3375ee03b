package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** The back key on PhoneVerifyActivity's progress dialog: closes it and hides the status. */
final class DialogKeyListener implements DialogInterface.OnKeyListener {

    private final PhoneVerifyActivity activity;

    DialogKeyListener(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        dialog.dismiss();
        PhoneVerifyActivity.hideStatus(activity);
        return true;
    }
}
