package cmb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Signing for a page (request 6859). The SDK that does the work is not part of the app, so a command is answered
 * false with "unsupported"; a result that comes back under the request code is passed on as it is.
 */
public class ExtraKeys extends WebCommand {
	static final int REQUEST_CODE = 6859;
	/** Extras of the pick-list SortListActivity: its title, the filter's hint and the options (XML). */
	public static final String titleKey = "title";
	public static final String hintKey = "hint";
	public static final String optionsKey = "options";

	public ExtraKeys(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		replyTo(webView, url, false, "unsupported");
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		reply(webView, takeCallback(requestCode), resultCode == Activity.RESULT_OK, "");
	}
}
