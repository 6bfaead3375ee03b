package com.solrilio.android.sdk.tsm;

import com.solrilio.android.tsm2.service.RHGData;

/** The SEI TSM2 service, bound from its APK. */
public interface SEITSM2Service {
	boolean executeOTACmd(RHGData data);

	byte[] retrieveCPLC();

	String retrieveServiceVersion();

	byte[] retrievedCPLC();

	void shutdown();
}
