package com.solrilio.android.nfc.io;

import android.nfc.tech.IsoDep;

import com.zallerix.rfcepayment.util.io.smx.RFCSMXIO;

import java.io.IOException;

/** A contactless smart card (ISO 14443-4) read through Android's IsoDep, already connected. */
public class IsoDepSMXIO implements RFCSMXIO {
	private final IsoDep isoDep;

	public IsoDepSMXIO(IsoDep isoDep) {
		this.isoDep = isoDep;
	}

	public byte[] exchange(byte[] apdu) throws IOException {
		return isoDep.transceive(apdu);
	}

	public void close() {
		try {
			isoDep.close();
		} catch (IOException e) {
			// the tag is gone already
		}
	}
}
