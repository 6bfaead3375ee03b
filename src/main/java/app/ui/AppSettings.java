package app.ui;

import android.content.res.Configuration;
import android.content.res.Resources;

/** The newer build's display settings: the theme follows the system's night mode. */
public final class AppSettings {

    private static AppSettings instance;

    public ThemeMode themeMode = ThemeMode.DAY;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        int night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        instance.themeMode = night == Configuration.UI_MODE_NIGHT_YES ? ThemeMode.NIGHT : ThemeMode.DAY;
        return instance;
    }
}
