package cmb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * File upload for a page: lets the user choose a file (request 1234) and hands the page its content,
 * Base64-encoded, through the command's callback. Parameter "type": the MIME type to offer (default any).
 */
public class FileChooser extends WebCommand {
	static final int REQUEST_CODE = 1234;

	public FileChooser(Activity activity) {
		super(activity, null);
	}

	public boolean open(WebView webView, String url) {
		this.webView = webView;
		String type = param(url, "type");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type.length() == 0 ? "*/*" : type);
		startForResult(Intent.createChooser(intent, null), REQUEST_CODE, url);
		return true;
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		String callback = takeCallback(requestCode);
		Uri uri = data == null ? null : data.getData();
		if (resultCode != Activity.RESULT_OK || uri == null) {
			reply(webView, callback, false, "");
			return;
		}
		try {
			reply(webView, callback, true, readBase64(activity, uri));
		} catch (Exception e) {
			reply(webView, callback, false, e.getMessage());
		}
	}
}
