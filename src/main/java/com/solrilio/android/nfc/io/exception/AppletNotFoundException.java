/*
 * Unchecked exception carrying a message and an optional cause; only the one-argument constructor
 * calls InstallDex.stub() after super.
 */
package com.solrilio.android.nfc.io.exception;

import cmb.shield.InstallDex;

public class AppletNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppletNotFoundException(String message) {
		super(message);
		InstallDex.stub();
	}

	public AppletNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
