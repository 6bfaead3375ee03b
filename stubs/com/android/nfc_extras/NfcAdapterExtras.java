/*
 * Stand-in for com.android.nfc_extras.NfcAdapterExtras (a system library of the device's NFC
 * stack, not in the SDK): its embedded execution environment is the phone's secure element, the
 * stand-in card secureelement.EcashApplet.current() (none when no card is in).
 */
package com.android.nfc_extras;

import android.nfc.NfcAdapter;

import secureelement.EcashApplet;

public class NfcAdapterExtras {

	public static NfcAdapterExtras get(NfcAdapter adapter) {
		return new NfcAdapterExtras();
	}

	public NfcExecutionEnvironment getEmbeddedExecutionEnvironment() {
		EcashApplet card = EcashApplet.current();
		return card == null ? null : new NfcExecutionEnvironment(card);
	}
}
