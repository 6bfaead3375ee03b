package com.meltara.pboc.scard;

/** A reader of the card: sends one command APDU and gives the response with its status word. */
public abstract class Scard {

	/** The response (data and SW1 SW2), or null when the card could not be reached. */
	public abstract byte[] ExchangeApdu(byte[] command);

	/** Lets go of the card. */
	public abstract void close_card();
}
