/*
 * A static logging gate. Each level has a flag that starts false, so all five LOGx methods drop
 * their messages until the matching setter turns that level on. The flags are plain unsynchronized
 * statics shared by every caller. makeLogTag builds tags prefixed "cw_" and cuts long names so the
 * whole tag stays within MAX_LOG_LENGTH.
 */
package cn.lansatec;

import android.util.Log;

public class LogUtils {
    // String constants
    private static final String LOG_PREFIX = "cw_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_LENGTH = 23;

    // log control
    private static boolean isLOGV = false;//verbose
    private static boolean isLOGD = false;//debug
    private static boolean isLOGI = false;//information
    private static boolean isLOGW = false;//warning
    private static boolean isLOGE = false;//error

    private LogUtils() {

    }

    public static void LOGD(final String tag, String message) {
        if (isLOGD)
            Log.d(tag, message);
    }

    public static void LOGE(final String tag, String message) {
        if (isLOGE)
            Log.e(tag, message);
    }

    public static void LOGI(final String tag, String message) {
        if (isLOGI)
            Log.i(tag, message);
    }

    public static void LOGV(final String tag, String message) {
        if (isLOGV)
            Log.v(tag, message);
    }

    public static void LOGW(final String tag, String message) {
        if (isLOGW)
            Log.w(tag, message);
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String str) {
        // The limit on the name is 23 - 3 = 20 characters. A 20-character name gives a
        // 23-character tag. A 25-character name is cut to its first 19 characters, which gives 22.
        // An empty name gives just "cw_", and a null one throws.
        if (str.length() > MAX_LOG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    public static void setLOGV(boolean LOGV) {
        LogUtils.isLOGV = LOGV;
    }

    public static void setLOGD(boolean LOGD) {
        LogUtils.isLOGD = LOGD;
    }

    public static void setLOGI(boolean LOGI) {
        LogUtils.isLOGI = LOGI;
    }

    public static void setLOGW(boolean LOGW) {
        LogUtils.isLOGW = LOGW;
    }

    public static void setLOGE(boolean LOGE) {
        LogUtils.isLOGE = LOGE;
    }
}
