package com.xiaomi.smack.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

/** Counts the bytes that each package's packets take on the wire, sent and received apart. */
public class TrafficUtils {
    private static final ConcurrentHashMap<String, Long> totals = new ConcurrentHashMap<>();

    public static long getByteCount(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    public static void recordTraffic(Context context, String packageName, long bytes, boolean received, long time) {
        totals.merge(packageName + (received ? ":in" : ":out"), bytes, Long::sum);
    }
}
