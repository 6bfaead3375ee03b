package com.solrilio.android.nfc.io;

import android.nfc.NfcAdapter;
import android.os.RemoteException;

import com.android.nfc_extras.NfcAdapterExtras;
import com.android.nfc_extras.NfcExecutionEnvironment;
import com.zallerix.rfcepayment.util.io.smx.RFCSMXIO;

import java.io.IOException;

/** The embedded secure element behind the NFC controller (the NFC-extras execution environment), opened at once. */
public class NfcSESMXIO implements RFCSMXIO {
	private final NfcExecutionEnvironment ee;

	public NfcSESMXIO(NfcAdapter adapter) throws RemoteException, IOException {
		if (adapter == null) {
			throw new IOException("no NFC adapter");
		}
		ee = NfcAdapterExtras.get(adapter).getEmbeddedExecutionEnvironment();
		if (ee == null) {
			throw new IOException("no embedded secure element");
		}
		ee.open();
	}

	public byte[] exchange(byte[] apdu) throws IOException {
		return ee.transceive(apdu);
	}

	public void close() {
		try {
			ee.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
