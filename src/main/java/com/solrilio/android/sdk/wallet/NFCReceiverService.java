/*
 * Handles requests to open a secure element connection when started, and cannot be bound. onStart
 * stores the application context and hands an SEConnectionListener built around this service to
 * SEConnectionFactory. compareAPDUResult checks the last two bytes of a response against an
 * expected pair, and EXP_APDU holds 0x90 0x00 for that check.
 */
package com.solrilio.android.sdk.wallet;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cmb.shield.InstallDex;

import com.zallerix.rfcepayment.util.ByteUtil;
import com.solrilio.android.sdk.se.SEConnectionFactory;

public class NFCReceiverService extends Service 
{

	private static final String TAG = "NFCReceiverService";	 
	final byte[] EXP_APDU;
	
	Context context;

	public NFCReceiverService()
	{
		InstallDex.stub();
		EXP_APDU = new byte[]{(byte)0x90, (byte)0x00};
		context = null;
	}

	final boolean compareAPDUResult(byte[] resp,
			byte[] respCompareBytes) {
		// A null or zero-length response counts as a mismatch.
		if ((resp == null) || (resp.length <= 0)) {
			return false;
		}
		int len = resp.length;
		// status word is the last two bytes of the response
		byte[] cmpStateBytes = new byte[2];
		cmpStateBytes[1] = resp[len - 1];
		cmpStateBytes[0] = resp[len - 2];

		// For example, resp {0x6F, 0x00, 0x90, 0x00} gives {0x90, 0x00}, which matches EXP_APDU.
		return ByteUtil.compareByte(cmpStateBytes, respCompareBytes);
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.i(TAG,"NFCReceiverService onBind...");		
		// Returning null means clients cannot bind, so the service runs only through startService.
		return null;
	}

	@Override
    public void onStart(Intent intent, int startId) 
	{
		Log.i(TAG,"NFCReceiverService onStart...");		
        context = this.getApplicationContext();
        try 
        {            
            SEConnectionFactory.getSEConnection(context,
                null, new SEConnectionListener(this));                    
        } catch (Exception e) 
        {
            // A failed connection request is only printed, and the service stays started.
            e.printStackTrace();
        }                  
    }

}
