/*
 * Stand-in for the G&D wearable's Bluetooth smart-card driver (a vendor's device driver, not in this
 * tree). No such wearable is reachable here: the listener hears that the device was not found, and
 * the channel answers nothing.
 */
package com.solrilio.android.nfc.io.bt.gd.io;

import android.content.Context;

import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;

import java.io.IOException;

public class GDBTSmartIO implements AndroidSmartIO {

	public GDBTSmartIO(Context context, String deviceId, RFCSMXIOListener listener) {
		if (listener != null) {
			listener.exceptionCaught(new IOException("G&D wearable " + deviceId + " not found"));
		}
	}

	public byte[] exchange(byte[] apdu) throws IOException {
		throw new IOException("G&D wearable not connected");
	}

	public void close() {
	}
}
