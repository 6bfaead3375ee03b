package app.ui;

import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
    private StartupActivity owner;
    private ConfirmDialog dialog;

    CancelDialogClickListener(StartupActivity activity, ConfirmDialog dlg) {
        owner = activity;
        dialog = dlg;
    }

    @Override
    public final void onClick(View v) {
        // Runs the owner's launchTargetAndFinish before cancelling the dialog, as the sibling
        // listeners do.
        owner.launchTargetAndFinish();
        dialog.cancel();
    }
}
