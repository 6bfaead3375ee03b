package com.meltara.pboc.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/** The RSA recovery and SHA-1 of offline data authentication. */
public class RSAKey {

	/** SHA-1 of the first len bytes. */
	public static byte[] sha1(byte[] data, int len) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data, 0, len);
		return md.digest();
	}

	/** An RSA public key from its modulus and exponent in hex. */
	public static PublicKey createPublicKey(String modulusHex, String exponentHex) throws Exception {
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
		return KeyFactory.getInstance("RSA").generatePublic(spec);
	}

	/** Raw RSA with the public key (recovery of signed data), as long as the modulus. */
	public static byte[] publicDecrypt(byte[] data, PublicKey key) throws Exception {
		RSAPublicKey rsa = (RSAPublicKey) key;
		int size = (rsa.getModulus().bitLength() + 7) / 8;
		if (data.length != size) {
			throw new IllegalArgumentException("data length " + data.length + " is not the key's " + size);
		}
		byte[] r = new BigInteger(1, data).modPow(rsa.getPublicExponent(), rsa.getModulus()).toByteArray();
		byte[] out = new byte[size];
		int n = Math.min(r.length, size);
		System.arraycopy(r, r.length - n, out, size - n, n);
		return out;
	}
}
