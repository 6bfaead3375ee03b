package com.zenrimex.cloud;

import android.util.Log;

/**
 * The SDK's log: a tag, and a message formatted as String.format does.
 */
class JCLog {

    static void info(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }

    static void error(String tag, String format, Object... args) {
        Log.e(tag, args.length == 0 ? format : String.format(format, args));
    }
}
