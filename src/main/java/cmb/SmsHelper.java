package cmb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Opens the messaging app with a text message the page prepared (request 88880010; parameters "to" and
 * "text"); the user sends it. The page hears through the command's callback whether the messaging
 * app reported success.
 */
public class SmsHelper extends WebCommand {
	static final int REQUEST_CODE = 88880010;

	public SmsHelper(Activity activity) {
		super(activity, null);
	}

	public void handle(WebView webView, String url) {
		this.webView = webView;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(param(url, "to"))));
		intent.putExtra("sms_body", param(url, "text"));
		startForResult(intent, REQUEST_CODE, url);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		reply(webView, takeCallback(requestCode), resultCode == Activity.RESULT_OK, "");
	}
}
