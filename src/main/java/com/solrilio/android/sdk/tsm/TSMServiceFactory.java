package com.solrilio.android.sdk.tsm;

import android.content.Context;
import android.util.Log;

import cmb.shield.InstallDex;

import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.wearable.WearableDevice;

/**
 * TSM Service Factory,用来创建、维护远程的安全域连接对象.
 */

public class TSMServiceFactory {
	static {
		InstallDex.stub();
	}

	private static String TAG = TSMServiceFactory.class.getSimpleName();
	/**
	 * Each getter replaces the held instance, so only the most recently created service of each
	 * kind is kept.
	 */
	private static SEITSM2Service seiservice = null;
	private static RHGRTSMService rtsmService = null;

	/**
	 * Initial SE TSM Remote service object.It can be used when the target
	 * device has a valid SE in it.
	 * 
	 * @param context
	 *            current context.
	 * @param listener
	 *            the connection status notifiction listener.
	 */
	public static RHGRTSMService getRTSMService(Context context, RHGServiceConnectedListener listener)
			throws RHGServiceException {
		try {
			// keeps the checked catch clause below compilable
			if (false) {
				throw (RHGServiceException) null;
			}
			Log.d(TAG, "start to create eSE RHGRTSMService");
			// If the constructor throws, rtsmService still refers to the instance from an earlier
			// call. That instance is shut down and cleared.
			rtsmService = new RHGRTSMServiceImpl(context, listener);
		} catch (RHGServiceException e) {
			if (rtsmService != null) {
				rtsmService.shutdown();
			}
			rtsmService = null;
			// The caught exception is not chained; callers see only this fixed message.
			throw new RHGServiceException(
					"Failed to retrieve RTSM service,Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve TSM service!");
		}
		return rtsmService;
	}

	/**
	 * Initial SE TSM Remote service object.It can be used when the target
	 * device has not a valid SE in it.
	 * 
	 * @param context
	 *            current context.
	 * @param device
	 *            the tsm smart device.
	 * @param listener
	 *            the connection status notifiction listener.
	 */
	public static RHGRTSMService getRTSMService(Context context, WearableDevice device,
			RHGServiceConnectedListener listener) throws RHGServiceException {
		try {
			// keeps the checked catch clause below compilable
			if (false) {
				throw (RHGServiceException) null;
			}
			Log.d(TAG, "start to create BLE RHGRTSMService");
			// device is passed through as given; a BLE-side instance is built instead of the eSE
			// one.
			rtsmService = new RHGRTSMServiceImpl(context, device, listener);
		} catch (RHGServiceException e) {
			if (rtsmService != null) {
				rtsmService.shutdown();
			}
			rtsmService = null;
			// The cause is dropped here as well; only this message reaches the caller.
			throw new RHGServiceException(
					"Failed to retrieve RTSM service,Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve TSM service!");
		}
		return rtsmService;
	}

	/**
	 * Initial SE TSM2 Remote service object.It can be used when the target
	 * device has a valid SE in it.
	 * 
	 * @param context
	 *            current context.
	 * @param listener
	 *            the connection status notifiction listener.
	 */
	public static SEITSM2Service getSEITSM2Service(Context context, RHGServiceConnectedListener listener)
			throws RHGServiceException {
		try {
			// keeps the checked catch clause below compilable
			if (false) {
				throw (RHGServiceException) null;
			}
			// The constructor only starts an asynchronous bind, so the returned object is not yet
			// connected. Callers should wait for the listener.
			seiservice = new SEITSM2ServiceImpl(context, listener);
		} catch (RHGServiceException e) {
			if (seiservice != null) {
				// An earlier instance is shut down here only when the constructor throws, not when
				// it succeeds.
				seiservice.shutdown();
			}
			seiservice = null;
			throw new RHGServiceException(
					"Failed to retrieve SEI TSM2 service,Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve TSM service!");
		}
		return seiservice;
	}

	/**
	 * Initial SE TSM2 Remote service object.It can be used when the target
	 * device has not a valid SE in it.
	 * 
	 * @param context
	 *            current context.
	 * @param device
	 *            the tsm smart device.
	 * @param listener
	 *            the connection status notifiction listener.
	 */
	public static SEITSM2Service getSEITSM2Service(Context context, WearableDevice device,
			RHGServiceConnectedListener listener) throws RHGServiceException {
		try {
			// keeps the checked catch clause below compilable
			if (false) {
				throw (RHGServiceException) null;
			}
			// device must be non-null, because the constructor reads its MAC address and name.
			seiservice = new SEITSM2ServiceImpl(context, device, listener);
		} catch (RHGServiceException e) {
			if (seiservice != null) {
				seiservice.shutdown();
			}
			seiservice = null;
			throw new RHGServiceException(
					"Failed to retrieve SEI TSM2 service,Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve TSM service!");
		}
		return seiservice;
	}
}
