/*
 * Wraps an InputStream and sets a flag the first time either read method sees -1, so both read
 * methods then return -1 at once without calling the wrapped stream.
 */
package com.xiaomi.channel.commonutils.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Once the wrapped stream has reported its end, every later read reports it too.
 */
public final class EndOfStreamInputStream extends FilterInputStream {
	/**
	 * Both read methods set this flag and nothing clears it, so an instance cannot read again
	 * after the end.
	 */
	private boolean ended;

	public EndOfStreamInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final int read() throws IOException {
		if (!ended) {
			int b = super.read();
			if (b != -1) {
				return b;
			}
		}
		ended = true;
		return -1;
	}

	@Override
	public final int read(byte[] buffer, int offset, int byteCount) throws IOException {
		if (!ended) {
			// A byteCount of 0 returns 0 here, not -1, so it never sets the flag;
			// FilterInputStream.read(byte[]) also reaches this method through read(b, 0,
			// b.length).
			int numRead = super.read(buffer, offset, byteCount);
			if (numRead != -1) {
				return numRead;
			}
		}
		ended = true;
		return -1;
	}
}
