package cmb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import signsdk.SignActivity;

/**
 * Signing for a page (request 6859): the command's parameter data goes to the signing SDK's screen
 * (signsdk.SignActivity), and its signature comes back to the page's callback (false with the
 * SDK's error when it refuses).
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
		Intent intent = new Intent(activity, SignActivity.class);
		intent.putExtra(SignActivity.EXTRA_DATA, param(url, "data"));
		startForResult(intent, REQUEST_CODE, url);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		boolean ok = resultCode == Activity.RESULT_OK;
		String value = data == null ? "" : data.getStringExtra(ok ? SignActivity.EXTRA_SIGNATURE : SignActivity.EXTRA_ERROR);
		reply(webView, takeCallback(requestCode), ok, value);
	}
}
