/*
 * Checked parse failure thrown by CodedReader and raised through MessageBuilder. Instances come
 * only from the package-private factories, and each factory has its own message text. That text is
 * built by decodeString from encodedMessages, with arguments that are themselves read from that
 * table. Because it extends IOException, a catch of IOException also catches it.
 */
package app.ui;

import java.io.IOException;

final public class MessageParseException extends IOException {
	/**
	 * Byte table read only by decodeString; factory arguments also index into it.
	 */
	private static final byte[] encodedMessages = { 29, -78, -113, -56, -35, 2, -6, 4, 11, -13, 2, 75, -78, 7, -15, -1, 17, -7, 1, 68, -68, -13, 0, -7, 18, -9, -6, 8, 0, 67, -66, -14, 77, -74, -6, -9, 20, -12, 2, 4, 67, -85,
		18, -7, 70, -9, -83, 20, -14, 2, 69, -6, -18, -2, -4, 6, 68, -81, 14, -18, -2, 9, -6, 6, 70, -66, 64, -81, -3, 2, -6, 4, 11, -13, 2, 75, -78, 7, -15, -1, 17, -7, 1, 56, 11, -85, 11, 2, 68, -74, -6, -3, -6, 0,
		83, -70, -10, 9, -2, 0, 67, -86, 6, 8, -20, 7, 10, 1, -18, 14, 0, -9, -14, 88, -74, -6, 77, -85, 11, 2, 68, -78, 3, 4, -1, -9, 6, 68, -80, 8, 69, -66, 64, -71, -4, 3, -8, 7, 53, 13, -1, -53, -21, -2,
		-11, 82, -68, -13, -7, 8, 7, 67, -78, 7, 3, -14, 77, -70, -5, -12, 11, 2, -14, 81, -85, 11, 6, -14, 77, -85, 11, 2, 68, -74, -6, -3, -6, 0, 83, -73, 6, -19, 82, -67, -4, -1, -10, 77, -85, 1, -4, 6,
		10, 1, -20, 14, 0, 67, -80, -4, 81, -85, 11, 6, -20, 83, -66, -14, 77, -70, -9, 10, -4, 0, -1, -2, 0, 67, -78, 7, -15, -1, 17, -7, 1, 68, -78, 3, -11, 0, 12, -12, 0, -4, -3, 14, 0, 67, -74, -12, 0,
		82, -80, -9, 8, 77, -77, 6, -10, 6, -14, 11, 57, -35, 2, -6, 4, 11, -13, 2, 75, -78, 7, -15, -1, 17, -7, 1, 68, -85, 18, -7, 70, -73, 6, -4, 67, -74, -6, -9, 20, -12, 2, 4, 67, -88, 13, -10, 12, 68,
		-85, -6, 8, 10, 54, -35, 2, -6, 4, 11, -13, 2, 75, -78, 7, -15, -1, 17, -7, 1, 68, -70, -10, 9, 54, -59, -12, 2, -7, 4, 79, -85, 18, -7, 70, -69, -6, 4, 67, -79, -2, -6, 83, -78, 11, -20, 16, -6, 71,
		-70, -20, 7, 10, 1, -18, 14, 0, 67, -85, 18, -7, 56, -45, 10, -2, 0, 26, -38, -3, -6, 0, 32, -34, 1, 12, 3, -13, 76, -70, -10, 10, -13, -7, 6, -7, 14, -14, 12, 0, 67, -66, 64, -78, 11, -12, 5, -10,
		-4, 4, 7, 0, 67, -87, 20, -18, 8, -6, -7, 69, -35, 2, -6, 4, 11, -13, 2, 75, -78, 7, -15, -1, 17, -7, 1, 68, -88, 21, -19, 82, -85, 4, -1, 78, -77, 10, -18, 10, 1, 54, 13, -1, -46, -21, -25, 88, -67,
		-4, 68, -78, 11, -12, 2, 5, -7, -7, -7, 1, 68, 13, -1, -54, -31, 13, 68, -36, -45, 10, -2, 0, 26, -38, -3, -6, 0, 32, -34, 1, 12, 3, -13, 62, -70, 13, -16, 32, -23, -18, 20, 24, -30, -5, 3, -12, 75, -2,
		8, -85, 4, 78, -74, -6, 10, -16, 12, 3, -19, 13, 68, -85, 11, 2, 68, -84, 9, -18, 20, 68, -77, 2, -5, 3, -12, 69, -45, 10, -2, 0, 26, -38, -3, -6, 0, 32, -34, 1, 12, 3, -13, 76, -70, -10, 10, -13, -7,
		6, -7, 14, -14, 12, 0, 67, -66, -14, 77, -70, -9, 10, -4, 0, -1, -2, 0, 67, -84, -2, 1, 8, -6, 6, 70, -80, -4, 81, -78, 7, -15, -1, 17, -7, 1, 68, -88, 14, -2, 5, -6, 71, -68, -10, 10, -9, -5, 7, 0,
		67, -85, 4, 78, -73, 6, -22, 16, 68, -79, 8, -3, 5, -20, 10, -14, 16, 68, -84, 9, -18, 20, 54 };
	private static int seed = 50;

	/**
	 * Private: instances are made only by the factories below.
	 */
	private MessageParseException(final String s) {
		super(s);
	}
	
	/**
	 * Thrown by readTag when a tag decodes to 0.
	 */
	static MessageParseException invalidTag() {
        return new MessageParseException(decodeString((short) 509, (short) encodedMessages[55], (byte) encodedMessages[139]));
    }

    /**
     * Thrown by skipField for a wire type outside its cases.
     */
    static MessageParseException invalidWireType() {
        return new MessageParseException(decodeString((short) 260, (short) encodedMessages[22], (byte) encodedMessages[139]));
    }

    /**
     * Thrown when data ends inside a field or a skip runs past the limit or the data.
     */
    static MessageParseException truncatedMessage() {
        return new MessageParseException(decodeString((short) 461, 159, (byte) encodedMessages[36]));
    }

    /**
     * Thrown for a group whose closing tag does not match, and by mergeFrom when parsing stops on
     * a nonzero tag.
     */
    static MessageParseException endGroupMismatch() {
        return new MessageParseException(decodeString((short) 218, (short) -encodedMessages[14], (byte) encodedMessages[139]));
    }

    /**
     * Thrown when a varint still has its continuation bit set on the tenth byte.
     */
    static MessageParseException malformedVarint() {
        return new MessageParseException(decodeString((short) 161, (short) encodedMessages[385], (byte) encodedMessages[22]));
    }

    /**
     * Thrown by skipRawBytes for a negative length.
     */
    static MessageParseException negativeSize() {
        return new MessageParseException(decodeString((short) encodedMessages[22], (short) (encodedMessages[22] + 52), (byte) encodedMessages[22]));
    }

    /**
     * Thrown when the total read would exceed maxSizeBytes or overflow int.
     */
    static MessageParseException sizeLimitExceeded() {
        return new MessageParseException(decodeString((short) (seed | 0x40), (short) (encodedMessages[338] + 1), (byte) encodedMessages[139]));
    }
	/**
	 * Builds length + 43 bytes: the first is initial + 67, and each later byte subtracts
	 * data[index] + 1, with index starting at 513 - start. The result is interned.
	 */
	private static String decodeString(short start, final int length, final int initial) {
		int value = initial + 67;
		final int size = length + 43;
		final byte[] data = encodedMessages;
		int index = 513 - start;

		final byte[] out = new byte[size];
		
		for (int pos = 0;;) {
			out[pos++] = (byte) value;
			
			if (pos == size) {
				return new String(out, 0).intern();
			}
			value = value - data[index] - 1;
			index++;
		}
	}
	
}
