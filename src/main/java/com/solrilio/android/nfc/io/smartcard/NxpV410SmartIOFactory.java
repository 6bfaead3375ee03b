package com.solrilio.android.nfc.io.smartcard;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.android.nfc_extras.NfcAdapterExtras;
import com.android.nfc_extras.NfcExecutionEnvironment;

import java.io.IOException;

/**
 * Channels to the embedded secure element behind NXP's NFC controller (its service 4.1.2), through
 * the NFC execution environment: opened at once, the applet selected when an AID is given, and the
 * listener told. A retry opens the environment a second time when the first fails.
 */
public class NxpV410SmartIOFactory {

	/** An IO over the NFC execution environment. */
	static class NfceeSmartIO implements AndroidSmartIO {
		private final NfcExecutionEnvironment ee;

		NfceeSmartIO(Context context, byte[] aid, boolean retry) throws IOException {
			NfcExecutionEnvironment env = NfcAdapterExtras.get(NfcAdapter.getDefaultAdapter(context))
					.getEmbeddedExecutionEnvironment();
			if (env == null) {
				throw new IOException("no embedded secure element");
			}
			try {
				env.open();
			} catch (IOException e) {
				if (!retry) {
					throw e;
				}
				env.open();
			}
			ee = env;
			if (aid != null) {
				byte[] select = new byte[aid.length + 6];
				select[1] = (byte) 0xA4;
				select[2] = 0x04;
				select[4] = (byte) aid.length;
				System.arraycopy(aid, 0, select, 5, aid.length);
				byte[] rsp;
				try {
					rsp = ee.transceive(select);
				} catch (IOException e) {
					ee.close();
					throw e;
				}
				if (rsp == null || rsp.length < 2 || rsp[rsp.length - 2] != (byte) 0x90) {
					ee.close();
					throw new IOException("applet not selected");
				}
			}
		}

		public byte[] exchange(byte[] apdu) throws IOException {
			return ee.transceive(apdu);
		}

		public void close() {
			try {
				ee.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	static AndroidSmartIO open(Context context, byte[] aid, boolean retry, RFCSMXIOListener listener) throws IOException {
		try {
			AndroidSmartIO io = new NfceeSmartIO(context, aid, retry);
			if (listener != null) {
				listener.onConnected(io);
			}
			return io;
		} catch (IOException e) {
			if (listener != null) {
				listener.exceptionCaught(e);
			}
			throw e;
		}
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, RFCSMXIOListener listener, boolean isRetry)
			throws IOException {
		return open(context, null, isRetry, listener);
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, RFCSMXIOListener listener) throws IOException {
		return open(context, null, false, listener);
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, byte[] aid, RFCSMXIOListener listener)
			throws IOException {
		return open(context, aid, false, listener);
	}

	public static AndroidSmartIO createLogicalChannelIO(Context context, byte[] aid, RFCSMXIOListener listener)
			throws IOException {
		return open(context, aid, false, listener);
	}
}
