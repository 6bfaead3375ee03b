package com.solrilio.android.nfc.io.smartcard;

/** Hears when a smart-card channel that opens asynchronously is ready, or why it is not. */
public interface RFCSMXIOListener {
	void onConnected(AndroidSmartIO io);

	void exceptionCaught(Throwable exception);
}
