/*
 * When LoggingConnection.debug is set, logs each sent packet's content after a prefix, the time,
 * the owner's connection hash code and two decoded separators.
 */
package com.xiaomi.measite.smack;

import java.util.Date;

import app.ui.PacketHandler;
import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.smack.packet.Packet;

/**
 * listens for packet sends, log out the packet content.
 */
class PacketLogger implements PacketHandler {
	final LoggingConnection owner;
	private static final byte[] encodedBytes = {
		7, 104, 77, 13, 52, -13, 21, -52, 50, -3, 11, -50, 10, -4, -10, 4, 10, -41, 19, -24
	};
    private static int seed = 136;
    /**
     * Builds size + 3 characters from a first value of initial * 3 + 32. index moves forward
     * before each read, so the steps use entries from offset + 5 onward, each adding the entry
     * minus 2.
     */
    private static String decodeString(byte initial, byte size, byte offset) {
        int length = size + 3;
        int index = offset + 4;
        int value = initial * 3 + 32;
        int pos = 0;
        byte[] encoded = encodedBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        if (encoded == null) {
            value = index + last - 2;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos++ == last) {
                return new String(out, 0);
            }
            index++;
            value = value + encoded[index] - 2;
        }
    }	

	PacketLogger(LoggingConnection owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Packet packet) {
		if (!LoggingConnection.debug)
			return;

		byte byte_val =(byte) -encodedBytes[9];
		// encodedBytes[9] is -3, so byte_val is 3; size 3 gives six characters, and offset 8 reads
		// entries 13 to 17.
		String head = decodeString((byte)17,byte_val , (byte) (byte_val+5)).intern();
		String time = owner.dateFormat.format(new Date());
		// Size 7, taken from encodedBytes[0], and offset -1 give ten characters from entries 4 to
		// 12.
		String middle = decodeString((byte) 0 , encodedBytes[0] ,(byte)  -1).intern();
		byte num =(byte) -encodedBytes[9];
		// Size 0 gives three characters; offset 13, from encodedBytes[3], makes them use entries
		// 18 and 19, the table's last two.
		String tail = decodeString(num, (byte) (num-3),encodedBytes[3]).intern();

		CommonLogger.info(new StringBuilder().append(head).append(time).append(middle).append(owner.connection.hashCode()).append(tail).append(packet.getContent()).toString());
	}
}
