package app.ui;

import android.content.res.Resources;

/** Settings of the newer build's screens: the screen width, and whether the app is paused. */
public final class AppConfig {

    /** A setting's value, kept as text. */
    public static final class Setting {
        public String value;

        Setting(String value) {
            this.value = value;
        }
    }

    private static AppConfig instance;

    /** The display's width in pixels. */
    public final Setting screenWidth = new Setting(String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels));
    /** While true, background task results are not shown. */
    public boolean paused = false;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
