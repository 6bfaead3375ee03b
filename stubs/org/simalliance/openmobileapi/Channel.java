/* Stand-in for the Open Mobile API's Channel (device): passes APDUs to the stand-in card. */
package org.simalliance.openmobileapi;

import java.io.IOException;

import secureelement.EcashApplet;

public class Channel {
	private final Session session;
	private final EcashApplet card;
	private final byte[] selectResponse;
	private boolean closed;

	Channel(Session session, EcashApplet card, byte[] selectResponse) {
		this.session = session;
		this.card = card;
		this.selectResponse = selectResponse;
	}

	public byte[] transmit(byte[] command) throws IOException {
		if (closed) {
			throw new IllegalStateException("channel closed");
		}
		return card.process(command);
	}

	public byte[] getSelectResponse() {
		return selectResponse;
	}

	public Session getSession() {
		return session;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
