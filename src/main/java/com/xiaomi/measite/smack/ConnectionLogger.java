/*
 * Logs one line for each connection lifecycle event of the owning LoggingConnection. Each line
 * joins a shared prefix, the current time from the owner's dateFormat, an event-specific text, the
 * hash code of the owner's connection (not the connection argument) and a one-character suffix.
 * Everything except the time and the hash code is decoded from encodedBytes. Only onFailure also
 * prints the exception's stack trace.
 */
package com.xiaomi.measite.smack;

import java.util.Date;

import app.ui.ConnectionListener;
import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.smack.AbstractConnection;

class ConnectionLogger implements ConnectionListener {
	final LoggingConnection owner;

	private static final byte[] encodedBytes = {
		44, -11, 48, -4, 33, 42, -3, -2, -11, -4, 15, -13, 4, -3, -80, 81, -1, -21, 15, 

		0, -17, -3, -70, 6, 48, 17, -4, 10, -3, -2, -11, -4, 15, -13, 4, -3, -80, 68, -7, 

		6, 1, -9, -3, -70, 66, 15, -18, -71, 82, -7, -81, 63, 11, -80, 67, 17, -23, 0, 9,

		2, -13, 4, -3, -80, 6, 33, 42, -3, -2, -11, -4, 15, -13, 4, -3, -80, 65, 7, 1, 2, 
		
		-16, -3, -70, 6, 33, 42, -3, -2, -11, -4, 15, -13, 4, -3, -80, 80, -15, -4, 10, -3,
		
		-2, -11, -4, 15, -17, -3, -70, 6, -8, -14, 0, 6, -45
    };
    private static int seed = 130;
    /**
     * Builds size + 1 characters. The first is initial * 3 + 32, and each next one adds the entry
     * (starting at index offset + 4) plus 2; the result is interned.
     */
    private static String decodeString(byte size, byte offset, short initial) {
        int value = initial * 3 + 32;
        byte[] encoded = encodedBytes;
        int index = offset + 4;
        int pos = 0;
        int length = size + 1;
        byte[] out = new byte[length];
        if (encoded == null) {
            value = length + index++ + 2;
        }
        while (true) {
            out[pos] = (byte) value;
            if (++pos == length) {
                return new String(out, 0).intern();
            }
            byte step = encoded[index];
            index++;
            value = value + step + 2;
        }
    }

	ConnectionLogger(LoggingConnection owner) {
		this.owner = owner;
	}

	@Override
	public void onConnected(AbstractConnection connection) {
		// encodedBytes[23] is 6, so size 5 gives six characters, and offset 104 makes them use
		// entries 108 to 112, the table's last five.
		String head = decodeString((byte) (encodedBytes[23] -1), (byte) 104,  encodedBytes[25]);
		String time = owner.dateFormat.format(new Date());
		// encodedBytes[95] is 80, so this 25-character text uses entries 84 to 107; each event
		// reads its own range of the table.
		String middle =decodeString((byte) 24, (byte) encodedBytes[95],  encodedBytes[19]);

		// The size is encodedBytes[19], which is 0, so this yields one character and reads no
		// table entries.
		CommonLogger.info(new StringBuilder().append(head).append(time).append(middle).append(owner.connection.hashCode()).append(decodeString((byte) encodedBytes[19], (byte) encodedBytes[19], (byte) -encodedBytes[6]  )).toString());
	}

	@Override
	public void onError(AbstractConnection connection
			, int errorCode, Exception e) {
		String head = decodeString((byte) (encodedBytes[23] -1), (byte) 104,  encodedBytes[25]);
		String time = owner.dateFormat.format(new Date());
		// The errorCode and the exception don't appear in the line; this 20-character text uses
		// entries 65 to 83.
		String middle =decodeString((byte) 19, (byte) 61, encodedBytes[19]);
		CommonLogger.info(new StringBuilder().append(head).append(time).append(middle).append(owner.connection.hashCode()).append(decodeString((byte) encodedBytes[19], (byte) encodedBytes[19], (byte) -encodedBytes[6]  )).toString());
	}

	@Override
	public void onFailure(AbstractConnection connection, Exception e) {
		String head = decodeString((byte) (encodedBytes[23] -1), (byte) 104,  encodedBytes[25]);
		String time = owner.dateFormat.format(new Date());
		// encodedBytes[5] is 42, so size is 41 and the offset (42 - 1) >>> 1 is 20, which gives 42
		// characters from entries 24 to 64.
		String middle =decodeString((byte) (encodedBytes[5] -1), (byte) (encodedBytes[5] -1 >>> 1),  encodedBytes[19]);
		CommonLogger.info(new StringBuilder().append(head).append(time).append(middle).append(owner.connection.hashCode()).append(decodeString((byte) encodedBytes[19], (byte) encodedBytes[19], (byte) -encodedBytes[6]  )).toString());
		e.printStackTrace();
	}

	@Override
	public void onClosed(AbstractConnection connection) {
		String head =  decodeString((byte) (encodedBytes[23] -1), (byte) 104,  encodedBytes[25]);
		String time = owner.dateFormat.format(new Date());
		// Offset 0 with size 20 gives 21 characters from entries 4 to 23.
		String middle =decodeString((byte) 20, (byte) encodedBytes[19], encodedBytes[19]);
		CommonLogger.info(new StringBuilder().append(head).append(time).append(middle).append(owner.connection.hashCode()).append(decodeString((byte) encodedBytes[19], (byte) encodedBytes[19], (byte) -encodedBytes[6]  )).toString());
	}
}
