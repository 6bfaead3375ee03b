package com.zallerix.rfcepayment.util.io.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketUtil {
	public static Socket connect(final String host, final int port,
			final int attempts) throws IOException {
		Socket s = null;
		int attempt = 1;
		while (true) {
			try {
				if (attempt <= attempts) {
					if (host.equals("localhost")) {
						s = new Socket(InetAddress.getLoopbackAddress(), port);
					} else {
						s = new Socket(InetAddress.getByName(host), port);
					}
				}
				break;
			} catch (UnknownHostException e) {
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				/*
				 * An unknown host fails at once; other connection errors are
				 * retried after a short pause, giving up once the given number
				 * of attempts has failed.
				 */
				if (attempt >= attempts) {
					throw e;
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
			attempt++;
		}
		return s;
	}

	public static byte[] receive(final int expectedBytes,
			final InputStream is) throws IOException {
		byte[] msg = null;
		msg = new byte[expectedBytes];
		int ttlReceived = 0;
		while (ttlReceived < expectedBytes) {
			int received = is.read(msg, ttlReceived, expectedBytes
					- ttlReceived);
			if (received == -1) {
				break;
			}
			ttlReceived += received;
		}
		if (ttlReceived != expectedBytes) {
			// Stream ended before the expected number of bytes arrived
			msg = null;
		}
		return msg;
	}

	public static int receiveAll(byte[] msg, InputStream is) throws IOException {

		return msg == null ? 0 : is.read(msg);
	}

}
