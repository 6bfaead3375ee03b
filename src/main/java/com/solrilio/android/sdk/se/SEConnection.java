/*
 * Declares byte-array command exchange plus availability, UID, select-response and shutdown calls.
 */
package com.solrilio.android.sdk.se;

public interface SEConnection {
	
	public boolean isAvailable();
	
	public byte[] exchange(byte[] cmdAPDU);
	
	public byte[] getUid();
	
	public byte[] getSelectResponse();
	
	public void shutdown();
}
