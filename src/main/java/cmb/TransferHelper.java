package cmb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Hands text from a page (parameter "text", subject "title") over to another app the user chooses;
 * the command's callback hears whether an app could take it.
 */
public class TransferHelper extends WebCommand {

	public TransferHelper(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, param(url, "title"));
		send.putExtra(Intent.EXTRA_TEXT, param(url, "text"));
		try {
			activity.startActivity(Intent.createChooser(send, null));
			replyTo(webView, url, true, "");
		} catch (ActivityNotFoundException e) {
			replyTo(webView, url, false, e.getMessage());
		}
	}
}
