package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

/** The external storage's state. */
public class StorageUtils {
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageUnavailable() {
        String state = Environment.getExternalStorageState();
        return !Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_SHARED.equals(state);
    }

    public static boolean isExternalStorageBusy() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }
}
