package com.solrilio.android.nfc.io.smartcard;

import android.util.Log;

import cmb.shield.InstallDex;

import java.util.concurrent.atomic.AtomicReference;

public class NFCSmartIOUtil {
	static {
		InstallDex.stub();
	}

	private static String LOG_TAG = "NFCSmartIOUtil";
	
	/**max retry count*/
	public static final int MAX_RETRY_COUNT = 10;
	/**interval time to retry*/
	public static final int WAIT_INTERVAL_MS = 200;
	
	/**
	 * object holds the reference that another thread fills; each check reads its current value.
	 * A set value returns at once; one still null after maxRetryCount + 1 sleeps, e.g.
	 * 11 × 200 ms with the defaults, ends in RuntimeException.
	 */
	public static void waitForObjectNotNull(AtomicReference<?> object,int maxRetryCount,int intervalTime) {
		if(object.get() ==null) {
			int i = 0;
			while(object.get() == null) {
				Log.w(LOG_TAG, "object is null, wait for "+ i);
				try {
					// Interruptions are swallowed and counting goes on.
					Thread.sleep(intervalTime);
				} catch (Exception e) {
				}
				if(i >= maxRetryCount) {
					Log.e(LOG_TAG, "Object  is still null after wating for the maxinum time ");
					throw new RuntimeException("Object is still null after waiting for " + maxRetryCount*intervalTime);
				}
				i++;
			}
		}
		
	}
	
}
