/*
 * Confirms the pending JavaScript result when the dialog button is clicked, which releases the
 * page's blocked alert call; the owner reference is stored but not read here.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private JsResult result;
    private DialogChromeClient owner;

    ConfirmClickListener(DialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
