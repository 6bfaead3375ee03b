/* Stand-in for com.android.nfc_extras.NfcExecutionEnvironment (device NFC stack): APDUs to the stand-in card. */
package com.android.nfc_extras;

import java.io.IOException;

import secureelement.EcashApplet;

public class NfcExecutionEnvironment {
	private final EcashApplet card;
	private boolean open;

	NfcExecutionEnvironment(EcashApplet card) {
		this.card = card;
	}

	public void open() throws IOException {
		open = true;
	}

	public byte[] transceive(byte[] in) throws IOException {
		if (!open) {
			throw new IOException("not open");
		}
		return card.process(in);
	}

	public void close() throws IOException {
		open = false;
	}
}
