package com.meltara.pboc.util;

/** A date as the card gives it: two-digit year, month and day. */
public class YYMMDD {
	public int year;
	public int month;
	public int day;

	public YYMMDD() {
	}

	public YYMMDD(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
