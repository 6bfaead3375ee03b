/*
 * When the prompt dialog is cancelled, cancels the JsPromptResult, so the page's prompt() call
 * receives null and the WebView stops waiting for an answer.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class PromptCancelListener implements DialogInterface.OnCancelListener {
    private DialogChromeClient client;
    private JsPromptResult result;

    PromptCancelListener(DialogChromeClient paramDialogChromeClient, JsPromptResult paramJsPromptResult) {
        this.client = paramDialogChromeClient;
        this.result = paramJsPromptResult;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        this.result.cancel();
    }
}
