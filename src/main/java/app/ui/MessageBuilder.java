/*
 * Base for message builders that fill themselves from encoded bytes. mergeFrom wraps the bytes in
 * a CodedReader and passes it to the subclass's mergeFromReader. It then requires reader.lastTag
 * to be 0, meaning parsing stopped at end of input rather than at a stray end-group tag.
 * parseUnknownField skips a field the subclass does not handle, and parse errors leave as the
 * checked MessageParseException without being declared.
 */
package app.ui;

import java.io.IOException;

public abstract class MessageBuilder {
	private static final byte[] encodedNames =
	    { 97, -116, -113,  72,  21,  -2,   5,   7,
	       7,  -5, -69,  72,  14,  -1,   0, -75,
	      67, -63,  68,  25,  -3, -13, -67,  67,
	      19,   2, -15,  26, -87,  86, -10,  12,
	     -11,  20, -85,  67,  15, -76,  43,   8,
	      -8,  53, -19,   4,  13,   6,  -9,   8,
	       1, -76,  10,  77,  -9,   9,   8,  -7,
	      -6, -66,  80,  -7,  19, -15,  15, -80,
	      74,  -5,  17,   2,  -9,  11, -67,   7};
	private static int nameSeed = 148;

	/**
	 * mergeFrom checks reader.lastTag once this returns, so stopping anywhere but end of input
	 * makes it throw.
	 */
	abstract public MessageBuilder mergeFromReader(CodedReader reader);

	public MessageBuilder mergeFrom(final byte[] data) {
		// A null array throws NullPointerException at data.length.
		return mergeFrom(data, 0, data.length);
	}

	public MessageBuilder mergeFrom(final byte[] data, final int off, final int len) {
        try {
            final CodedReader input = CodedReader.newInstance(data, off, len);
            mergeFromReader(input);
            if (input.lastTag != 0) {
                throw MessageParseException.endGroupMismatch();
            }
            return this;
        } catch (MessageParseException e) {
            throw sneakyThrow(e);
        } catch (IOException e) {
        	final byte start = (byte) encodedNames[14];

        	throw new RuntimeException(decodeString(start, start, start).intern());
        }
    }

	/**
	 * Returns false for an end-group tag, which tells the caller that the current group has ended.
	 */
	public boolean parseUnknownField(final CodedReader input, final int tag) {
        return input.skipField(tag);
    }
	
	/**
	 * Builds lengthFactor * 3 + 69 bytes: the first is 82 - initial * 4, and each later byte adds
	 * data[index] - 2, with index starting at 4 * start + 4.
	 */
	private static String decodeString(final short start, final int lengthFactor, final byte initial) {
		final int length = lengthFactor * 3 + 69;
		int index = 4 * start + 4;
		final int last = length - 1;

		byte value = (byte) (82 - initial * 4);
		final byte[] data = encodedNames;
		final byte[] out = new byte[length];
		if (data == null) {
			value = (byte) (last + value - 2);
			index++;

		}
		for (int pos = 0;;) {
			out[pos] = value;

			if (pos++ == last) {
				return new String(out, 0);
			}
			value = (byte) (value + data[index++] - 2);
		}
		
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	public MessageBuilder() {
		super();
	}
}
