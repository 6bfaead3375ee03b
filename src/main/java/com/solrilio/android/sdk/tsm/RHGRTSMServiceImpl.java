package com.solrilio.android.sdk.tsm;

import android.content.Context;

import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.wearable.WearableDevice;
import com.solrilio.android.tsm2.service.RHGData;

/**
 * The remote TSM service over the bound SEI TSM2 service (of the phone's eSE, or of a wearable's):
 * the listener hears this object once the TSM2 service is connected.
 */
public class RHGRTSMServiceImpl implements RHGRTSMService {

	private final SEITSM2Service tsm2;

	public RHGRTSMServiceImpl(Context context, RHGServiceConnectedListener listener) throws RHGServiceException {
		tsm2 = new SEITSM2ServiceImpl(context, forward(listener));
	}

	public RHGRTSMServiceImpl(Context context, WearableDevice device, RHGServiceConnectedListener listener)
			throws RHGServiceException {
		tsm2 = new SEITSM2ServiceImpl(context, device, forward(listener));
	}

	private RHGServiceConnectedListener forward(final RHGServiceConnectedListener listener) {
		return new RHGServiceConnectedListener() {
			public void onServiceConnected(Object service) {
				listener.onServiceConnected(RHGRTSMServiceImpl.this);
			}

			public void exceptionCaught(Throwable exception) {
				listener.exceptionCaught(exception);
			}
		};
	}

	public byte[] retrieveCPLC() {
		return tsm2.retrieveCPLC();
	}

	public boolean executeOTACmd(RHGData data) {
		return tsm2.executeOTACmd(data);
	}

	public void shutdown() {
		tsm2.shutdown();
	}
}
