package com.meltara.pboc.util;

/** One entry of the card's AFL: short file id, first and last record, and how many records count for SDA. */
public class CCardAppEMVFile {
	public int sfi;
	public int firstRecord;
	public int lastRecord;
	public int sdaRecordCount;
}
