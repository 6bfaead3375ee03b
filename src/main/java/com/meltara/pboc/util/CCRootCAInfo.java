package com.meltara.pboc.util;

/** A certification authority public key: its index, the RID, the modulus and the exponent. */
public class CCRootCAInfo {
	public int index;
	public byte[] rid;
	public byte[] modulus;
	/** Length of the modulus in bytes. */
	public int keyLength;
	public int exponent;

	public CCRootCAInfo(int index, byte[] rid, byte[] modulus, int exponent) {
		this.index = index;
		this.rid = rid;
		this.modulus = modulus;
		this.keyLength = modulus == null ? 0 : modulus.length;
		this.exponent = exponent;
	}
}
