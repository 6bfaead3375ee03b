package com.xiaomi.smack.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/** The bytes that packets take on the wire; the traffic reported is not kept. */
public class TrafficUtils {

    public static long getByteCount(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    public static void recordTraffic(Context context, String packageName, long bytes, boolean received, long time) {
    }
}
