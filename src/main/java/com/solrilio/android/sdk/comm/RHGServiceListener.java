package com.solrilio.android.sdk.comm;

/** Hears the end of a remote TSM operation. */
public interface RHGServiceListener {
	void onFinished(boolean success);

	void exceptionCaught(Throwable exception);
}
