/*
 * Blocking socket helpers. connect makes up to connRetry connection attempts with 500 ms pauses
 * between them; receive reads exactly len bytes or returns null; receiveAll does one read into the
 * caller's buffer.
 */
package com.zallerix.rfcepayment.util.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketUtil {

	private static Logger log = LoggerFactory.getLogger(SocketUtil.class);

	/**
	 * With connRetry of 0 or less, the loop never runs and null is returned. With 3, the first two
	 * failures each sleep 500 ms and the third failure is rethrown. An interrupt during a sleep
	 * restores the interrupt flag and throws InterruptedIOException.
	 */
	public static Socket connect(String host, int port, int connRetry)
			throws IOException {
		int cnt = 1;
		Socket socket = null;
		while (cnt <= connRetry) {
			try {
				log.debug("connecting " + host);
				// The match is exact and case-sensitive; "localhost" uses the loopback address
				// without a name lookup.
				if (host.equals("localhost"))
					socket = new Socket(InetAddress.getLoopbackAddress(), port);
				else
					socket = new Socket(InetAddress.getByName(host), port);
				log.debug(" connected " + host);
				break;
			} catch (UnknownHostException e) {
				log.error(e.getMessage());
				if (cnt == connRetry) {
					throw e;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("interrupted while waiting to reconnect " + host);
					}
				}
			} catch (IOException e) {
				log.warn(e.getMessage());
				e.printStackTrace();
				if (cnt == connRetry) {
					log.error(e.getMessage());
					throw e;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("interrupted while waiting to reconnect " + host);
					}
				}
			}
			cnt++;
		}
		return socket;
	}

	/**
	 * Example: with len 10, reads of 4 and then 6 return the full buffer, but end of stream after
	 * 4 bytes returns null. A len of 0 returns an empty array.
	 */
	public static byte[] receive(int len, InputStream input) throws IOException {
		int readlen = 0;
		byte[] buffer = new byte[len];
		int idx;
		for (idx = 0; idx < len; idx += readlen) {
			readlen = input.read(buffer, idx, len - idx);
			if (readlen == -1)
				break;
		}

		if (idx != len)
			return null;

		return buffer;
	}

	/**
	 * A single read may fill only part of the array; it returns the byte count or -1 at end of
	 * stream, and a null array gives 0.
	 */
	public static int receiveAll(byte[] bytes, InputStream input) throws IOException {
		if (bytes == null) {
			return 0;
		}else {
			return input.read(bytes);
		}
	}
}
