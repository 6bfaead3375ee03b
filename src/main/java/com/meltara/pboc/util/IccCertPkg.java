package com.meltara.pboc.util;

/**
 * The recovered ICC public key certificate (EMV Book 2, table 14): header 6A, format 04, PAN (10),
 * expiry MMYY (2), serial (3), hash and key algorithms, key length, exponent length, the key or its
 * leftmost part, the SHA-1 hash (20) and trailer BC.
 */
public class IccCertPkg {
	public byte[] pan;
	public byte[] expireDate;
	public int publicKeyLength;
	public byte[] publicKey;
	public byte[] hashResult;

	/** Reads the fields; 0 when the package has its header, format and trailer, else -1. */
	public int parse(byte[] data) {
		int n = data.length;
		if (n < 42) {
			return -1;
		}
		pan = IssuerCertPkg.copy(data, 2, 10);
		expireDate = IssuerCertPkg.copy(data, 12, 2);
		publicKeyLength = data[19] & 0xFF;
		publicKey = IssuerCertPkg.copy(data, 21, Math.min(publicKeyLength, n - 42));
		hashResult = IssuerCertPkg.copy(data, n - 21, 20);
		return data[0] == 0x6A && data[1] == 0x04 && data[n - 1] == (byte) 0xBC ? 0 : -1;
	}
}
