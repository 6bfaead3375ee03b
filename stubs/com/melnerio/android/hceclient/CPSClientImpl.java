/*
 * Stand-in for the UnionPay CPS engine's client factory (closed native SDK, not in this tree): one
 * client per process, made by internalFactory; it is initialized and starts to READY.
 */
package com.melnerio.android.hceclient;

import android.content.Context;

import com.melnerio.android.data.CPSError;

public class CPSClientImpl implements CPSClient {
	private static CPSClientImpl instance;
	private ClientState state = ClientState.STOPPED;

	public static synchronized CPSClientImpl instance() {
		return instance;
	}

	public static synchronized CPSClientImpl internalFactory(Context context) {
		if (instance == null) {
			instance = new CPSClientImpl();
		}
		return instance;
	}

	public boolean isInitialized() {
		return true;
	}

	public ClientState getState() {
		return state;
	}

	public CPSError start() {
		state = ClientState.READY;
		return CPSError.ERROR_NONE;
	}
}
