package com.zallerix.rfcepayment.util;

/** Hex text and byte strings. */
public class ByteUtil {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two digits a byte. */
	public static String byteArrayToHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/** "A0000003" gives {A0, 00, 00, 03}; spaces are skipped. */
	public static byte[] hexToByteArray(String hex) {
		String s = hex.replace(" ", "");
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	/** True when both hold the same bytes. */
	public static boolean compareByte(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}
}
