/*
 * A job that XMPushService runs to call upload on the StatsStateListener that created it.
 * StatsStateListener queues one of these per state change, with priority 4. The job's name comes
 * from a decoded constant.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;

class StatsUploadTask extends XMPushService.Job {
    private static final byte[] encoded = {24, 32, 42, 98, -19, -7, 16, -2, 9, 1, 13, 77, -60, -1, 1, 16, 74, -77, 5, 25, -13, 7};
    private static int seed = 243;
    final StatsStateListener owner;

    // Decodes one of the encoded string constants.
    private static String decode(int arrayNum, short beginIndex, short arrayIndex) {
        byte[] t = encoded;
        int v = 72;
        v += arrayIndex * 2;
        int length = 19 - arrayNum * 2;
        int i = 0;
        int j = 4 + beginIndex * 3;
        byte[] buffer = new byte[length];
        if (t == null) {
            v = (length - j) + 6;
            j++;
        }
        while (true) {
            buffer[i] = (byte) v;
            int i2 = i + 1;
            if (i2 == length) {
                return new String(buffer, 0);
            }
            i = i2;
            v = (v - t[j]) + 6;
            j++;
        }
    }

    StatsUploadTask(StatsStateListener owner, int priority) {
        // The priority is handed unchanged to XMPushService.Job.
        super(priority);
        this.owner = owner;
    }

    @Override
    public void execute() {
        this.owner.upload();
    }

    @Override
    public String getName() {
        byte b = (byte) (encoded[9] - 1);
        // The name is rebuilt on each call, and intern returns one shared String for equal
        // results.
        return decode(b, b, b).intern();
    }
}
