package com.solrilio.android.sdk.wallet;

import android.util.Log;

import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.se.SEConnection;
import com.solrilio.cash.Constants;
import com.zallerix.rfcepayment.util.ByteUtil;

/**
 * NFCReceiverService's listener: once the SE connection is up, selects the e-cash applet over it and
 * checks that the secure element answers with status 9000, lets the connection go and stops the service.
 */
class SEConnectionListener implements RHGServiceConnectedListener {
	private static final String TAG = "SEConnectionListener";
	private final NFCReceiverService service;

	SEConnectionListener(NFCReceiverService service) {
		this.service = service;
	}

	public void onServiceConnected(Object connection) {
		SEConnection se = (SEConnection) connection;
		byte[] select = ByteUtil.hexToByteArray("00A4040008" + Constants.AID_ECASH_RHG_INSTALLED_1);
		boolean ok = service.compareAPDUResult(se.exchange(select), service.EXP_APDU);
		Log.i(TAG, "secure element " + (ok ? "ready" : "did not answer 9000"));
		se.shutdown();
		service.stopSelf();
	}

	public void exceptionCaught(Throwable exception) {
		Log.e(TAG, "no secure element: " + exception);
		service.stopSelf();
	}
}
