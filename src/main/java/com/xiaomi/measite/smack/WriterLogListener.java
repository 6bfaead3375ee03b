/*
 * Writes each piece of text the connection's LogWriter reports to the log. The text follows a
 * decoded prefix, the time, the owner's connection hash code and a separator.
 */
package com.xiaomi.measite.smack;

import java.util.Date;

import app.ui.StringConsumer;
import com.xiaomi.channel.commonutils.logger.CommonLogger;

class WriterLogListener implements StringConsumer {
	private static final byte[] encodedBytes = {
		36, 26, 77, 43, 6, 12, -2, -8, 43, -17, 26, -51, 14, -9, -6, 52, -8
	};
    private static int seed = 241;
    /**
     * Builds size + 3 characters. The first is 83 - initial * 3, and each next one subtracts the
     * entry starting at index 11 - offset, because index moves forward before each step.
     */
    private static String decodeString(short size, byte initial, int offset) {
        int index = 10 - offset;
        int value = 83 - initial * 3;
        int length = size + 3;
        int pos = 0;
        byte[] encoded = encodedBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        if (encoded == null) {
            value -= last;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value -= encoded[index];
        }
    }
	final LoggingConnection owner;

	WriterLogListener(LoggingConnection owner) {
		this.owner = owner;
	}

	@Override
	public void consume(String text) {
		// Offset 7 starts reading at entry 4, so these six characters use entries 4 to 8.
		String head = decodeString((short) 3 , (byte)0, 7).intern();
		String time = owner.dateFormat.format(new Date());

		// Offset 0 starts reading at entry 11, so these seven characters use entries 11 to 16, the
		// table's last six; initial is the table length, 17.
		String middle = decodeString((short) 4, (byte) encodedBytes.length, 0).intern();

		// encodedBytes[6] is -2, so the separator's offset 2 makes its three characters use
		// entries 9 and 10.
		CommonLogger.info(new StringBuilder().append(head)
            .append(time)
            .append(middle)
            .append(owner.connection.hashCode())
            .append(decodeString((short) 0, encodedBytes[12], (byte) -encodedBytes[6]).intern())
			.append(text)
			.toString());
	}
}
