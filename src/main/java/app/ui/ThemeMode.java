package app.ui;

/** The colour theme of the newer build's screens. */
public enum ThemeMode {
    DAY, NIGHT
}
