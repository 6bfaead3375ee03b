/*
 * Dialog button handler that just cancels the dialog it belongs to.
 */
package app.ui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
