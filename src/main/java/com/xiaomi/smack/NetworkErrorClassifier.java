/*
 * Turns a connection failure into a numeric reason code. An XmppException is first unwrapped to
 * the throwable it carries, and the message of the cause is preferred over the exception's own
 * message. The type of the exception is checked next, and a SocketException is further sorted by
 * fixed substrings or suffixes of that message.
 */
package com.xiaomi.smack;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkErrorClassifier {
    private static final byte[] encodedStrings = {71, 93, 115, -97,
            -25, -17, -5, 6,
            -5, 5, 73, -75,
            -12, 81, -87, 5,
            -6, 11, 2, -4,
            -7, 5, -3, -12,
            5, -6, -7, -10,
            19, -13, 42, -10,
            -35, -39, -10, 19,
            -13, 1, 3, 66,
            -67, -19, 9, -16,
            6, 6, -11, -8,
            73, 2, -4, -2,
            -4, -16, 49, -10,
            -42, -23, -15, 3,
            2, -12, -2, 8,
            -8, -1, 76, -70,
            -3, -11, 3, 2,
            -1, 57, -46, -1,
            -2, 7, 0, -19,
            9, -8, -1, 76,
            -86, 9, -6, 6,
            -1, 66, -81, -8,
            -1, -46, -1, -2,
            7, 0, -19, 9,
            -8, -1, 76, -84,
            11, -16, 12, -17,
            82, -68, -25, 87,
            -82, 9, -2, -15,
            -50, 1, 2, 4,
            -11, 76, -82, 5,
            -9, 9, -46, -1,
            -2, 7, 0, -19,
            9, -8, -1, 76,
            -84, 11, -3, -17,
            0, 12, -1, -35,
            77, -84, 1, -8,
            -1, 13, 67, -86,
            3, 77, -74, -9,
            -6, -3};
    private static int decodeKey = 137;

    // Rebuilds an obfuscated string from the encoded table.
    private static String decodeString(short i, int i1, int i2) {
        // The result has i + 11 bytes; the first is i2 + 66 and each later byte subtracts the
        // table entry, read from index i1 + 5 onward, then subtracts two.
        int size = i + 11;
        byte abyte0[] = encodedStrings;
        int j = i2 + 66;
        int l = i1 + 4;
        int i3 = 0;
        byte[] result = new byte[size];
        int last = size - 1;
        if (abyte0 == null)
            j = last - j - 2;
        while (true) {
            result[i3] = (byte) j;
            if (i3 == last) {
                return (new String(result, 0)).intern();
            }
            l++;
            i3++;
            j = j - abyte0[l] - 2;
        }
    }

    /**
     * The argument must be non-null. For example, a SocketTimeoutException gives 105, an
     * XmppException wrapping an UnknownHostException gives 107, and a plain RuntimeException gives
     * 0.
     */
    public static int classify(Throwable paramThrow) {
        Throwable thr = paramThrow;
        if (paramThrow instanceof XmppException && ((XmppException) paramThrow).getWrappedThrowable() != null) {
            thr = ((XmppException) paramThrow).getWrappedThrowable();
        }

        String message = thr.getMessage();
        // Once a cause exists, its message replaces the outer one even when it is null, and null
        // then becomes "", which matches none of the patterns.
        if (thr.getCause() != null)
            message = thr.getCause().getMessage();
        if (message == null)
            message = "";

        if (thr instanceof SocketTimeoutException)
            return 105;
        // Patterns are tried in a fixed order and the first match wins, so a message holding two
        // patterns gets the earlier code; a SocketException matching none gives 199.
        if (thr instanceof SocketException) {
            if (message.indexOf(decodeString((byte) encodedStrings[17], (short) encodedStrings[65], (byte) encodedStrings[106])) != -1)
                return 102;

            if (message.indexOf(decodeString((byte) encodedStrings[77], 121, (byte) encodedStrings[37])) != -1)
                return 103;

            if (message.indexOf(decodeString((byte) encodedStrings[42], 69, (byte) encodedStrings[37])) != -1)
                return 105;

            if (message.endsWith(decodeString((byte) (-encodedStrings[58]), 44, (byte) encodedStrings[38])))
                return 101;

            if (message.indexOf(decodeString((byte) encodedStrings[149], (short) (encodedStrings[111] + 1), (byte) encodedStrings[37])) != -1)
                return 109;

            if (message.indexOf(decodeString((byte) encodedStrings[78], (short) (encodedStrings[78]|0x6f), (byte) encodedStrings[78])) != -1)
                return 110;

            if (message.indexOf(decodeString((byte) encodedStrings[9], (short) (decodeKey + 1), (byte) encodedStrings[106])) != -1)
                return 104;

            if (message.endsWith(decodeString((byte) (encodedStrings[149] + 1), (short) (encodedStrings[28] + 1), (byte) encodedStrings[38])))
                return 106;
            return 199;
        } else if (thr instanceof UnknownHostException) {
            return 107;
        } else if (paramThrow instanceof XmppException) {
            return 499;
        }
        return 0;
    }
}
