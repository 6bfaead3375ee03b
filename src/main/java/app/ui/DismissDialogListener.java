package app.ui;

import android.content.DialogInterface;

/** The item of PhoneVerifyActivity's choice dialog: closes the dialog. */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(ChoiceDialogClickListener owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
