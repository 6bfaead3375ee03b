package com.solrilio.android.sdk.tsm;

import com.solrilio.android.tsm2.service.RHGData;

/** The remote TSM service: the SE's CPLC and over-the-air commands. */
public interface RHGRTSMService {
	byte[] retrieveCPLC();

	boolean executeOTACmd(RHGData data);

	void shutdown();
}
