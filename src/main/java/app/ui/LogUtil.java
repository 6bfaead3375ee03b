package app.ui;

import cmb.AppUtils;

/**
 * The newer build's log calls. Their messages were dropped from the calls (the screens decode a
 * string beside each call and pass nothing), so these log calls have nothing to write.
 */
public final class LogUtil {

    public static void info() {
    }

    public static void debug() {
    }

    public static void error() {
    }

    public static boolean isEmpty(String s) {
        return AppUtils.isEmpty(s);
    }
}
