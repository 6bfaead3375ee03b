package app.ui;

/** The tab strip's trace points; their messages were dropped from the calls, so they record nothing. */
public final class SecurityHelper {

    public static void markEvent() {
    }

    public static void markStep() {
    }
}
