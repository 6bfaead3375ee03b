package com.meltara.pboc.cardapp;

import com.meltara.pboc.scard.Scard;

import java.util.Vector;

/** The card's applications found by the last selection, over the same reader as the EMV layer. */
public class CCardApp_Mgr {
	public Vector appRecords = new Vector();
	private Scard scard;

	public CCardApp_Mgr(Scard scard) {
		this.scard = scard;
	}

	public void setScard(Scard scard) {
		this.scard = scard;
	}
}
