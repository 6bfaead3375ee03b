package cmb;

import android.webkit.WebView;

/** Answers a page's command asking for the device's id, hashed as the app sends it elsewhere. */
public class MiscUtil {

	public static void handle(WebView webView, String url) {
		try {
			String deviceId = HashUtil.sha1Hex(AppUtils.getDeviceId(webView.getContext()));
			WebCommand.replyTo(webView, url, true, deviceId);
		} catch (Exception e) {
			WebCommand.replyTo(webView, url, false, e.getMessage());
		}
	}
}
