package com.solrilio.android.ui.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** The phone's identity for the push registration: device id, number, model and maker ("" where not readable). */
public class RetrievePhoneInfo {

	/** The device's id: Android's id for this app (a phone's MEID needs a privileged permission). */
	public static String retrievePhoneMeid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String retrievePhoneNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String retrievePhoneModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String retrievePhoneManufacture() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}
}
