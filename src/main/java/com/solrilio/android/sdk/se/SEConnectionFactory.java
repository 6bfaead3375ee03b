package com.solrilio.android.sdk.se;

import android.content.Context;

import cmb.shield.InstallDex;

import com.solrilio.android.nfc.io.bt.WDBTIOFactory;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.wearable.WearableDevice;

/**
 * SE连接的工厂类
 */

public class SEConnectionFactory {
	static {
		InstallDex.stub();
	}

	private static String TAG_LOG = SEConnectionFactory.class.getSimpleName();
	/**
	 * Both factory methods share this field. Each call overwrites it, so it holds the latest
	 * connection, or null after a failed attempt.
	 */
	private static SEConnection service = null;

	public static String DEVICE_VENDOR_GD = WDBTIOFactory.DEVICE_VENDOR_GD;
	public static String DEVICE_VENDOR_PAYCLOUD = WDBTIOFactory.DEVICE_VENDOR_PAYCLOUD;
	public static String DEVICE_VENDOR_QH = WDBTIOFactory.DEVICE_VENDOR_QH;

	/**
	 * Get the Bluetooth SE connection.
	 * 
	 * @param mContext
	 *            current context.
	 * @param aid
	 *            SE AID number.
	 * @param device
	 *            the wearable device.
	 * @param listener
	 *            the connection status notifiction listener.
	 * @return the SE connection.
	 * @throws RHGServiceException
	 */
	public static SEConnection createSEBTConnection(Context mContext, byte[] aid, WearableDevice device,
			RHGServiceConnectedListener listener) throws RHGServiceException {
		try {
			service = new BTSEConnectionImpl(mContext, aid, device, listener);
		} catch (RHGServiceException e) {
			// The constructor threw before assigning, so service still refers to the connection
			// from an earlier call. That connection is shut down before the field is cleared.
			if (service != null) {
				service.shutdown();
			}
			service = null;
			// The caught exception is not chained, so callers see only this fixed message and lose
			// the original cause.
			throw new RHGServiceException(
					"Failed to retrieve BT SE service,Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve SE service or install RHGTSMSerivce APK!");
		}
		return service;
	}

	/**
	 * Get the eSE connection.
	 * 
	 * @param mContext
	 *            current context.
	 * @param aid
	 *            SE AID number.
	 * @param listener
	 *            the connection status notifiction listener.
	 * @return the SE connection.
	 * @throws RHGServiceException
	 */
	public static SEConnection getSEConnection(Context mContext, byte[] aid, RHGServiceConnectedListener listener)
			throws Exception {
		// Declared as throws Exception, but only RHGServiceException is rewrapped. Other
		// exceptions from the constructor propagate unchanged and leave the field as it was.
		try {
			service = new SEConnectionImpl(mContext, aid, listener);
		} catch (RHGServiceException e) {
			if (service != null) {
				service.shutdown();
			}
			service = null;
			throw new RHGServiceException(
					"Failed to retrieve SE service,Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve SE service or install RHGTSMSerivce APK!");
		}
		return service;
	}

}
