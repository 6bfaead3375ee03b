package com.solrilio.android.nfc.io;

import android.nfc.tech.MifareClassic;

import com.zallerix.rfcepayment.util.io.mifare.MifareIO;

import java.io.IOException;

/** A MIFARE Classic tag through Android's MifareClassic; it connects on first use. */
public class MifareClassicAdapter implements MifareIO {
	private final MifareClassic tag;

	public MifareClassicAdapter(MifareClassic tag) {
		this.tag = tag;
	}

	private void connect() throws IOException {
		if (!tag.isConnected()) {
			tag.connect();
		}
	}

	public boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
		connect();
		return tag.authenticateSectorWithKeyA(sector, key);
	}

	public byte[] readBlock(int block) throws IOException {
		connect();
		return tag.readBlock(block);
	}

	public void close() {
		try {
			tag.close();
		} catch (IOException e) {
			// the tag is gone already
		}
	}
}
