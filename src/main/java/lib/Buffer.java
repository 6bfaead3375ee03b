package lib;

import java.io.ByteArrayOutputStream;

/** The growing byte buffer that a Protocol writes into; size is the expected size. */
public class Buffer {
	public final ByteArrayOutputStream stream;

	public Buffer(int size) {
		stream = new ByteArrayOutputStream(size);
	}
}
