package cmb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * Links between the app and the web browser.
 * <ul>
 * <li>{@link #handle}: a page's command to open a web address (parameter "url", else the address the
 * command carries) in the browser; the command's callback hears whether a browser took it.</li>
 * <li>{@link #start}: the link the activity was opened with from the browser, reported to a handler as
 * a message: {@link #KEY_CODE} 11110001 with the function key ({@link #KEY_URL}, the link's last path
 * segment) and query ({@link #KEY_TEXT}), 11110002 when there is no link, 11110003 with
 * {@link #KEY_MESSAGE} when the link can't be read.</li>
 * </ul>
 */
public class BrowserHelper extends WebCommand {
	public static final String KEY_CODE = "code";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_URL = "url";
	public static final String KEY_TEXT = "text";

	static final int CODE_LINK = 11110001;
	static final int CODE_NONE = 11110002;
	static final int CODE_ERROR = 11110003;

	public BrowserHelper(Activity activity) {
		super(activity, null);
	}

	/** Whether url is a command that carries a web address to open in the browser. */
	public static boolean canHandle(String url) {
		return URLUtil.isNetworkUrl(target(url));
	}

	public boolean handle(WebView webView, String url) {
		this.webView = webView;
		String target = target(url);
		if (!URLUtil.isNetworkUrl(target)) {
			replyTo(webView, url, false, target);
			return true;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
			replyTo(webView, url, true, target);
		} catch (ActivityNotFoundException e) {
			replyTo(webView, url, false, e.getMessage());
		}
		return true;
	}

	/**
	 * Reports the browser link the activity was opened with to handler as message what;
	 * with consume the link is dropped afterwards so that it is handled once.
	 */
	public void start(Handler handler, boolean consume, int what) {
		Bundle data = new Bundle();
		try {
			Intent intent = activity.getIntent();
			Uri link = intent == null ? null : intent.getData();
			if (link == null) {
				data.putInt(KEY_CODE, CODE_NONE);
			} else {
				data.putInt(KEY_CODE, CODE_LINK);
				data.putString(KEY_URL, link.getLastPathSegment());
				data.putString(KEY_TEXT, link.getEncodedQuery());
				if (consume) {
					intent.setData(null);
				}
			}
		} catch (Exception e) {
			data.putInt(KEY_CODE, CODE_ERROR);
			data.putString(KEY_MESSAGE, e.getMessage());
		}
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** The web address a command carries: its "url" parameter, else the text from its first http(s) address. */
	private static String target(String url) {
		if (url == null) {
			return "";
		}
		String target = param(url, "url");
		if (target.length() > 0) {
			return target;
		}
		String lower = url.toLowerCase();
		int at = lower.indexOf("http://", 1);
		int secure = lower.indexOf("https://", 1);
		if (at < 0 || (secure >= 0 && secure < at)) {
			at = secure;
		}
		return at < 0 ? "" : url.substring(at);
	}
}
