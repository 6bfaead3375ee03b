/*
 * Builds a WearableSmartIOServiceImpl for a wearable device and keeps the newest one in a static
 * field.
 */
package com.solrilio.android.sdk.wearable;

import android.content.Context;
import android.util.Log;

import cmb.shield.InstallDex;

import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;
import com.solrilio.android.sdk.exception.RHGServiceException;

public class RHGWearableSmartIOFactory {
	static {
		InstallDex.stub();
	}

	private static String TAG_LOG = "RHGWearableSmartIOFactory";
	
	/**
	 * Cleared to null when construction fails, but left unchanged when the device check returns
	 * early.
	 */
	private static WearableSmartIOService wbService = null;
	
	public static WearableSmartIOService createWearableSmartIOService(Context context, 
			WearableDevice wearbleDevice, RFCSMXIOListener smxListener) throws RHGServiceException
	{
		Log.d(TAG_LOG, "create wearable ble device service.");
		// A null device or MAC address returns null rather than throwing, so callers must handle
		// both outcomes.
		if(wearbleDevice ==null || wearbleDevice.getMacAddress() == null)
		{
			Log.e(TAG_LOG, "Invalid blue device, can't bind the wearabledevice service.");
			return null;
		}
		try
		{
			wbService = new WearableSmartIOServiceImpl(context, wearbleDevice, smxListener);
		}
		catch(Exception ex)
		{
			// Any construction error is printed and then turned into an RHGServiceException that
			// does not carry the cause.
			ex.printStackTrace();
			wbService = null;
			throw new RHGServiceException("Failed to connect  wearabledeviceservice.");
		}
		return wbService;
	}
}
