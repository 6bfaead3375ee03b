package app.ui;

import cmb.pb.util.CrashApplication;

/** The key of this app's block in the backend's settings replies: the app's package name. */
public final class ConfigKey {

    public static String get() {
        return CrashApplication.getInstance().getPackageName();
    }
}
