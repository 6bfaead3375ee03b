/*
 * Background worker that takes a location either from url or, when url is null, from source.read,
 * which can also write text into a buffer. The activity's busy flag is raised during the fetch.
 * The outcome goes to ResultHandler: message 1 carries the buffer text whenever anything was
 * written to it, and message 2 otherwise carries the non-empty location.
 */
package app.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

final class FetchThread extends Thread {
    private BrowserActivity2 activity;
    private String url;
    private OutputSource source;
    private ResultHandler handler;

    FetchThread(BrowserActivity2 activity, String url, OutputSource source, ResultHandler handler) {
        super();
        this.activity = activity; this.url = url; this.source = source; this.handler = handler;
    }

    @Override
    public final void run() {
        activity.busy = true;
        // Gives this worker thread a Looper so that Looper-bound objects can be created on it
        // during the fetch.
        Looper.prepare();

        String base = "";
        StringBuffer doc = new StringBuffer();
        // With a non-null url, source is never consulted and doc stays empty.
        base = url != null ? url : source.read(doc);
        base = BrowserActivity2.appendLocation(base);
        BrowserActivity2.appendLocation(base);

        activity.busy = false;
        // Buffer text takes priority over a location. If both are empty, no message is sent at
        // all.
        if (doc.length() > 0) { // pop-up window for error message
            Message msg = new Message(); msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString(decodeString().intern(), doc.toString()); msg.setData(bundle);
            handler.sendMessage(msg);
        } else if (base.length() > 0) {
            Message msg = new Message(); msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString(decodeString().intern(), base); msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private static final byte[] decodeBytes = {122,-44,123,121,9,-9};
    /**
     * Produces 3 bytes. Only decodeBytes[4] and decodeBytes[5] are read, each added to the
     * previous byte minus 3. The hibyte-0 String constructor maps each byte to a char whose high
     * byte is zero.
     */
    private static String decodeString() {
        byte res[] = new byte[3];
        int i = 0, key = 0 + 109;
        while (true) {
            res[i] = (byte) key;
            if (i++ == res.length - 1) return new String(res, 0);
            key = decodeBytes[i+3] + key - 3;
        }
    }
}
