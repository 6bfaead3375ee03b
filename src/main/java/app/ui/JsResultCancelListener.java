/*
 * Cancel handler for a JavaScript alert or confirm dialog; cancelling the JsResult unblocks the
 * page, and a confirm() call then returns false.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultCancelListener implements DialogInterface.OnClickListener {

    private DialogChromeClient host;

    private JsResult result;

    JsResultCancelListener(DialogChromeClient _host, JsResult _result) {
        host = _host;
        result = _result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
