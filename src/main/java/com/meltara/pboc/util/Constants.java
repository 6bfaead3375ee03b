package com.meltara.pboc.util;

/** The application identifiers of the PBOC applets on the secure element (hex). */
public class Constants {
	/** The e-cash applet, selected first. */
	public static final String APPLICATION_AID_16 = "A000000333010106";
	/** Partial name of the PBOC applications, selected when the e-cash applet is not there. */
	public static final String APPLICATION_AID = "A0000003330101";
	/** The debit-card applet. */
	public static final String APPLICATION_AID_16_DEBIT_CARD = "A000000333010101";
}
