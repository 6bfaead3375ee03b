/*
 * Cancel handler for a JavaScript prompt dialog; it cancels the stored JsPromptResult, so the
 * page's prompt() call receives null.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {

    private DialogChromeClient host;

    private JsPromptResult result;

    JsPromptCancelListener(DialogChromeClient _host, JsPromptResult _result) {
        host = _host;
        result = _result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
