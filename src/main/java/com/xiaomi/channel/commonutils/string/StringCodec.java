package com.xiaomi.channel.commonutils.string;

import android.util.Base64;

/** Binary data as text that can ride in a text line (Base64 without line breaks). */
public class StringCodec {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
