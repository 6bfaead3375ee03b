/*
 * Replaces WebView's built-in JavaScript alert, confirm and prompt with AlertDialogs owned by the
 * activity. Each button gets a listener that settles the JsResult, and each handler returns true
 * so WebView does not show its own dialog. Dialog titles and other literal text come from
 * decodeString, which rebuilds strings from the static decodeTable. Page titles are passed to the
 * activity unless it is exiting, and console messages are consumed.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

final class DialogChromeClient extends WebChromeClient {
    private BrowserActivity2 activity;

    DialogChromeClient(BrowserActivity2 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Running deltas read by decodeString. Callers pick their start position through the seed
     * argument, so inserting, removing or reordering entries changes every string built from it.
     */
    private static final short[] decodeTable = {
        79, -76, -5, 8, -6924, -6941, -7004, -6903, -6894, -6939, -6933, -6942, -6941, -6945, -7007, -6861,
        -6946, -6924, -6938, -6956, -6932, -6940, -6981, -6964, -6939, -6966, -6919, -6940, -6936, -6934, -6925,
        -6955, -6939, -6954, -6917, -6927, -6946, -6945, -1456, -14427, 5322, 22856, -6956, -6941, -6950,
        -6919, -6942, -6920, -6990, -6901, -6945, -6925, -6945, -6940, -6939, -6980, 5833, -18490, -1919,
        -13733, 5322, -16049, -6950, -6927, -6921, -6930, -6935, -6942, -6949, -6919, -6953, -6974, -6904, -6921,
        -6949, -6925, -6951, -6927, -6933, 5715, -22856, 2565, -13733, 5322, 22856, -6925, -6938, -6951,
        -6900, -6894, -6941, -6940, -7015, -6862, -6941, -6933, -6947, -7007, -6859, -6947, -7008
    };

    /**
     * Combined with constants to form decodeString arguments. For example, mask | 11 is 75 and 75
     * & 7 is 3, while mask | 23 is 87.
     */
    private static int mask = 64;

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        // The decoded strings and message fields below are computed and then dropped. Returning
        // true tells WebView the message was handled, so it is not logged by default.
        decodeString(53,(short)58,(byte)14);
        decodeString(55,(short)0,(byte)17);
        msg.message();
        decodeString(0,(short)81,(byte)10);

        msg.lineNumber();
        decodeString(0,(short)94,(byte)0);

        msg.sourceId();
        SecurityHelper.reset();

        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(decodeString(25520,(short)34,(byte)1));
        b.setMessage(message);
        b.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, result));
        // A non-cancelable alert can only close through OK. If the dialog were dismissed with the
        // back key, confirm() would never run and the page's script would stay blocked.
        b.setCancelable(false);
        b.create();
        b.show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(decodeString(24070,(short)52,(byte)3));
        b.setMessage(message);
        // OK and Cancel use separate listeners, so the page's confirm() receives either a
        // confirmed or a cancelled result.
        b.setPositiveButton(android.R.string.ok, new JsConfirmListener(this, result));
        b.setNegativeButton(android.R.string.cancel, new JsResultCancelListener(this, result));
        b.setCancelable(false);
        b.create();
        b.show();
        return true;
    }

    @Override   // handle prompt to accept input
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The layout is inflated without a parent. Its text view receives the page message and its
        // input field starts with the page's default value.
        View content = LayoutInflater.from(activity).inflate(R.layout.layer_prompt, null);
        ((TextView)content.findViewById(R.id.text)).setText(message);
        ((EditText)content.findViewById(R.id.input)).setText(defaultValue);

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(decodeString(24070,(byte)(mask | 11),(byte)((mask | 11) & 7))); b.setView(content);
        // The listener receives the inflated view, which holds the edited input field, along with
        // the result to settle.
        b.setPositiveButton(android.R.string.ok, new JsPromptConfirmListener(this, content,  result));
        b.setNegativeButton(android.R.string.cancel, new JsPromptCancelListener(this, result));
        // Unlike alert and confirm, the prompt stays cancelable. This listener settles the result
        // when the dialog is dismissed without a button.
        b.setOnCancelListener(new PromptCancelListener(this, result));
        b.show();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // decodeTable[0] is 79, so the first key here is 79 and the second is 87. Both results are
        // discarded, and verification runs before the title is applied.
        decodeString(decodeTable[0],(short)20,(byte)11);
        decodeString(mask | 23,(short)38,(byte)11);
      SecurityHelper.verify();
        // Once the activity is exiting, the title bar is left unchanged, but the superclass is
        // still notified.
        if (!activity.exiting) {
          activity.setTitleText(title);
        }
        super.onReceivedTitle(view, title);
    }

    /**
     * Builds len + 4 chars. The first char is key + 32, and each later char adds the next table
     * entry plus 6938 to the previous value. Entries are read from index seed + 4 through seed +
     * len + 6, so that last index must stay inside decodeTable. The result is interned.
     */
    private static String decodeString(int key, short seed, byte len) {
        char res[] = new char[len + 4];
        int i = 0, pos = seed + 4, xor = key + 32;
        while (true) {
            res[i] = (char) xor;
            if (i++ == res.length - 1) return new String(res).intern();
            xor = decodeTable[pos++] + xor + 6938;
        }
    }
}
