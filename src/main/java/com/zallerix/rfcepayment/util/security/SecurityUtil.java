package com.zallerix.rfcepayment.util.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** DES and triple DES (8, 16 or 24-byte keys) without padding, and the padding that MACs use. */
public class SecurityUtil {

	public static final byte[] ZERO_8BYTES = new byte[8];

	private static SecretKey key(byte[] key) {
		if (key.length == 8) {
			return new SecretKeySpec(key, "DES");
		}
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, key.length == 16 ? 0 : 16, k, 16, 8);
		return new SecretKeySpec(k, "DESede");
	}

	private static String algorithm(byte[] key, String mode) {
		return (key.length == 8 ? "DES/" : "DESede/") + mode + "/NoPadding";
	}

	/** Encrypts len bytes of in at off into out at outOff, block by block (ECB). */
	public static void encryptDES_ECB_NoPadding(byte[] key, byte[] in, int off, int len, byte[] out, int outOff)
			throws Exception {
		Cipher c = Cipher.getInstance(algorithm(key, "ECB"));
		c.init(Cipher.ENCRYPT_MODE, key(key));
		c.doFinal(in, off, len, out, outOff);
	}

	/** Encrypts len bytes of in at off into out at outOff, chained from the initial vector (CBC). */
	public static void encryptDES_CBC_NoPadding(byte[] key, byte[] iv, byte[] in, int off, int len, byte[] out,
			int outOff) throws Exception {
		Cipher c = Cipher.getInstance(algorithm(key, "CBC"));
		c.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
		c.doFinal(in, off, len, out, outOff);
	}

	/** len bytes of data at off, then 80 and as many 00 as make a multiple of 8 (ISO 9797-1 method 2). */
	public static byte[] pad8LSB(byte[] data, short off, int len) {
		byte[] out = new byte[(len / 8 + 1) * 8];
		System.arraycopy(data, off, out, 0, len);
		out[len] = (byte) 0x80;
		return out;
	}
}
