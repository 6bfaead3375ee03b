package cmb;

import java.security.MessageDigest;

/** SHA-1 digests as lower-case hex text (passwords, ids, picture uploads). */
public class HashUtil {

	/** SHA-1 of the text's UTF-8 bytes as 40 lower-case hex digits; "" for null. */
	public static String sha1Hex(String text) {
		if (text == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text made safe for a URL's query (UTF-8, %-escaped); "" for null. */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return java.net.URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
