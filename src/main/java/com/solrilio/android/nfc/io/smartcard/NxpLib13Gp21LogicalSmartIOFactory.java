package com.solrilio.android.nfc.io.smartcard;

import android.content.Context;

import java.io.IOException;

/** Logical channels to the embedded secure element behind NXP's NFC controller (lib 1.3, GP 2.1), as NxpV410SmartIOFactory opens them. */
public class NxpLib13Gp21LogicalSmartIOFactory {

	public static AndroidSmartIO createLogicalChannelIO(Context context, byte[] aid, RFCSMXIOListener listener)
			throws IOException {
		return NxpV410SmartIOFactory.open(context, aid, false, listener);
	}
}
