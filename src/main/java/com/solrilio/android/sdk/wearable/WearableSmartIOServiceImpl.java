package com.solrilio.android.sdk.wearable;

import android.content.Context;

import com.solrilio.android.nfc.io.bt.WDBTIOFactory;
import com.solrilio.android.nfc.io.bt.WDBTIOHelper;
import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;

import java.io.IOException;

/** The wearable's channel through its vendor's Bluetooth smart IO (the vendor recorded when it was bound). */
public class WearableSmartIOServiceImpl implements WearableSmartIOService {
	private final AndroidSmartIO io;

	public WearableSmartIOServiceImpl(Context context, WearableDevice device, RFCSMXIOListener listener)
			throws IOException {
		String vendor = WDBTIOHelper.getInstance(context).retrievedVendorByBindDevice();
		io = WDBTIOFactory.createBTSmartIO(context, vendor, device.getMacAddress(), listener);
		if (io == null) {
			throw new IOException("no Bluetooth smart IO for vendor " + vendor);
		}
	}

	public byte[] exchange(byte[] apdu) throws IOException {
		return io.exchange(apdu);
	}

	public void close() {
		io.close();
	}
}
