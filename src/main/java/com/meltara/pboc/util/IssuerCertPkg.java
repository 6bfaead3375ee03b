package com.meltara.pboc.util;

/**
 * The recovered issuer public key certificate (EMV Book 2, table 6): header 6A, format 02, issuer
 * identifier (4), expiry MMYY (2), serial (3), hash and key algorithms, key length, exponent length,
 * the key or its leftmost part, the SHA-1 hash (20) and trailer BC.
 */
public class IssuerCertPkg {
	public byte[] issuerId;
	public byte[] expireDate;
	public int publicKeyLength;
	/** The key's bytes that the certificate holds (the rest is the card's remainder, tag 92). */
	public byte[] publicKey;
	public byte[] hashResult;

	/** Reads the fields; 0 when the package has its header, format and trailer, else -1. */
	public int parse(byte[] data) {
		int n = data.length;
		if (n < 36) {
			return -1;
		}
		issuerId = copy(data, 2, 4);
		expireDate = copy(data, 6, 2);
		publicKeyLength = data[13] & 0xFF;
		publicKey = copy(data, 15, Math.min(publicKeyLength, n - 36));
		hashResult = copy(data, n - 21, 20);
		return data[0] == 0x6A && data[1] == 0x02 && data[n - 1] == (byte) 0xBC ? 0 : -1;
	}

	static byte[] copy(byte[] data, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(data, offset, out, 0, length);
		return out;
	}
}
