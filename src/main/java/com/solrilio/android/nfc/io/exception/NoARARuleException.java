/*
 * Unchecked exception carrying a message and an optional cause; only the one-argument constructor
 * calls InstallDex.stub() after super.
 */
package com.solrilio.android.nfc.io.exception;

import cmb.shield.InstallDex;

public class NoARARuleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoARARuleException(String message) {
		super(message);
		InstallDex.stub();
	}

	public NoARARuleException(String message, Throwable cause) {
		super(message, cause);
	}

}
