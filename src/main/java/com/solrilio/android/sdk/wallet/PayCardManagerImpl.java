package com.solrilio.android.sdk.wallet;

import android.content.Context;

import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.se.SEConnection;
import com.solrilio.android.sdk.se.SEConnectionFactory;
import com.solrilio.android.sdk.wearable.WearableDevice;

/**
 * The payment cards of the phone's secure element (or of a paired wearable's): opens the SE
 * connection, and the listener hears this manager once it is up.
 */
public class PayCardManagerImpl implements PayCardManager {
	private SEConnection connection;

	public PayCardManagerImpl(Context context, RHGServiceConnectedListener listener) throws RHGServiceException {
		try {
			connection = SEConnectionFactory.getSEConnection(context, null, forward(listener));
		} catch (RHGServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new RHGServiceException(e.getMessage(), e);
		}
	}

	public PayCardManagerImpl(Context context, WearableDevice device, RHGServiceConnectedListener listener)
			throws RHGServiceException {
		connection = SEConnectionFactory.createSEBTConnection(context, null, device, forward(listener));
	}

	private RHGServiceConnectedListener forward(final RHGServiceConnectedListener listener) {
		return new RHGServiceConnectedListener() {
			public void onServiceConnected(Object service) {
				connection = (SEConnection) service;
				listener.onServiceConnected(PayCardManagerImpl.this);
			}

			public void exceptionCaught(Throwable exception) {
				listener.exceptionCaught(exception);
			}
		};
	}
}
