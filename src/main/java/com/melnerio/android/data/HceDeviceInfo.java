package com.melnerio.android.data;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cmb.AppUtils;

import com.melnerio.android.util.UPLog;

import org.json.JSONObject;

public class HceDeviceInfo {
    private static final String logTag = "HCE";

    /**
     * Builds manufacturer, model, product and a device ID. Any failure is logged and the partly
     * filled object is returned; the result is never null.
     */
    public static JSONObject getDeviceFingerPrint(Context context) {
        JSONObject fingerPrint = new JSONObject();
        try {
            fingerPrint.put("deviceManufacturer", Build.MANUFACTURER);
            fingerPrint.put("model", Build.MODEL);
            fingerPrint.put("product", Build.PRODUCT);
            String deviceId = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // The app's device ID is asked only when the phone service exists. An empty result falls back
            // to Build.SERIAL, and if that is null the ID stays empty.
            if ((tm != null) && (AppUtils.getDeviceId() != null)) {
                deviceId = AppUtils.getDeviceId();
            }
            if (deviceId.isEmpty()) {
                if (Build.SERIAL != null) {
                    deviceId = Build.SERIAL;
                } else {
                    UPLog.w("HCE", "getDeviceFingerPrint() could not find a device ID.");
                }
            }
            fingerPrint.put("deviceId", deviceId);
        } catch (Throwable exc) {
            UPLog.e("HCE", "getDeviceFingerPrint() exception: " + exc);
        }
        return fingerPrint;
    }
}
