/*
 * Checked exception for service connection failures; the message-only constructor calls
 * InstallDex.stub(), while the constructor taking a cause does not.
 */
package com.solrilio.android.sdk.exception;

import cmb.shield.InstallDex;

/**
 * 链接服务时的异常,继承自{@link Exception}
 */
public class RHGServiceException extends Exception{
	private static final long serialVersionUID = 1L;

	public RHGServiceException(String errorMsg){
		super(errorMsg);
		InstallDex.stub();
	}
	
	public RHGServiceException(String errorMsg,Throwable e){
		super(errorMsg, e);
	}
}
