package com.solrilio.android.nfc.io.smartcard;

import android.content.Context;

/** Logical channels to an applet through the SIMalliance Open Mobile API service (see OmaBasicSmartIOFactory). */
public class OmaLogicalSmartIOFactory {

	public static AndroidSmartIO createLogicalChannelIO(Context context, byte[] aid, RFCSMXIOListener listener) {
		return new OmaBasicSmartIOFactory.OmaSmartIO(context, aid, null, true, listener);
	}

	public static AndroidSmartIO createLogicalChannelIO(Context context, byte[] aid, String reader,
			RFCSMXIOListener listener) {
		return new OmaBasicSmartIOFactory.OmaSmartIO(context, aid, reader, true, listener);
	}
}
