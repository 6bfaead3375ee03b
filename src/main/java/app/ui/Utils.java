package app.ui;

/** Checks of the category screen. */
public final class Utils {

    /** A trace point whose message the build dropped: nothing to do. */
    public static void check() {
    }

    /**
     * True where there is nothing to open: the path is empty. The category grid navigates only when
     * this is false, as the search grid does when LogUtil.isEmpty is false.
     */
    public static boolean isEmpty(String path) {
        return LogUtil.isEmpty(path);
    }
}
