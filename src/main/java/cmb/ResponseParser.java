package cmb;

/**
 * Reads a reply of the binary channel, framed like MessageWriter's requests: the code as a
 * short, the message as a string, then the command's fields in order. Reads go forward from
 * the start; a read past the end throws IndexOutOfBoundsException.
 */
public class ResponseParser {

	private final String data;
	private int pos;

	public ResponseParser(String data) {
		this.data = data;
	}

	/** Whether the reply holds at least its code and its whole message. */
	public boolean isValid() {
		if (data == null || data.length() < 3) {
			return false;
		}
		int length = (data.charAt(1) << 16) | data.charAt(2);
		return length >= 0 && length <= data.length() - 3;
	}

	public short readShort() {
		check(1);
		return (short) data.charAt(pos++);
	}

	public int readInt() {
		check(2);
		int value = (data.charAt(pos) << 16) | data.charAt(pos + 1);
		pos += 2;
		return value;
	}

	public long readLong() {
		long high = readInt() & 0xFFFFFFFFL;
		long low = readInt() & 0xFFFFFFFFL;
		return (high << 32) | low;
	}

	public String readString() {
		int length = readInt();
		if (length < 0) {
			throw new IndexOutOfBoundsException(String.valueOf(length));
		}
		check(length);
		String value = data.substring(pos, pos + length);
		pos += length;
		return value;
	}

	/** The rest of the reply as text. */
	public String readText() {
		String value = data.substring(pos);
		pos = data.length();
		return value;
	}

	/** count raw units into buf, one byte each. */
	public void readBytes(byte[] buf, int count) {
		check(count);
		for (int i = 0; i < count; i++) {
			buf[i] = (byte) data.charAt(pos++);
		}
	}

	/** The reply's code (its first field). */
	public short getCode() {
		pos = 0;
		return readShort();
	}

	/** The reply's message (the field after the code); reads go on after it. */
	public String getMessage() {
		pos = 1;
		return readString();
	}

	/** The length of the data that follows the message. */
	public int getDataLength() {
		return readInt();
	}

	/** count bytes of the data into buf. */
	public void readData(byte[] buf, int count) {
		readBytes(buf, count);
	}

	private void check(int count) {
		if (count < 0 || pos + count > data.length()) {
			throw new IndexOutOfBoundsException(String.valueOf(pos + count));
		}
	}
}
