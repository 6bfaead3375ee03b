package cmb;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Base64 (android.util.Base64, no line breaks) of texts and bytes. */
public class Base64Helper {

	/** Base64 of the text's UTF-8 bytes; "" for null. */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return encode(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** The bytes of a Base64 text (line breaks and padding tolerated). */
	public static byte[] decode(String text) {
		if (text == null) {
			return new byte[0];
		}
		return Base64.decode(text.trim(), Base64.DEFAULT);
	}
}
