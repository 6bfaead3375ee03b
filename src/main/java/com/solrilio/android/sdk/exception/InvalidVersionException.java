/*
 * Checked exception for a version mismatch; its constructor also calls InstallDex.stub() and
 * prints the message to standard error.
 */
package com.solrilio.android.sdk.exception;

import cmb.shield.InstallDex;

/**
 * 当SE版本号和客户端不匹配时的异常.
 */
public class InvalidVersionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public InvalidVersionException(String msg) {
		super(msg);
		InstallDex.stub();
		System.err.println("Invalid client protocol version: " + msg);
	}
	
}
