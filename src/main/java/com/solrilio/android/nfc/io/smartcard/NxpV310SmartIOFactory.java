package com.solrilio.android.nfc.io.smartcard;

import android.content.Context;

import java.io.IOException;

/** Channels to the embedded secure element behind NXP's NFC controller (its service V310), as NxpV410SmartIOFactory opens them. */
public class NxpV310SmartIOFactory {

	public static AndroidSmartIO createBasicChannelIO(Context context, RFCSMXIOListener listener, boolean isRetry)
			throws IOException {
		return NxpV410SmartIOFactory.open(context, null, isRetry, listener);
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, RFCSMXIOListener listener) throws IOException {
		return NxpV410SmartIOFactory.open(context, null, false, listener);
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, byte[] aid, RFCSMXIOListener listener)
			throws IOException {
		return NxpV410SmartIOFactory.open(context, aid, false, listener);
	}

	public static AndroidSmartIO createLogicalChannelIO(Context context, byte[] aid, RFCSMXIOListener listener)
			throws IOException {
		return NxpV410SmartIOFactory.open(context, aid, false, listener);
	}
}
