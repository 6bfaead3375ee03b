package com.xiaomi.smack.util;

import android.os.Build;

/** The extra device information of the client header: the Android release. */
public class SystemInfo {
    public static String getExtraInfo() {
        return Build.VERSION.RELEASE;
    }
}
