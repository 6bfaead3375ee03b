package com.meltara.pboc.util;

/**
 * The recovered signed static application data (EMV Book 2, table 7): header 6A, format 03, hash
 * algorithm, data authentication code (2), pad BB, the SHA-1 hash (20) and trailer BC.
 */
public class SDAAppDataPkg {
	public byte[] dataAuthCode;
	public byte[] hashResult;

	/** Reads the fields; 0 when the package has its header, format and trailer, else -1. */
	public int parse(byte[] data) {
		int n = data.length;
		if (n < 26) {
			return -1;
		}
		dataAuthCode = IssuerCertPkg.copy(data, 3, 2);
		hashResult = IssuerCertPkg.copy(data, n - 21, 20);
		return data[0] == 0x6A && data[1] == 0x03 && data[n - 1] == (byte) 0xBC ? 0 : -1;
	}
}
