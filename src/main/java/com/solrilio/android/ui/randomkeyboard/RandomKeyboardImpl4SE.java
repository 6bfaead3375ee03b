/*
 * Implements the keyboard interface without producing usable output: initSE returns false, the
 * no-argument launchPinPage returns ten null slots, and every other method returns null.
 */
package com.solrilio.android.ui.randomkeyboard;

import android.graphics.Bitmap;

import cmb.shield.InstallDex;

public class RandomKeyboardImpl4SE implements RandomKeyboard
{
    public RandomKeyboardImpl4SE()
    {
    	InstallDex.stub();
    }

    public boolean initSE()
    {
    	return false;
    }
	
	public Bitmap[] launchPinPage() {
		return new Bitmap[10];
	}

	public Bitmap[] launchPinPage(byte r0,byte r1,byte r2) {
		return null;
	}
	
	public byte[] retrieveInputData(byte[] keySequence) {
		return null;
	}

	public byte[] retrieveEncryptInputData(byte[] keySequence) {
		return null;
	}
}
