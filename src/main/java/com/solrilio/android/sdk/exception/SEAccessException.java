/*
 * Checked exception for an invalid SE access; its constructor calls InstallDex.stub() and prints
 * the message to standard error.
 */
package com.solrilio.android.sdk.exception;

import cmb.shield.InstallDex;

/**
 * 无效的SE异常. 
 */
public class SEAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public SEAccessException(String msg) {
		super(msg);
		InstallDex.stub();
		System.err.println("Invalid Access SE: " + msg);
	}
}
