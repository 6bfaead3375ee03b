package com.solrilio.android.sdk.wallet;

import android.util.Log;

import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.se.SEConnection;

/**
 * NFCReceiverService's listener: once the SE connection is up, checks that the secure element
 * answers (status 9000 to its selection), lets the connection go and stops the service.
 */
class SEConnectionListener implements RHGServiceConnectedListener {
	private static final String TAG = "SEConnectionListener";
	private final NFCReceiverService service;

	SEConnectionListener(NFCReceiverService service) {
		this.service = service;
	}

	public void onServiceConnected(Object connection) {
		SEConnection se = (SEConnection) connection;
		boolean ok = service.compareAPDUResult(se.getSelectResponse(), service.EXP_APDU);
		Log.i(TAG, "secure element " + (ok ? "ready" : "did not answer 9000"));
		se.shutdown();
		service.stopSelf();
	}

	public void exceptionCaught(Throwable exception) {
		Log.e(TAG, "no secure element: " + exception);
		service.stopSelf();
	}
}
