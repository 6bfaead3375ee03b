/*
 * Runs a delayed liveness check on a TcpConnection. The job keeps the time it was created. When
 * the push service later runs it, a connection that is still connected but reports no activity
 * since that time is disconnected with reason code 22. getName builds the job's label from the
 * class's byte table.
 */
package com.xiaomi.smack;

import com.xiaomi.push.service.XMPushService;

class ConnectionCheckJob extends XMPushService.Job {
    final TcpConnection connection;
    final long timestamp;

    ConnectionCheckJob(TcpConnection conn, int type, long ts) {
        super(type);
        this.connection = conn;
        this.timestamp = ts;
    }

    @Override
    public void execute() {
        // isActiveSince gets the creation time, so only a connection idle for the whole delay is
        // dropped. A connection that is already disconnected is left alone.
        if (connection.isConnected() && !connection.isActiveSince(timestamp)) {
            connection.service2.disconnect(22, null);
        }
    }

    private static final byte[] ENCODED = {122, -41, 75, 39, 1, -7, -6, 4, -79, 80, -16, -7, -73, 76, -11, 1, -11, -62, 63, -5, -5, -11, -61};
    private static int stringSeed = 224;

    // Decodes an obfuscated string constant stored in ENCODED.
    private static String decode(int offsetKey, int valueKey, int lengthKey) {
        int value = 99 - valueKey * 2;
        int index = 0;
        int length = 20 - lengthKey * 3;
        byte[] data = ENCODED;
        int position = offsetKey * 4 + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = value + position + 4;
            position++;
        }

        // The first output byte is the start value. Each later byte adds the next table entry plus
        // 4 to the running value, and the key arguments set the length and the start offset.
        while (true) {
            result[index] = (byte) value;
            if (index == last) {
                return new String(result, 0);
            }
            index++;
            value = value + data[position] + 4;
            position++;
        }
    }

    @Override
    public String getName() {
        byte key = (byte) (ENCODED[4] - 1);
        return decode(key, key, key).intern();
    }
}
