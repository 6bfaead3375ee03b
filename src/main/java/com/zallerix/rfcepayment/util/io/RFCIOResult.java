package com.zallerix.rfcepayment.util.io;

/** The answer of an exchange: its bytes (null when none) and the status code (HTTP status, or 100 to 102 for a local failure). */
public class RFCIOResult {
	private byte[] result;
	private int resultCode;

	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
