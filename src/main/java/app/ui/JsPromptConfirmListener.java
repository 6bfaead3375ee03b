/*
 * OK handler for a JavaScript prompt dialog: it reads the text typed into the dialog's value field
 * and confirms the JsPromptResult with it, so the page's prompt() call returns that text.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptConfirmListener implements DialogInterface.OnClickListener {

    private DialogChromeClient host;

    private View dialogView;

    private JsPromptResult promptResult;

    JsPromptConfirmListener(DialogChromeClient _host, View _dialogView,
            JsPromptResult _promptResult) {
        host = _host;
        dialogView = _dialogView;
        promptResult = _promptResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // dialogView must contain an EditText with id value, or this line fails.
        String value = ((EditText) dialogView.findViewById(R.id.value)).getText().toString();
        promptResult.confirm(value);
    }
}
