package com.zallerix.rfcepayment.util.io.mifare;

import java.io.IOException;

/** A MIFARE Classic card: sector authentication with key A, and 16-byte blocks read. */
public interface MifareIO {
	boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException;

	byte[] readBlock(int block) throws IOException;

	void close();
}
