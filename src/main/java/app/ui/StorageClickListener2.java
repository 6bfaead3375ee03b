/*
 * Starts a download through Downloader when clicked. It passes the host, two decoded strings, a
 * target path under the external storage directory, a final decoded string and 0, with all text
 * built by decodeString from keyBytes.
 */
package app.ui;

import android.os.Environment;
import android.view.View;

import java.io.File;

final class StorageClickListener2 implements View.OnClickListener
{
    private static final byte[] keyBytes = {
        90, -53, 86, -91, 9, -20, -7, 26, -27, -17,
        2, 1, 9, -20, -7, 42, -53, 10, -21, 3,
        -13, -10, 5, -12, -5, 9, -20, -7, 64,
        -66, -12, 3, -6, -6, 67, -59, -16, 5,
        -7, -11, -7, -11, 7, 45, -59, -18, -4
    };

    private EncodedStrings host;
    private static int mask = 248;

    StorageClickListener2(EncodedStrings host) {
        this.host = host;
    }
    @Override
    public final void onClick(View v) {
        // keyBytes[11] is 1, so this call uses len 1 and seed 0. It yields 9 bytes built from
        // keyBytes[4] through keyBytes[11].
        String firstText = decodeString((byte)keyBytes[11],(short)28,(byte)(keyBytes[11]-1)).intern();
        String secondText = decodeString((byte)-keyBytes[32],(byte)-keyBytes[5],(byte)(keyBytes[11]-1)).intern();
        String storagePath = Environment.getExternalStorageDirectory() + File.separator + decodeString((byte)(keyBytes[11]-1),(byte)keyBytes[42],(byte)(keyBytes[11]-1)).intern();
        // mask & 14 is 8, giving 16 bytes. With offset 0, it reads keyBytes[32] through
        // keyBytes[46], the table's last entry.
        String lastText = decodeString((byte)(mask & 14),(byte)(keyBytes[11]-1),(byte)keyBytes[11]).intern();
        Downloader.download(host, firstText, secondText, storagePath, lastText, 0);
    }

    /**
     * Builds len + 8 bytes with key starting at 116 + 3 * seed. Each later byte subtracts
     * keyBytes[pos++] and 6, with pos starting at 32 - offset. Bytes become chars with a zero high
     * byte.
     */
    private static String decodeString(short len, short offset, byte seed) {
        byte res[] = new byte[len + 8];
        int i = 0, pos = 32 - offset, key = 116 + (seed * 3);
        while (true) {
            res[i] = (byte) key;
            if (i++ == res.length - 1) return new String(res, 0);
            key = -keyBytes[pos++] + key - 6;
        }
    }
}
