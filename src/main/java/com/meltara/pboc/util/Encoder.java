package com.meltara.pboc.util;

import com.zallerix.rfcepayment.util.ByteUtil;

/** Hex text of byte strings, as the card layer logs and sends them (upper case, no separators). */
public class Encoder {

	public static String bytes2hex(byte[] data) {
		return data == null ? "" : ByteUtil.byteArrayToHex(data);
	}

	public static String bytesToString(byte[] data) {
		return bytes2hex(data);
	}

	public static String bytesToHexString2(byte[] data) {
		return bytes2hex(data);
	}
}
