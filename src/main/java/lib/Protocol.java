package lib;

import java.nio.charset.StandardCharsets;

/**
 * Thrift's binary encoding: a field is its type byte and 16-bit id, then the value; a struct
 * ends with a zero byte; integers are big-endian, strings and lists carry their length first.
 */
public class Protocol {
	public static final byte BYTE = 3, I32 = 8, STRING = 11, STRUCT = 12, LIST = 15;

	private final Buffer buffer;

	public Protocol(Buffer buffer) {
		this.buffer = buffer;
	}

	public void writeFieldBegin(byte type, int id) {
		writeByte(type);
		buffer.stream.write(id >> 8);
		buffer.stream.write(id);
	}

	public void writeFieldStop() {
		writeByte((byte) 0);
	}

	public void writeByte(byte b) {
		buffer.stream.write(b);
	}

	public void writeI32(int v) {
		buffer.stream.write(v >>> 24);
		buffer.stream.write(v >>> 16);
		buffer.stream.write(v >>> 8);
		buffer.stream.write(v);
	}

	public void writeString(String s) throws ProtocolException {
		if (s == null) {
			throw new ProtocolException("null string");
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeI32(b.length);
		buffer.stream.write(b, 0, b.length);
	}

	public void writeListBegin(byte elementType, int size) {
		writeByte(elementType);
		writeI32(size);
	}
}
