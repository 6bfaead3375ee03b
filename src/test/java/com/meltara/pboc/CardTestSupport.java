package com.meltara.pboc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import secureelement.EcashApplet;

/** Puts the stand-in card in the phone (the TSM service stand-in is in the app's manifest). */
public final class CardTestSupport {

	public static final String PAN = "6225880112345678";
	public static final byte[] KEY = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	private CardTestSupport() {
	}

	/** A card with the balance and limit (cents) in the SE. */
	public static EcashApplet phoneWithCard(long balance, long limit) {
		EcashApplet card = new EcashApplet(PAN, balance, limit, KEY);
		EcashApplet.insert(card);
		return card;
	}

	/** Runs the main thread's work (binds, callbacks and polls) for a few seconds of its clock. */
	public static void idle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
