package com.xiaomi.smack.util;

import android.content.Context;
import android.provider.Settings;

/** Device identity for logs and uploads. */
public class SmackUtils {
    /** The device's ANDROID_ID, or null before the service has started. */
    public static String getDeviceId() {
        Context context = ContextHolder.getContext();
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
