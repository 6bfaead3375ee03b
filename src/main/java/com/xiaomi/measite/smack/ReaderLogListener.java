/*
 * Writes each piece of text the connection's LogReader reports to the log. The text follows a
 * decoded prefix, the time from the owner's dateFormat, the owner's connection hash code and a
 * separator.
 */
package com.xiaomi.measite.smack;

import java.util.Date;

import app.ui.StringConsumer;
import com.xiaomi.channel.commonutils.logger.CommonLogger;

/**
 * a LogReader listener
 */
class ReaderLogListener implements StringConsumer {
	private static final byte[] encodedBytes = {
		5, -17, -34, -92, -4, -10, 4, 10, -41, 19, -24, 52, -13, 21, -52, 2, 10
	};
    private static int seed = 205;
    /**
     * Builds size + 3 characters. The first is 83 - initial * 3, and each next one adds the entry
     * minus 2. Reading starts at entry offset + 5 because index moves forward before each step.
     */
    private static String decodeString(int initial, int offset, int size) {
        int length = size + 3;
        int value = 83 - initial * 3;
        int pos = 0;
        int index = offset + 4;
        byte[] encoded = encodedBytes;
        byte[] out = new byte[length];
        if (encoded == null) {
            value = value + length - 2;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (++pos == length) {
                return new String(out, 0);
            }
            value = value + encoded[index] - 2;
        }
    }
	final LoggingConnection owner;

	ReaderLogListener(LoggingConnection owner) {
		this.owner = owner;
	}

	@Override
	public void consume(String text) {
		// Offset -1 and size 3 give six characters from entries 4 to 8.
		String head = decodeString(0,-1, 3).intern();

		String time = owner.dateFormat.format(new Date());

		// encodedBytes[0] + 1 is 6 and encodedBytes[6] is 4, so these seven characters use entries
		// 11 to 16.
		String middle = decodeString((byte) encodedBytes.length, encodedBytes[0] + 1, (byte) encodedBytes[6]).intern();

		// The value 4 is reused as the offset of the separator, which is three characters built
		// from entries 9 and 10.
		byte size = (byte) encodedBytes[6];

		CommonLogger.info(new StringBuilder().append(head)
			.append(time)
			.append(middle)
			.append(owner.connection.hashCode())
			.append(decodeString(14, size, (byte) (size - 4)).intern())
			.append(text)
			.toString());
	}
}
