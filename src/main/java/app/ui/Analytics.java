package app.ui;

import cmb.AppUtils;

/** The newer build's event log: each event is written to the log with its value. */
public final class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(String name, String value) {
        AppUtils.logInfo("Analytics", name + "=" + value);
    }
}
