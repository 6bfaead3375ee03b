/*
 * Stand-in for the PayCloud wearable's Bluetooth smart-card driver (a vendor's device driver, not in this
 * tree). No such wearable is reachable here: the listener hears that the device was not found, and
 * the channel answers nothing.
 */
package com.solrilio.android.nfc.io.bt.paycloud;

import android.content.Context;

import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;

import java.io.IOException;

public class PayCloudBTSmartIO implements AndroidSmartIO {

	public PayCloudBTSmartIO(Context context, String deviceId, RFCSMXIOListener listener) {
		if (listener != null) {
			listener.exceptionCaught(new IOException("PayCloud wearable " + deviceId + " not found"));
		}
	}

	public byte[] exchange(byte[] apdu) throws IOException {
		throw new IOException("PayCloud wearable not connected");
	}

	public void close() {
	}
}
