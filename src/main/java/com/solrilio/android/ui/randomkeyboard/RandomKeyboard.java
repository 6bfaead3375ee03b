package com.solrilio.android.ui.randomkeyboard;

import android.graphics.Bitmap;

/** A PIN pad whose digits are shown shuffled: its key images, and the digits behind the keys pressed. */
public interface RandomKeyboard {
	boolean initSE();

	Bitmap[] launchPinPage();

	Bitmap[] launchPinPage(byte r0, byte r1, byte r2);

	byte[] retrieveInputData(byte[] keySequence);

	byte[] retrieveEncryptInputData(byte[] keySequence);
}
