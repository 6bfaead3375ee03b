package com.solrilio.android.sdk.comm;

/** Hears when an SDK service (SE connection, TSM service) is ready, or why it is not. */
public interface RHGServiceConnectedListener {
	void onServiceConnected(Object service);

	void exceptionCaught(Throwable exception);
}
