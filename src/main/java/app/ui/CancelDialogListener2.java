/*
 * Click handler that cancels the ConfirmDialog it was built with; the dialog is fixed at
 * construction, so each dialog needs its own listener.
 */
package app.ui;

import android.view.View;

final class CancelDialogListener2 implements View.OnClickListener {
    private ConfirmDialog dialog;
    private BrowserActivity2 host;

    CancelDialogListener2(BrowserActivity2 host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        this.dialog.cancel();
    }
}
