package com.meltara.pboc.scard;

import android.content.Context;
import android.util.Log;

import com.meltara.pboc.util.ByteUtil;
import com.meltara.pboc.util.Constants;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.se.SEConnection;
import com.solrilio.android.sdk.se.SEConnectionFactory;

/**
 * The card on the phone's secure element, reached through the SDK's SE connection to the e-cash
 * applet. Opening is asynchronous: the listener hears onServiceConnected with this reader once the
 * connection is up, or exceptionCaught.
 */
public class Scard_AllTerminal_Test extends Scard {

	private static final String TAG = "Scard_AllTerminal";
	private SEConnection connection;

	public Scard_AllTerminal_Test(Context context, final RHGServiceConnectedListener listener) throws Exception {
		connection = SEConnectionFactory.getSEConnection(context, ByteUtil.hexToBytes(Constants.APPLICATION_AID_16),
				new RHGServiceConnectedListener() {
					public void onServiceConnected(Object service) {
						connection = (SEConnection) service;
						listener.onServiceConnected(Scard_AllTerminal_Test.this);
					}

					public void exceptionCaught(Throwable exception) {
						listener.exceptionCaught(exception);
					}
				});
	}

	public byte[] ExchangeApdu(byte[] command) {
		if (connection == null) {
			return null;
		}
		try {
			return connection.exchange(command);
		} catch (RuntimeException e) {
			Log.e(TAG, "exchange failed: " + e.getMessage());
			return null;
		}
	}

	public void close_card() {
		if (connection != null) {
			connection.shutdown();
			connection = null;
		}
	}
}
