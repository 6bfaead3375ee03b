package cmb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;

/**
 * Takes a picture with the camera app for a page (request 10240003) and hands the page the camera's
 * picture as JPEG, Base64-encoded, through the command's callback.
 */
public class CameraHelper extends WebCommand {
	static final int REQUEST_CODE = 10240003;

	public CameraHelper(Activity activity) {
		super(activity, null);
	}

	public void handle(WebView webView, String url) {
		this.webView = webView;
		startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE, url);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		String callback = takeCallback(requestCode);
		Object picture = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
		if (resultCode != Activity.RESULT_OK || !(picture instanceof Bitmap)) {
			reply(webView, callback, false, "");
			return;
		}
		reply(webView, callback, true, jpegBase64((Bitmap) picture, 1024));
	}
}
