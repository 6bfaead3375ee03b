package cmb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cmb.pb.ui.PBCaptureActivity;
import cmb.pb.ui.PBWebViewActivity;

/**
 * Scans a QR code for a page with the app's scanner (PBCaptureActivity in its result mode, request
 * 10240002) and hands the page the decoded text through the command's callback.
 */
public class QrScanHelper extends WebCommand {
	static final int REQUEST_CODE = 10240002;

	public QrScanHelper(Activity activity) {
		super(activity, null);
	}

	/** A page's request for a scan made by link: scans and answers it. */
	public static boolean respond(PBWebViewActivity activity, WebView webView, String url) {
		new QrScanHelper(activity).handle(webView, url);
		return true;
	}

	public void handle(WebView webView, String url) {
		this.webView = webView;
		expect(REQUEST_CODE, url);
		// started without a mode the scanner returns the decoded text as its result
		activity.startActivityForResult(new Intent(activity, PBCaptureActivity.class), REQUEST_CODE);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		String callback = takeCallback(requestCode);
		String text = null;
		Bundle extras = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_OK && extras != null) {
			// the scanner returns the text as the single string of its result
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String) {
					text = (String) value;
					break;
				}
			}
		}
		reply(webView, callback, text != null, text);
	}
}
