// Stand-in for the zhaohu SDK's QRCodeUtil (closed SDK). Its code format here: a URI whose query
// names the type and the id, e.g. zhaohu://qr?type=18&id=42 (type 18: a public channel).
package com.meltara.compbaselib.utils;

import android.net.Uri;

public class QRCodeUtil {

	/** The code's type, or -1 when it names none. */
	public static byte getQRType(String content) {
		try {
			return Byte.parseByte(Uri.parse(content).getQueryParameter("type"));
		} catch (Exception e) {
			return -1;
		}
	}

	/** The id that the code carries, or 0 when it carries none. */
	public static long getIdFromCode(String content) {
		try {
			return Long.parseLong(Uri.parse(content).getQueryParameter("id"));
		} catch (Exception e) {
			return 0;
		}
	}
}
