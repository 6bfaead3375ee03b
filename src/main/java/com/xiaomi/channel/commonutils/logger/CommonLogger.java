package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push client's log: each level goes to android.util.Log under one tag; timers log how long a
 * named step took.
 */
public class CommonLogger {
    private static final String TAG = "push";
    private static final AtomicInteger timerIds = new AtomicInteger();
    private static final ConcurrentHashMap<Integer, Object[]> timers = new ConcurrentHashMap<>();

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logMessage(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static int startTimer(String name) {
        int id = timerIds.incrementAndGet();
        timers.put(id, new Object[]{name, System.currentTimeMillis()});
        return id;
    }

    public static void stopTimer(Integer id) {
        Object[] timer = timers.remove(id);
        if (timer != null) {
            log(timer[0] + " " + (System.currentTimeMillis() - (Long) timer[1]) + " ms");
        }
    }
}
