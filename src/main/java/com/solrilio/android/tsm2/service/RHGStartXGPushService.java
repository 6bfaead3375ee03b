/*
 * Broadcast receiver whose onReceive only writes one debug log line, whatever the intent's action.
 */
package com.solrilio.android.tsm2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cmb.shield.InstallDex;

public class RHGStartXGPushService extends BroadcastReceiver {
    static {
        InstallDex.stub();
    }

    static private String TAG= "RHGStartXGPushService";  
    /**
     * onReceive never compares against this, so which broadcasts arrive depends only on how the
     * receiver is registered.
     */
    final static private String ACTION= "android.intent.action.BOOT_COMPLETED";
    @Override  
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "xxxxxxxxxxxOn receive...");
    }  
}
