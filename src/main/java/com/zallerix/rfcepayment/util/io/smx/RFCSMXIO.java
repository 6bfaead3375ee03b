package com.zallerix.rfcepayment.util.io.smx;

import java.io.IOException;

/** A channel to a smart card (contactless or secure element): APDU in, response with status word out. */
public interface RFCSMXIO {
	byte[] exchange(byte[] apdu) throws IOException;

	void close();
}
