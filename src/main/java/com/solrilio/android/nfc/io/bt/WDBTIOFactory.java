/*
 * Maps a vendor code to one of three Bluetooth smart IO implementations and builds it for the
 * given context, device id and listener. The result is stored in the static smxio field and then
 * returned, so the most recently built IO is shared across calls. If a constructor fails, the
 * field is cleared before the exception propagates to the caller.
 */
package com.solrilio.android.nfc.io.bt;

import android.content.Context;
import android.util.Log;

import cmb.shield.InstallDex;

import com.solrilio.android.nfc.io.bt.gd.io.GDBTSmartIO;
import com.solrilio.android.nfc.io.bt.paycloud.PayCloudBTSmartIO;
import com.solrilio.android.nfc.io.bt.qh.QHBTSmartIO;
import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;

public class WDBTIOFactory {
	static {
		InstallDex.stub();
	}

    private static String TAG_LOG = "BTKIOFactory";
    /**
     * Holds the IO from the latest successful call. An unmatched vendor code leaves it untouched,
     * so createBTSmartIO then returns the earlier value, or null if nothing has been built yet.
     */
    protected static AndroidSmartIO smxio = null;
	public static String DEVICE_VENDOR_GD="0100";
	public static String DEVICE_VENDOR_PAYCLOUD = "0200";
	public static String DEVICE_VENDOR_QH = "0300";
    
    public static AndroidSmartIO createBTSmartIO(Context context,
			String vendorCode, String deviceId,RFCSMXIOListener listener) {
    	Log.i(TAG_LOG, "Begin to get btk smart io.");
		// Codes are compared ignoring case, so "0100" picks this branch. A null vendorCode matches
		// no branch and falls through to the return.
		if (DEVICE_VENDOR_GD.equalsIgnoreCase(vendorCode)) {
			Log.i(TAG_LOG, "Begin to G&D.");
			try {
			Log.i(TAG_LOG, "Begin to create new BTK smart io.");
			smxio = new GDBTSmartIO(context,deviceId,listener);
			Log.i(TAG_LOG, "Got BTK smart io.");
			} catch (Exception e) {
				Log.e(TAG_LOG, "Failed to get BTK smart io.");
				e.printStackTrace();
				smxio = null;
				throw e;
			}
		}else if(DEVICE_VENDOR_PAYCLOUD.equalsIgnoreCase(vendorCode)){
			Log.i(TAG_LOG, "Begin to PayCloud.");
			try {
			Log.i(TAG_LOG, "Begin to create new PayCloud smart io.");
			smxio = new PayCloudBTSmartIO(context,deviceId,listener);
			Log.i(TAG_LOG, "Got PayCloud smart io.");
			} catch (Exception e) {
				Log.e(TAG_LOG, "Failed to get BTK smart io.");
				e.printStackTrace();
				smxio = null;
				throw e;
			}
		}else if(DEVICE_VENDOR_QH.equalsIgnoreCase(vendorCode)){
			Log.i(TAG_LOG, "Begin to QH.");
			try {
			Log.i(TAG_LOG, "Begin to create new QH smart io.");
			smxio = new QHBTSmartIO(context,deviceId,listener);
			Log.i(TAG_LOG, "Got QH smart io.");
			} catch (Exception e) {
				Log.e(TAG_LOG, "Failed to get QH smart io.");
				e.printStackTrace();
				smxio = null;
				throw e;
			}
		}
		return smxio;
	}



}
