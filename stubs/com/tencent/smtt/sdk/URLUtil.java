// Stand-in for the X5 webview's URLUtil (the X5 SDK is not served): its check a(url), whether a
// URL is valid, handed on to Android's own URLUtil.
package com.tencent.smtt.sdk;

public class URLUtil {

	public static boolean a(String url) {
		return android.webkit.URLUtil.isValidUrl(url);
	}
}
