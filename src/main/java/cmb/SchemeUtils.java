package cmb;

/** Custom-scheme links: a link of the app's own scheme carries a web address under another scheme. */
public class SchemeUtils {

	/** Whether url's scheme is scheme (ignoring case). */
	public static boolean matches(String url, String scheme) {
		if (url == null || scheme == null || scheme.length() == 0) {
			return false;
		}
		int colon = url.indexOf(':');
		return colon > 0 && url.substring(0, colon).equalsIgnoreCase(scheme);
	}

	/** url with its scheme replaced by scheme; url itself when it has no scheme or scheme is blank. */
	public static String convert(String url, String scheme) {
		if (url == null || scheme == null || scheme.length() == 0) {
			return url;
		}
		int colon = url.indexOf(':');
		if (colon <= 0) {
			return url;
		}
		return scheme + url.substring(colon);
	}
}
