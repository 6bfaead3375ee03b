package cmb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

/**
 * Lets the user pick a photo from the gallery for a page (request 955551234) and hands the page the
 * picture as JPEG (longer side at most 1024 pixels), Base64-encoded, through the command's callback.
 */
public class PhotoHelper extends WebCommand {
	static final int REQUEST_CODE = 955551234;

	public PhotoHelper(Activity activity) {
		super(activity, null);
	}

	public void handle(WebView webView, String url) {
		this.webView = webView;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startForResult(intent, REQUEST_CODE, url);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		String callback = takeCallback(requestCode);
		Uri uri = data == null ? null : data.getData();
		if (resultCode != Activity.RESULT_OK || uri == null) {
			reply(webView, callback, false, "");
			return;
		}
		try {
			Bitmap picture = readBitmap(activity, uri);
			if (picture == null) {
				reply(webView, callback, false, "");
			} else {
				reply(webView, callback, true, jpegBase64(picture, 1024));
			}
		} catch (Exception e) {
			reply(webView, callback, false, e.getMessage());
		}
	}
}
