package cmb;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

/** Copies text from a page (parameter "text") to the clipboard and tells the command's callback. */
public class MiscHelper extends WebCommand {

	public MiscHelper(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) {
			replyTo(webView, url, false, "");
			return;
		}
		clipboard.setPrimaryClip(ClipData.newPlainText("", param(url, "text")));
		replyTo(webView, url, true, "");
	}

	/** Lets go of the page. */
	public void release() {
		webView = null;
	}
}
