package com.zallerix.rfcepayment.util.io;

import java.util.Map;

/** An HTTP exchange with a server: form parameters or raw bytes out, the server's answer back. */
public interface RFCHttpIO {
	RFCIOResult exchange(Map params);

	RFCIOResult exchange(byte[] cmdAPDU);

	RFCIOResult exchange(byte[] buffer, int offset, int len);

	String getRequestURL();

	void setRequestURL(String urlString);
}
