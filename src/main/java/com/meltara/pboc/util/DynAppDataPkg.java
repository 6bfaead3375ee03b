package com.meltara.pboc.util;

/** The recovered signed dynamic application data (EMV Book 2, table 17), as the engine fills it. */
public class DynAppDataPkg {
	public byte header;
	public byte format;
	public byte hashAlgorithm;
	public int dynDataLength;
	public byte[] dynData;
	public byte[] padPattern;
	public byte[] hashResult;
	public byte trailer;
}
