package cmb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Bank-card functions for a page (request 9746454). The SDK that does the work is not part of the app, so a command is answered
 * false with "unsupported"; a result that comes back under the request code is passed on as it is.
 */
public class AppKeys extends WebCommand {
	static final int REQUEST_CODE = 9746454;
	/** DatePickerActivity's extra: the kind of value picked; TYPE_DATE, a whole date. */
	public static final String KEY_DATE_TYPE = "dateType";
	public static final String TYPE_DATE = "date";

	public AppKeys(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		replyTo(webView, url, false, "unsupported");
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		reply(webView, takeCallback(requestCode), resultCode == Activity.RESULT_OK, "");
	}
}
