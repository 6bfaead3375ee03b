/*
 * Listens for broadcasts and acts only on the ACTION_CHANGE_DEFAULT_EXT action, which it answers
 * by starting NFCReceiverService.
 */
package com.solrilio.android.sdk.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cmb.shield.InstallDex;

public class NFCRouteReceiver extends BroadcastReceiver {

	private final static String TAG = "NFCRouteReceiver";

	public NFCRouteReceiver() {
		InstallDex.stub();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "On receive...");
		String intentName = intent.getAction();	

		Log.d(TAG, "Receive intent's name: " + intentName);

		// Every other action returns without starting anything.
		if (!intentName.equals("com.android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT_EXT")) {
			return;
		}

		Log.d(TAG, "NFCRouteReceiver'name is ACTION_CHANGE_DEFAULT_EXT");
		
		final String pkgName = "com.solrilio.android.sdk.wallet.NFCReceiverService";

		Log.d(TAG, "packname: " + pkgName);	

		Intent intentbc = new Intent(pkgName);
		// setClass makes the intent explicit, so NFCReceiverService is the target whatever the
		// action string is.
		intentbc.setClass(context, NFCReceiverService.class);

		context.startService(intentbc);
	}

}
