package cmb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

/** Links of the web container: query parameters, app command links, loading and clearing. */
public class Navigator {

	/** The query parameters of the url (names and values URL-decoded; the first of a repeated name wins). */
	public static Hashtable<String, String> parseParams(String url) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (url == null) {
			return params;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		int end = url.indexOf('#', start);
		String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
		return params;
	}

	/** The value of the url's query parameter, or null without it. */
	public static String getValue(String url, String name) {
		if (name == null) {
			return null;
		}
		return parseParams(url).get(name);
	}

	/**
	 * The url with every query parameter value URL-encoded in the charset; an unknown charset
	 * throws IllegalArgumentException.
	 */
	public static String encodeUrl(String url, String charset) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return url;
		}
		int end = url.indexOf('#', start);
		String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
		StringBuilder sb = new StringBuilder(url.substring(0, start + 1));
		try {
			String[] pairs = query.split("&", -1);
			for (int i = 0; i < pairs.length; i++) {
				if (i > 0) {
					sb.append('&');
				}
				int eq = pairs[i].indexOf('=');
				if (eq < 0) {
					sb.append(pairs[i]);
				} else {
					sb.append(pairs[i], 0, eq + 1).append(URLEncoder.encode(pairs[i].substring(eq + 1), charset));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		if (end >= 0) {
			sb.append(url.substring(end));
		}
		return sb.toString();
	}

	/** Whether the url is an app command: a link under a scheme of its own (not a web, file, data or script link). */
	public static boolean isCommand(String url) {
		String scheme = getScheme(url);
		if (scheme == null || URLUtil.isNetworkUrl(url)) {
			return false;
		}
		return !scheme.equals("file") && !scheme.equals("content") && !scheme.equals("data")
				&& !scheme.equals("about") && !scheme.equals("javascript");
	}

	/** The command of an app command link: what follows the scheme, up to a path, query or fragment. */
	public static String getCommand(String url) {
		String scheme = getScheme(url);
		if (scheme == null) {
			return null;
		}
		int start = scheme.length() + 1;
		if (url.startsWith("//", start)) {
			start += 2;
		}
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return url.substring(start, end);
	}

	/** Clears what the web pages kept: cookies, web storage, form data and HTTP auth. */
	public static void clear(Activity activity) {
		CookieManager cookies = CookieManager.getInstance();
		cookies.removeAllCookies(null);
		cookies.flush();
		WebStorage.getInstance().deleteAllData();
		WebViewDatabase database = WebViewDatabase.getInstance(activity);
		database.clearFormData();
		database.clearHttpAuthUsernamePassword();
	}

	/**
	 * Fetches the document at the url on a worker thread and shows it in the view with the url as
	 * its base; when it can't be fetched the view loads the url itself.
	 */
	public static void loadDocument(final WebView view, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = null;
				try {
					byte[] bytes = HttpClient2.getInstance().get(url, null);
					if (bytes != null) {
						html = new String(bytes, StandardCharsets.UTF_8);
					}
				} catch (Exception e) {
					AppUtils.logDebug(StringDecoder.toString(""), String.valueOf(e.getMessage()));
				}
				final String document = html;
				view.post(new Runnable() {
					@Override
					public void run() {
						if (document != null) {
							view.loadDataWithBaseURL(url, document, "text/html", "UTF-8", url);
						} else {
							view.loadUrl(url);
						}
					}
				});
			}
		}).start();
	}

	private static String getScheme(String url) {
		if (url == null) {
			return null;
		}
		int colon = url.indexOf(':');
		if (colon <= 0) {
			return null;
		}
		String scheme = url.substring(0, colon).toLowerCase();
		for (int i = 0; i < scheme.length(); i++) {
			char c = scheme.charAt(i);
			if (!(c >= 'a' && c <= 'z') && !(c >= '0' && c <= '9') && "+-.".indexOf(c) < 0) {
				return null;
			}
		}
		return scheme;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
