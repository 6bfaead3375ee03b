package com.meltara.pboc.HttpConnect;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the portal and the SP server are told about the phone, its network and its secure element.
 * The fields are static, shared by every request; collectInfo fills them from the system.
 */
public class MobileNetInfo {
	public static String mobile = "";
	public static String channel = "nfc";
	public static String seId = "";
	public static String esn = "";
	public static String imei = "";
	public static String imsi = "";
	public static String mno = "";
	public static String atr = "";
	public static String appRight = "";
	public static String gprsApn = "";
	public static String gps = "";
	public static String osAttr = "";
	public static String osName = "Android";
	public static String osVer = "";
	public static String seName = "";
	public static String seType = "eSE";
	public static String termBrand = "";
	public static String termModel = "";
	public static String termSerial = "";
	public static String wifiIp = "";
	public static String wifiMac = "";
	public static String wifiRouter = "";
	public static String wifiSsid = "";
	public static String cardType = "";

	private final Context context;

	public MobileNetInfo(Context context) {
		this.context = context;
	}

	public static void setSeid(String id) {
		seId = id == null ? "" : id;
	}

	public static void setEsn(String value) {
		esn = value == null ? "" : value;
	}

	public void setCardType(String type) {
		cardType = type == null ? "" : type;
	}

	/** Reads the phone's identity from the system; what could not be read is told in reason. */
	public void collectInfo(StringBuffer reason) {
		osVer = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
		termBrand = Build.BRAND == null ? "" : Build.BRAND;
		termModel = Build.MODEL == null ? "" : Build.MODEL;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				mno = nonNull(tm.getNetworkOperatorName());
				String number = tm.getLine1Number();
				if (number != null && number.length() > 0) {
					mobile = number;
				}
			}
		} catch (SecurityException e) {
			reason.append(e.getMessage());
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
