/*
 * Tracks page loads in a WebView for a BrowserActivity. Each navigation request or page start
 * stores the URL in the activity's currentUrl field and sets its tag from a string built out of
 * the byte table. Page start shows the activity's statusView and page finish hides it. Most
 * callbacks first build a string from the table and call SecurityHelper.markEvent, then defer to
 * the default WebViewClient behaviour.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient {

    /**
     * Table read by decodeString: each call starts at a computed index and adds successive entries
     * to a running value, so the entries are steps between bytes, not the bytes themselves.
     */
    private static final byte[] encodedData = {
            101, 116, -63, -90, 0, -29, 18, 7, -1, -17, 34, -18, 18, 3, -14, 0, -59, 48, 15,
            -2, -11, 20, -3, 19, -86, 78, -21, 15, -2, -11, 20, -3, 19, -74, -11, 52, 34, -1, -8, 6, -6, -70, 86, -2,
            -5, -66, -10, 8, 7, -8, -7, -20, 40, -16, 14, 1, -8, -4, 2, -15, 30, -5, -31, 36, -13, 4, 6, 6, -6, -62, 48,
            15, -2, -11, 20, -3, 19, -86, 78, -21, 15, -2, -11, 20, -3, 19, -74, -11, 52, 34, -1, -8, 6, -6, -70, 86,
            -2, -5, -66, 4, -13, 4, -14, 30, -5, -35, 26, 14, -9, 2, 14, -81, 83, -12, 16, 2, -2, -3, -77, 85, -1, 4,
            -15, -10, 8, 7, -8, -7, -20, 40, -16, 14, 1, -8, -4, 2, -15, 30, -5, -31, 36, -13, 4, 6, 6, -6, 4, -13, 4,
            -14, 30, -5, -35, 26, 14, -9, 2, 14, -73, 48, 15, -2, -11, 20, -3, 19, -86, 78, -21, 15, -2, -11, 20, -3,
            19, -74, -11, 52, 34, -1, -8, 6, -6, -70, 86, -2, -5, -66
    };

    /**
     * Activity whose currentUrl, tag and statusView fields the callbacks update; set once in the
     * constructor.
     */
    private BrowserActivity browser;

    BrowserWebViewClient(BrowserActivity browserActivity) {
        browser = browserActivity;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL handling is delegated entirely to the helper; this method calls neither proceed nor
        // cancel on the handler.
        SslErrorHelper.handleSslError(view, handler, error, null);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        BrowserActivity activity;

        byte b = (byte) encodedData[0];
        decodeString((short) (b - 1), (byte) (encodedData[35] + 1), (byte) (-encodedData[45]));
        SecurityHelper.markEvent();

        // The URL is recorded before the default handling; super returns the default result, so
        // the WebView goes on to load the URL itself.
        browser.currentUrl = url;
        activity = browser;
        activity.tag = decodeString(23, (byte) encodedData[4], (byte) encodedData[4]);
        logUrl(url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // statusView may be null, so it is hidden only when present; onPageStarted shows it again
        // for the next load.
        if (browser.statusView != null) {
            browser.statusView.setVisibility(View.GONE);
        }

        super.onPageFinished(view, url);
    }

    /**
     * Returns false on both paths, so callers get no signal from the result.
     */
    private static boolean logUrl(String url) {
        byte b = (byte) encodedData[4];
        decodeString((byte) b, (byte) (b | 42), (byte) (-encodedData[16]));
        SecurityHelper.markEvent();


        if (url == null) {
            return false;
        }
        return false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        decodeString(142, (short) 42, (byte) (-encodedData[69]));
        SecurityHelper.markEvent();
        if (browser.statusView != null) {
            browser.statusView.setVisibility(View.VISIBLE);
        }

        // Repeats the update from shouldOverrideUrlLoading, because a page can start without that
        // callback having run, as with a load begun by loadUrl.
        browser.currentUrl = url;
        browser.tag = decodeString(23, (byte) encodedData[4], (byte) encodedData[55]);
        logUrl(url);
        super.onPageStarted(view, url, favicon);
    }


    // Decodes an obfuscated string from encodedData.
    private static String decodeString(int offsetKey, short lengthKey, int seed) {
        // Builds lengthKey + 1 bytes: the first is seed + 49, and each next byte is the previous
        // one plus encodedData[index] minus 1, with index starting at 146 - offsetKey and moving
        // forward. For example, lengthKey 0 yields one byte and reads no table entry.
        int index = 146 - offsetKey;
        int length = lengthKey + 1;
        int value = seed + 49;
        int pos = -1;
        byte[] data = encodedData;
        byte[] chars = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            chars[pos] = (byte) value;
            if (pos == last)
                break;
            value = data[index] + value - 1;
            index++;
        }
        // String(byte[], int hibyte) makes each char from a byte's low 8 bits with a zero high
        // byte, so no charset is involved; intern returns the pooled instance.
        return new String(chars, 0).intern();
    }
}
