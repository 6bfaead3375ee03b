package com.solrilio.android.sdk.wallet;

import android.content.Context;

import cmb.shield.InstallDex;

import com.solrilio.android.nfc.io.bt.WDBTIOFactory;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.wearable.WearableDevice;

/**
 * A factory class to get pay cloud manager instance.
 */
public class PayCardManagerFactory {
	static {
		InstallDex.stub();
	}

	private static String TAG_LOG = "WalletFactory";
	/**
	 * This is not a cached singleton. Every getWalletMgr call replaces it with a new manager.
	 */
	private static PayCardManager wallet = null;
	
	public static String DEVICE_VENDOR_GD = WDBTIOFactory.DEVICE_VENDOR_GD;
	/**
	 * Wearable device vendor is paycloud vendor.
	 */
	public static String DEVICE_VENDOR_PAYCLOUD = WDBTIOFactory.DEVICE_VENDOR_PAYCLOUD;
	/**
	 * Wearable device vendor is qh vendor.
	 */
	public static String DEVICE_VENDOR_QH = WDBTIOFactory.DEVICE_VENDOR_QH;

	/**
	 * Get pay cloud manager instance.
	 * @param listener a listener for the retrieving pay cloud manager service.
	 */
	public static PayCardManager getWalletMgr(Context context, RHGServiceConnectedListener listener) throws Exception
	{
		// Builds a new manager on every call. Other exception types pass through unchanged.
		try
		{

			wallet = new PayCardManagerImpl(context, listener);
		}
		catch(RHGServiceException ex)
		{
			// If the constructor threw, wallet still holds the previous call's manager. Clearing
			// it means a stale instance never survives a failed call.
			if(wallet!=null)
			{
				wallet = null;
			}
			// The original exception is replaced by one with this fixed message.
			throw new RHGServiceException("Failed to retrieve wallet,"
					+"Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve SE service or install RHGTSMSerivce APK!");
		}
		return wallet;
	}

	/**
	 * Get pay cloud manager instance for wearable devices.
	 */
	public static PayCardManager getWalletMgr(Context context, WearableDevice device, 
			RHGServiceConnectedListener listener) throws RHGServiceException
	{
		// Same rules as the other overload, but for a wearable device.
		try
		{
			wallet = new PayCardManagerImpl(context, device, listener);
		}
		catch(RHGServiceException ex)
		{
			if(wallet!=null)
			{
				wallet = null;
			}
			throw new RHGServiceException("Failed to retrieve wallet,"
					+"Maybe NFC channel invalidation or engrossed! Please shutdown nfc channel before retrieve SE service or install RHGTSMSerivce APK!");
		}
		return wallet;
	}
}
