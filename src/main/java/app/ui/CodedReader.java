/*
 * Reads a protocol-buffer style wire format from a byte array slice. readTag and readRawVarint32
 * decode base-128 varints, and skipField walks past one field of any wire type, recursing through
 * groups. Every read goes through readRawByte, which advances bufferPos and calls refillBuffer
 * once bufferPos reaches bufferEnd. With no stream attached, that refill reports end of data, so
 * readTag returns 0 at the end while a read inside a field throws truncatedMessage. lastTag keeps
 * the last tag read for callers and for group skipping, and the public methods rethrow the checked
 * MessageParseException undeclared through sneakyThrow.
 */
package app.ui;

import java.io.InputStream;

import cmb.pb.Util;

final public class CodedReader {
	/**
	 * Always null, because the only constructor sets it so; refillBuffer therefore has no stream
	 * to pull more bytes from.
	 */
	private final InputStream input;
	private final byte[] buffer;
	/**
	 * Index of the next byte to read; reads stop at the exclusive bufferEnd, which starts at off +
	 * len.
	 */
	private int bufferPos;
	private int bufferEnd;
	/**
	 * Bytes counted before the current window; consumed + bufferPos is the absolute position
	 * compared against currentLimit.
	 */
	private int consumed;
	/**
	 * Bytes past currentLimit that recomputeLimit hides from bufferEnd; the next recompute adds
	 * them back before applying the limit again.
	 */
	private int bufferSlack;
	/**
	 * Absolute read limit from the start of reading; the default Integer.MAX_VALUE means
	 * effectively no limit.
	 */
	private int currentLimit = 0x7FFFFFFF;
	private int recursionLimit = 64;
	/**
	 * Cap of 0x4000000 = 67108864 bytes on the total read, checked in refillBuffer.
	 */
	private int maxSizeBytes = 0x4000000;
	/**
	 * Tag from the last readTag, or 0 at end of input; package-visible so MessageBuilder can check
	 * that parsing stopped at the end.
	 */
	int lastTag;
	/**
	 * Delta table read only by decodeString to build exception messages.
	 */
	private static final byte[] encodedData =
		{ 118, 116, -83, -88,  36,   1,   4,  -2,
		 -34,  32,  -3, -14,  -5,  11, -75,  78,
		 -14,  -5,   2, -61,  57,  22,  -6, -16,
		 -11,   1, -53, -10,  81, -14,  14,   0,
		  -4,  -5, -10,  -2, -69,  72,   4,   7,
		 -22,  10,  -4,  -6, -69,  81, -14,  13,
		   1, -10,   7, -59, -27,  73,  19,  -4,
		 -70,  40,  36,   1,   4,  -2, -34,  32,
		  -3, -14,  -5,  11, -78,  72,   3,   2,
		  -5,  -8,   7,  -9,   8,   5, -20,  18,
		 -12,   5,  -2, -79,  72,   9, -84,  65,
		  18, -15,  -1,  17, -76, -14,   0,   2,
		   2,  -1, -43,  50, -16,  -1,  -2,  12,
		 -75,   0, -10,  66,  -3,  10,  -1,  -8,
		  -2, -69,  86, -16,  -4,   8, -79,  65,
		  18, -16,  -1,  -2,  12, -83,  86, -23,
		  17,  -6, -72,  76, -85,  68,   7,   2,
		   3,   4, -76};
	private static int seed = 46;
	
	/**
	 * Keeps a reference to buf rather than a copy; reads cover buf[off] through buf[off + len -
	 * 1].
	 */
	private CodedReader(final byte[] buf, final int off, final int len) {
        this.buffer = buf;
        this.bufferPos = off;
        this.bufferEnd = off + len;
        this.input = null;
    }
	
	/**
	 * Builds 41 + 3 * lengthFactor bytes: the first is start + 10, and each later byte adds
	 * data[index] + 1 to the previous one, with index starting at offset + 5. new String(bytes, 0)
	 * turns each byte into the char with that low byte and a zero high byte.
	 */
	private static String decodeString(final byte start, final short offset, final int lengthFactor) {
		final int length = 41 + (lengthFactor * 3);
		int index = offset + 4;
		final byte[] data = encodedData;
		int value = start + 10;

		final byte[] out = new byte[length];
		
		for (int pos = 0, last = length - 1;;) {
			index++;
			out[pos] = (byte) value;
			
			if (pos++ == last) {
				return new String(out, 0);
			}
			value = data[index] + value + 1;
		}
	}
	
	/**
	 * Returns 0 and clears lastTag at end of input instead of throwing, so a field loop can stop
	 * cleanly; any real tag must be nonzero.
	 */
	public final int readTag() {
		try {
	        if (bufferPos == bufferEnd && !refillBuffer(false)) {
	            lastTag = 0;
	            return 0;
	        }

	        lastTag = readRawVarint32();
	        if (lastTag == 0) {
	            // Zero is not a valid tag.
	            throw MessageParseException.invalidTag();
	        }
	        return lastTag;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }
	
	/**
	 * Returns false only for an end-group tag, which tells a caller looping inside a group that it
	 * has closed; each other handled wire type is consumed and returns true.
	 */
	public final boolean skipField(final int tag) {
		try {
	        switch (Util.getTagWireType(tag)) {
	        case 0: // VARINT
	            readRawVarint32();
	            return true;
	        case 1: // FIXED64
	            // Each readRawByte bounds-checks, so a value cut short throws truncatedMessage.
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            return true;
	        case 2: // LENGTH_DELIMITED
	            // skipRawBytes rejects a negative length or one that runs past the data.
	            final int length = readRawVarint32();
	            skipRawBytes(length);
	            return true;
	        case 3: // START_GROUP
	            // Skips nested fields until input ends or an end-group tag makes skipField return
	            // false; lastTag then holds the tag that stopped the loop.
	            while (true) {
	                final int endtag = readTag();
	                if (endtag == 0) {
	                    break;
	                }
	                if (!skipField(endtag)) {
	                    // Is an endgroup tag
	                    break;
	                }
	            }
	            // The closing tag must carry the opening tag's field number; if input ended
	            // instead, lastTag is 0 when compared.
	            final int expectedEndTag = Util.makeEndGroupTag(Util.getTagFieldNumber(tag));
	            if (lastTag != expectedEndTag) {
	                throw MessageParseException.endGroupMismatch();
	            }
	            return true;
	        case 4: // END_GROUP
	            return false;
	        case 5: // FIXED32
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            readRawByte();
	            return true;
	        // Any other wire type value throws invalidWireType.
	        default:
	            throw MessageParseException.invalidWireType();
	        }
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }
	
	/**
	 * Called once the window is used up; mustSucceed chooses between throwing truncatedMessage and
	 * returning false at the end of data.
	 */
	private boolean refillBuffer(final boolean mustSucceed) throws MessageParseException {
        // Refilling resets bufferPos and bufferEnd, which would lose unread bytes, so it is
        // refused while any remain.
        if (bufferPos < bufferEnd) {
            throw new IllegalStateException(decodeString((byte) 104, (byte) -encodedData[3], (byte) encodedData[18]).intern());
        }

        if (consumed + bufferEnd == currentLimit) {
            if (mustSucceed) {
                throw MessageParseException.truncatedMessage();
            } else {
                return false;
            }
        }

        // Folds the finished window into consumed so absolute positions stay right after bufferPos
        // resets to 0.
        consumed += bufferEnd;
        bufferPos = 0;
        // No stream is attached, so there is nothing more to read.
        bufferEnd = -1;
        if (bufferEnd == 0 || bufferEnd < -1) {
            throw new IllegalStateException(decodeString((byte) (seed | 0x11), (byte) encodedData[90], (byte) encodedData[70]).intern()
                                            + bufferEnd + decodeString((byte) encodedData[31], (byte) (encodedData[31] | 0x30), (byte) encodedData[31]).intern());
        }
        // bufferEnd was just set to -1, so every refill that gets past the limit check ends here
        // with an empty window (0, 0) and reports end of data.
        if (bufferEnd == -1) {
            bufferEnd = 0;
            if (mustSucceed) {
                throw MessageParseException.truncatedMessage();
            } else {
                return false;
            }
        } else {
            recomputeLimit();
            // The sum includes hidden slack bytes; a negative sum means int overflow and is
            // rejected like an oversize.
            final int totalBytesRead = consumed + bufferEnd + bufferSlack;
            if (totalBytesRead > maxSizeBytes || totalBytesRead < 0) {
                throw MessageParseException.sizeLimitExceeded();
            }
            return true;
        }
    }
	
	private void skipRawBytes(final int size) throws MessageParseException {
		int skipped;
        if (size < 0) {
            throw MessageParseException.negativeSize();
        }

        // First skips up to the limit so the position shows what was consumed, then fails.
        if (consumed + bufferPos + size > currentLimit) {
            // Read to the end of the exposed part of the buffer.
            skipRawBytes(currentLimit - consumed - bufferPos);
            // Then fail.
            throw MessageParseException.truncatedMessage();
        }

        if (size <= bufferEnd - bufferPos) {
            // We have all the bytes we need already.
            bufferPos += size;
            return;
        }

        // Reached only when size exceeds the bytes left, so skipped < size always holds: the rest
        // of the window is discarded and truncatedMessage is thrown.
        skipped = bufferEnd - bufferPos;
        consumed += bufferEnd;
        bufferPos = 0;
        bufferEnd = 0;
        if (skipped < size) {
            throw MessageParseException.truncatedMessage();
        }
    }
	
	public final static CodedReader newInstance(final byte[] buf, final int off,
            final int len) {
		return new CodedReader(buf, off, len);
	}
	
	/**
	 * Re-exposes hidden bytes, then hides any beyond currentLimit. Example: consumed 0, bufferEnd
	 * 100 and currentLimit 80 give bufferSlack 20 and bufferEnd 80.
	 */
	private void recomputeLimit() {
	    bufferEnd += bufferSlack;
	    final int bufferLimit = consumed + bufferEnd;
	    if (bufferLimit > currentLimit) {
	      // Limit is in current buffer.
	      bufferSlack = bufferLimit - currentLimit;
	      bufferEnd -= bufferSlack;
	    } else {
	      bufferSlack = 0;
	    }
	}
	
	/**
	 * refillBuffer(true) either throws or returns with bytes available, so buffer[bufferPos] is
	 * then in range.
	 */
	private byte readRawByte() throws MessageParseException {
        if (bufferPos == bufferEnd) {
            refillBuffer(true);
        }
        return buffer[bufferPos++];
    }
	
	/**
	 * Decodes a little-endian base-128 varint, where each byte gives seven bits and a set high bit
	 * (a negative byte) means more follow. Example: bytes 0xAC 0x02 give 0xAC & 0x7F = 44, then 2
	 * << 7 = 256, so the result is 300.
	 */
	public final int readRawVarint32() {
		try {
	        byte tmp = readRawByte();
	        if (tmp >= 0) {
	            return tmp;
	        }
	        int result = tmp & 0x7f;
	        if ((tmp = readRawByte()) >= 0) {
	            result |= tmp << 7;
	        } else {
	            result |= (tmp & 0x7f) << 7;
	            if ((tmp = readRawByte()) >= 0) {
	                result |= tmp << 14;
	            } else {
	                result |= (tmp & 0x7f) << 14;
	                if ((tmp = readRawByte()) >= 0) {
	                    result |= tmp << 21;
	                } else {
	                    result |= (tmp & 0x7f) << 21;
	                    // Only the fifth byte's low four bits survive the shift into bits 28 to
	                    // 31. If its high bit is set, up to five more bytes of a 64-bit varint are
	                    // read and dropped, and a set high bit on the tenth byte is malformed.
	                    result |= (tmp = readRawByte()) << 28;
	                    if (tmp < 0) {
	                        // Discard upper 32 bits.
	                        for (int i = 0; i < 5; i++) {
	                            if (readRawByte() >= 0) {
	                                return result;
	                            }
	                        }
	                        throw MessageParseException.malformedVarint();
	                    }
	                }
	            }
	        }
	        return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
