/*
 * Moves a disconnect request onto the push service's job queue. The job stores the connection, a
 * reason code and the exception that caused it. When executed, it passes the code and the
 * exception to the service's disconnect. getName joins two strings from the byte table with the
 * code and the exception; a null exception is concatenated as the text null.
 */
package com.xiaomi.smack;

import com.xiaomi.push.service.XMPushService;

class ErrorNotifyJob extends XMPushService.Job {
    final TcpConnection connection;
    final Exception error;
    final int errorCode;

    ErrorNotifyJob(TcpConnection conn, int jobType, int code, Exception e) {
        super(jobType);
        this.connection = conn;
        this.errorCode = code;
        this.error = e;
    }

    @Override
    public void execute() {
        connection.service2.disconnect(this.errorCode, this.error);
    }

    private static final byte[] ENCODED = {22, -53, -51, -68, 14, -10, 4, 19, -8, -5, 12, 81, -81, 15, 6, 72, -64, -9, 4, 3, 12, 5, -14, 14, -3, 4, 67, 17, 15};
    private static int stringSeed = 150;

    // Decodes an obfuscated string constant stored in ENCODED.
    private static String decode(short lengthKey, byte valueKey, int offsetKey) {
        int index = 0;
        int position = offsetKey + 4;
        int value = 115 - valueKey * 71;
        int length = 25 - lengthKey * 23;
        byte[] data = ENCODED;
        byte[] result = new byte[length];
        if (data == null) {
            value = length - position + 3;
        }

        // Position is advanced before it is read, so an offsetKey of -1 starts reading at table
        // index 4. Each step subtracts the table entry and adds 3, and the loop stops after length
        // bytes.
        while (true) {
            position++;
            int current = index;
            index++;
            result[current] = (byte) value;
            if (index == length) {
                return new String(result, 0);
            }
            value = value - data[position] + 3;
        }
    }

    @Override
    public String getName() {
        return decode((short) 0, (byte) 0, -1).intern() + this.errorCode + decode((short) 1, (byte) 1, 23).intern() + this.error;
    }
}
