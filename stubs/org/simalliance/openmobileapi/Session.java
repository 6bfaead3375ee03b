/* Stand-in for the Open Mobile API's Session (device): opens channels to the stand-in card's applet. */
package org.simalliance.openmobileapi;

import java.io.IOException;

import secureelement.EcashApplet;

public class Session {
	private final EcashApplet card;

	Session(EcashApplet card) {
		this.card = card;
	}

	public byte[] getATR() {
		return card.atr();
	}

	public Channel openBasicChannel(byte[] aid) throws IOException {
		return open(aid);
	}

	public Channel openLogicalChannel(byte[] aid) throws IOException {
		return open(aid);
	}

	private Channel open(byte[] aid) throws IOException {
		byte[] rsp = null;
		if (aid != null) {
			byte[] select = new byte[aid.length + 6];
			select[1] = (byte) 0xA4;
			select[2] = 0x04;
			select[4] = (byte) aid.length;
			System.arraycopy(aid, 0, select, 5, aid.length);
			rsp = card.process(select);
			if (rsp[rsp.length - 2] != (byte) 0x90) {
				throw new java.util.NoSuchElementException("applet not found");
			}
		}
		return new Channel(this, card, rsp);
	}
}
