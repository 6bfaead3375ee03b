package app.ui;

import android.content.Intent;

import cmb.pb.ui.PBWebViewActivity;
import cmb.pb.util.CrashApplication;

/** Opens the target of a grid item of the newer build's screens: its URL in the web container. */
public final class Navigator {

    /**
     * Starts PBWebViewActivity on the url, from the application, so in a task of its own. The title,
     * extra and flag are the caller's labels for the target; the web container takes the url alone.
     */
    public static void open(String title, String url, Object extra, boolean animate) {
        Intent intent = new Intent(CrashApplication.getInstance(), PBWebViewActivity.class);
        intent.putExtra(PBWebViewActivity.EXTRA_KEY_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CrashApplication.getInstance().startActivity(intent);
    }
}
