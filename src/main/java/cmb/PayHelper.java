package cmb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Payment for a page: the payment SDK is not part of the app, so the payment link (parameter "url") is
 * handed to the app that handles it (request 9716546). The command's callback hears true only when that
 * app reports success, false when it fails, is cancelled or there is no such app.
 */
public class PayHelper extends WebCommand {
	static final int REQUEST_CODE = 9716546;
	/** Preference key of the menu items picked in ICMenuMgrActivity. */
	public static final String FAVORITE_MENU_KEY = "favorite_menu";

	public PayHelper(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		String link = param(url, "url");
		if (link.length() == 0) {
			replyTo(webView, url, false, "");
			return;
		}
		startForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), REQUEST_CODE, url);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		reply(webView, takeCallback(requestCode), resultCode == Activity.RESULT_OK, "");
	}
}
