/*
 * Browser client for the activity's WebView. URLs beginning with a decoded prefix are intercepted
 * and treated as commands, load errors are rendered as a generated HTML page, and when hideChrome
 * is set the control container is hidden while a page loads and shown again when it finishes.
 * handleAppUrl is shared by onPageStarted and shouldOverrideUrlLoading, so a command URL is acted
 * on along either path. SSL errors go to SslErrorHelper, and all literal text comes from
 * decodeString over decodeTable.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkWebViewClient extends WebViewClient {
    private BrowserActivity2 activity;

    LinkWebViewClient(BrowserActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The return value is ignored here. This still stops and dispatches command URLs that
        // reach page start without passing shouldOverrideUrlLoading.
        handleAppUrl(view, url);
        // The lookup is null-checked because the container may be absent from the current layout.
        if (activity.hideChrome) {
            View controlView = activity.findViewById(R.id.controlContainer);
            if (controlView != null) controlView.setVisibility(View.GONE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int code, String desp, String url) {
        byte len = (byte) (decodeTable[106] - 1);
        decodeString(len, (short) (len | 0x42), 268);
        decodeString((byte) (decodeTable[146] - 1), (short) -decodeTable[206], 115);
        byte len1 = (byte) -decodeTable[269];
        short key1 = (short) decodeTable[64];
        decodeString(len1, key1, (short) (key1 | 0xf4));
        SecurityHelper.verify();
        String prefix = decodeString((byte) 85, (short) -decodeTable[247], 143);
        String separator = decodeString((byte) (decodeTable[14] - 1), (short) decodeTable[64], (short) -decodeTable[17]);
        String suffix = decodeString((byte) 4, (short) -decodeTable[247], 139);
        byte len2 = (byte) (decodeTable[106] - 1);
        short key2 = (short) -decodeTable[247];
        // Following loadDataWithBaseURL's parameter order, the page is prefix, error code,
        // separator, description, suffix and a tail. It loads with an empty base URL, two decoded
        // strings as MIME type and encoding, and an empty history URL.
        view.loadDataWithBaseURL("", prefix + code + separator + desp + suffix + decodeString(len2, key2, (short) (key2 & 7)),
            decodeString((byte) -decodeTable[5], (short) -decodeTable[2], 232), decodeString((byte) 4, (short) -decodeTable[49], 240), "");
    }
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Handling is delegated, with null passed as the fourth argument.
        SslErrorHelper.handle(view, handler, error, null);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A handled command URL returns true, so the WebView never navigates to it.
        if (handleAppUrl(view, url)) return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // While the activity is exiting, the view is not shown or focused and the superclass is
        // not called.
        if (activity.exiting) return;
        view.setVisibility(View.VISIBLE);
        view.requestFocus();
        if (activity.hideChrome) {
            View chromeView = activity.findViewById(R.id.controlContainer);
            if (chromeView != null) chromeView.setVisibility(View.VISIBLE);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Returns true only when url starts with the command prefix and at least one part results. The
     * prefix is decoded twice: once for the indexOf == 0 test and once to measure how much to
     * strip.
     */
    private boolean handleAppUrl(WebView view, String url) {
        decodeString((byte) -decodeTable[12], (short) 76, (short) -decodeTable[114]);
        SecurityHelper.verify();
        if (url != null && url.indexOf(
            decodeString((byte) -decodeTable[71], (short) -decodeTable[82], (short) -decodeTable[59])) == 0) {
                String query = url.substring(
                    decodeString((byte) -decodeTable[71], (short) -decodeTable[82], (short) -decodeTable[59]).length());
                // Loading is stopped before the command is dispatched.
                view.stopLoading();
                byte len = (byte) decodeTable[64];
                short key = (short) (len | 0xf);
                // parts is the String[] returned by cmb.pb.R.ˎ for query and a decoded argument.
                // mask & 0x3cc is 136 and mask & 0x5c is 24, as used in the comparisons below.
                String[] parts = cmb.pb.R.ˎ(query, decodeString(len, key, (short) (key & 0x14)));
                // With no parts, the method returns false, so shouldOverrideUrlLoading hands the
                // URL to default handling.
                if (parts.length <= 0) return false;
                // The first part is compared case-insensitively against each decoded command name,
                // and the first match wins. For this command, a missing second part means nothing
                // happens.
                if (decodeString((byte) 3, (short) -decodeTable[60], 256).equalsIgnoreCase(parts[0])) {
                    if (parts.length > 1) {
                        String name = parts[1];
                        SecurityHelper.handleUrl(activity, name);
                    }
                } else if (decodeString((byte) 3, (short) -decodeTable[2], (short) (mask & 0x3cc)).equalsIgnoreCase(parts[0])) { // back to previous page
                    activity.goBack();
                } else if (decodeString((byte) (decodeTable[14] - 1), (short) -decodeTable[84], (short) decodeTable[260]).equalsIgnoreCase(parts[0])) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (decodeString((byte) (decodeTable[146] - 1), (short) -decodeTable[84], 259).equalsIgnoreCase(parts[0])) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (decodeString((byte) -decodeTable[5], (short) -decodeTable[84], 102).equalsIgnoreCase(parts[0])) {
                  activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (decodeString((byte) 4, (short) 76, 228).equalsIgnoreCase(parts[0])) {
                    activity.showRetryDialog();
                } else {
                  byte len1 = (byte) -decodeTable[269];
                  short key1 = (short) (len1 | 0x40);
                  decodeString(len1, key1, (short) (key1 | 0x30));
                  SecurityHelper.verify();
                  String title = decodeString((byte) decodeTable[51], (short) 25520, (short) -decodeTable[12]);
                  byte len2 = (byte) (mask & 0x5c);
                    activity.showMessage(activity, title, decodeString(len2, (short) (len2 | 0x62a3), (short) -decodeTable[71]),
                        decodeString((byte) decodeTable[51], (short) 30798, (short) -decodeTable[81]));
                }
                return true;
        }
        return false;
    }

    /**
     * Indexed directly, and often negated, by constant arguments throughout this class. Any change
     * in size or order alters every decoded string.
     */
    private static final short[] decodeTable = {
        35, 73, -84, -100, -61, -8, -84, -55, -61, -40, -104, -66, -42, -74, 6, -51, -40, -110, -65, -46,
        -52, -7, -9638, 10789, 2540, -2663, -2018, -3277, 2791, 26603, 29408, 11034,
        3256, -3925, -9638, 2246, 1091, 11418, -54, -16807, 10648, -3277, 2791, 2926, -11633, -30609, -4971, -5535, -65,
        -53, -49, 1, -42, -53, -105, -63, -42, -52, -66, -43, -67, -50, -47, -48, 0, -56, -39, -56,
        -38, -82, -47, -17, -78, -66, -43, -54, -66, 21, -100, -67, -50, -41, -72, -49, -71, 34,
        -130, -31, -67, -50, -41, -72, -49, -71, 22, -41, -104, -86, -51, -44, -58, -46, 18,
        -138, -50, -47, 14, -61, -26, -80, -54, -18, -77, -62, -60, 27346, 2293, 10219,
        -11350, -28799, -66, -53, -50, -56, -6, -97, -42, -54, -10, -56, -39, -56, -38, -82,
        -47, -17, -78, -66, -43, -54, -66, -48, -53, -50, -40, -118, 10, -66, -97, -65, -46,
        -52, -7, -51, -109, -42, -64, -45, -46, -14, 28715, 11268, 2623, -13353, -29516,
        -40, -122, -42, -64, -45, -46, -14, -51, -91, -66, -42, -74, 6, -51, -91, -17,
        28715, 11268, 2623, -13353, -29212, 29408, 8962, 166, 1800, -5649, -2306, 64, 7313,
        -7716, 1475, 9674, 588, -14973, 23454, 12177, -40, -104, -17, -51, -91, -69, 14,
        -68, -51, -91, -69, 14, -68, -51, -105, 10, -66, 29731, 3307, 11952, -4291, 24864, -343,
        -91, -69, 14, -68, 27376, 2293, 15575, -10579, 30610, -56, -45, -55, -58, -38, -72, -49,
        16, -110, -65, -46, -52, -52, -39, -28, -64, -121, -54, -67, -37, -68, -44, -60, -57,
        -42, -59, -52, -1, -51, -64, -53, -61, -22, -87, -40, -70, -12, -77, -62, -60, -52,
        -25, -72, -51, -55, -57, -66, -36, -21, -98, -53, -50, -56
    };

    /**
     * 186 in binary is 10111010, so AND masks keep only the bits set in both values.
     */
    private static int mask = 186;

    /**
     * Builds len + 1 chars starting from key + 32. Each later char subtracts decodeTable[++pos]
     * and 53 from the previous value. Because pos is pre-incremented from seed + 4, reads run from
     * seed + 5 to seed + 4 + len. For example, len 24 gives 25 chars.
     */
    private static String decodeString(byte len, short key, int seed) {
        char res[] = new char[len+1];
        int i = 0, pos = seed + 4, xor = key + 32;
        while (true) {
            res[i] = (char) xor;
            if (i++ == res.length - 1) return new String(res).intern();
            xor = xor - decodeTable[++pos] - 53;
        }
    }
}
