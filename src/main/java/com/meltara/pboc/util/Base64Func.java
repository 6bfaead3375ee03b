package com.meltara.pboc.util;

import java.util.Base64;

/** Base64 of the portal's messages. */
public class Base64Func {

	public static String Base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] Base64Decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
