package com.meltara.pboc.util;

/** Hex text to bytes. */
public class ByteUtil {

	/** "A0000003" gives {A0, 00, 00, 03}. */
	public static byte[] hexToBytes(String hex) {
		return com.zallerix.rfcepayment.util.ByteUtil.hexToByteArray(hex);
	}
}
