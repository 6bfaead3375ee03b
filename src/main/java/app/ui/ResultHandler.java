/*
 * Runs on the Looper of the thread that created it and applies FetchThread's results to the
 * activity. Message 1 shows the error text both as an HTML page and in a message dialog. Message 2
 * opens the delivered location with the url given at construction, or reports an empty result the
 * same two ways. Payloads are read from the Bundle under a key built by decodeString, and other
 * message codes are ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
    private String url;
    private BrowserActivity2 activity;

    public ResultHandler(BrowserActivity2 activity, String url) {
        super();
        this.activity = activity; this.url = url;
    }

    private static final short[] decodeTable = {
        69, 71, -107, -101, 3465, 1113, 1131, 635, 6429, 1793,
        3292, 1321, 25204, 1098, 1124, 1112, 635, 6429, 1793, 3292,
        1321, 25204, 1098, 1123, 1113, -25204, 6347, 152, -13581, 15701,
        -6983, -1134, 11376, 3429, -10209, 8499, 1104, 1132, 1123, 1100,
        1134, 1133, 1105, 1122, 1131, 1100, 1123, 1101, 1168, 1075,
        1122, 1121, 1151, 1095, 1110, 1112, 1148, 1098, 1120
    };

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            String err = msg.getData().getString(decodeString(38060,(short)0,(short)21));
            // The same decoded prefix goes in front of the error for both the HTML page and the
            // dialog.
            activity.showHtml("", decodeString(6174,(short)2,(short)14) + err);
            activity.showMessage(
                activity, decodeString(0,(short)-1,(short)22),
                decodeString(6174,(short)2,(short)14) + err, decodeString(7339,(short)30,(short)22)
            );
            return;

        case 2:
            String doc = msg.getData().getString(decodeString(38060,(short)0,(short)21));
            // An empty location is reported as a fixed decoded message instead of being loaded.
            if (doc.length() == 0) {
                activity.showHtml("", decodeString(6174,(short)11,(short)4));
                activity.showMessage(
                    activity, decodeString(0,(short)-1,(short)22),
                    decodeString(6174,(short)11,(short)4), decodeString(7339,(short)30,(short)22)
                );
                return;
            }

            decodeString(38070,(short)31,(short)0);
            // Verification runs before the page is shown.
            SecurityHelper.verify();
            activity.showWebPage(doc, url);
            return;
        }
    }


    /**
     * The array size is 24 - seed, so seed 21 gives 3 chars and seed 0 gives 24; seed must stay
     * below 24. The first char is 38169 - key. Each later char subtracts decodeTable[++pos] and
     * adds 1119, with reads starting at mask + 5.
     */
    private static String decodeString(int key, short mask, short seed) {
        char[] res = new char[24 - seed];
        int i = 0, pos = 4 + mask, xor = 38169 - key;
        while (true) {
            res[i] = (char) xor;
            if (i++ == res.length-1) return new String(res).intern();
            xor = xor - decodeTable[++pos] + 1119;
        }
    }
}
