/*
 * Stand-in for the QH wearable's Bluetooth smart-card driver (a vendor's device driver, not in this
 * tree). No such wearable is reachable here: the listener hears that the device was not found, and
 * the channel answers nothing.
 */
package com.solrilio.android.nfc.io.bt.qh;

import android.content.Context;

import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;

import java.io.IOException;

public class QHBTSmartIO implements AndroidSmartIO {

	public QHBTSmartIO(Context context, String deviceId, RFCSMXIOListener listener) {
		if (listener != null) {
			listener.exceptionCaught(new IOException("QH wearable " + deviceId + " not found"));
		}
	}

	public byte[] exchange(byte[] apdu) throws IOException {
		throw new IOException("QH wearable not connected");
	}

	public void close() {
	}
}
