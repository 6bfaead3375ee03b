package app.ui;

import android.view.View;

final class DismissTaskClickListener implements View.OnClickListener {
    private StartupActivity owner;
    private ConfirmDialog task;

    DismissTaskClickListener(StartupActivity activity, ConfirmDialog dlg) {
        owner = activity;
        task = dlg;
    }

    @Override
    public final void onClick(View v) {
        // Runs the owner's launchTargetAndFinish before cancelling the dialog, as the sibling
        // listeners do.
        owner.launchTargetAndFinish();
        task.cancel();
    }
}
