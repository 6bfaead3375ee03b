package cmb;

/**
 * Builds a request of the binary channel (AppState.channel / transport). A request is a string of
 * 16-bit units: the command as an int, the content as a string, then the written fields in order.
 * A short takes one unit, an int two and a long four (high units first); a string is its length
 * as an int followed by its characters. ResponseParser reads replies framed the same way.
 */
public class MessageWriter {

	private int command;
	private String content = "";
	private final StringBuilder body = new StringBuilder();

	public void setCommand(int command) {
		this.command = command;
	}

	/** The request's content (sent ahead of the fields). */
	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	public void writeInt(int value) {
		appendInt(body, value);
	}

	public void writeLong(long value) {
		appendInt(body, (int) (value >>> 32));
		appendInt(body, (int) value);
	}

	/** A length ahead of raw characters (see writeChars). */
	public void writeLength(int length) {
		appendInt(body, length);
	}

	public void writeString(String value) {
		appendString(body, value);
	}

	/** The first count characters, without a length. */
	public void writeChars(char[] chars, int count) {
		body.append(chars, 0, count);
	}

	/** The framed request. */
	public String build() {
		StringBuilder sb = new StringBuilder(body.length() + content.length() + 4);
		appendInt(sb, command);
		appendString(sb, content);
		sb.append(body);
		return sb.toString();
	}

	private static void appendInt(StringBuilder sb, int value) {
		sb.append((char) (value >>> 16));
		sb.append((char) (value & 0xFFFF));
	}

	private static void appendString(StringBuilder sb, String value) {
		if (value == null) {
			value = "";
		}
		appendInt(sb, value.length());
		sb.append(value);
	}
}
