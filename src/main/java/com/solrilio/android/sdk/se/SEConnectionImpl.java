package com.solrilio.android.sdk.se;

import android.content.Context;
import android.util.Log;

import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * A connection to an applet of the phone's secure element through the SIMalliance Open Mobile API:
 * once the SE service is up, a logical channel to the applet (a basic channel when no AID is given)
 * is opened on the first reader with a card, and the listener hears this connection.
 */
public class SEConnectionImpl implements SEConnection, SEService.CallBack {

	private static final String TAG = "SEConnectionImpl";
	private final byte[] aid;
	private final RHGServiceConnectedListener listener;
	private SEService seService;
	private Channel channel;

	public SEConnectionImpl(Context context, byte[] aid, RHGServiceConnectedListener listener) throws RHGServiceException {
		this.aid = aid;
		this.listener = listener;
		try {
			seService = new SEService(context, this);
		} catch (RuntimeException e) {
			throw new RHGServiceException(e.getMessage());
		}
	}

	public void serviceConnected(SEService service) {
		try {
			for (Reader reader : service.getReaders()) {
				if (reader.isSecureElementPresent()) {
					channel = aid == null ? reader.openSession().openBasicChannel(null)
							: reader.openSession().openLogicalChannel(aid);
					if (listener != null) {
						listener.onServiceConnected(this);
					}
					return;
				}
			}
			throw new RHGServiceException("no secure element");
		} catch (Exception e) {
			Log.e(TAG, "open channel failed: " + e.getMessage());
			if (listener != null) {
				listener.exceptionCaught(e);
			}
		}
	}

	public boolean isAvailable() {
		return channel != null && !channel.isClosed();
	}

	/** The applet's response, status word included; null when there is no channel or it failed. */
	public byte[] exchange(byte[] cmdAPDU) {
		if (!isAvailable()) {
			return null;
		}
		try {
			return channel.transmit(cmdAPDU);
		} catch (Exception e) {
			Log.e(TAG, "transmit failed: " + e.getMessage());
			return null;
		}
	}

	public byte[] getUid() {
		return channel == null ? null : channel.getSession().getATR();
	}

	public byte[] getSelectResponse() {
		return channel == null ? null : channel.getSelectResponse();
	}

	public void shutdown() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (seService != null) {
			seService.shutdown();
			seService = null;
		}
	}
}
