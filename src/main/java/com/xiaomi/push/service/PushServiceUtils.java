package com.xiaomi.push.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network details for the stats. */
public class PushServiceUtils {
    /** The active network's type, subtype and extra info (the APN on mobile), or null when offline. */
    public static String getNetworkDetail(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        return info.getTypeName() + "-" + info.getSubtypeName() + "-" + info.getExtraInfo();
    }
}
