package com.solrilio.android.nfc.io.smartcard;

import android.content.Context;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * Channels to the phone's secure elements through the SIMalliance Open Mobile API service: the
 * service connects asynchronously, then the channel is opened on the named reader (the first with a
 * secure element when none is named) and the listener hears the ready IO.
 */
public class OmaBasicSmartIOFactory {

	/** An IO over one Open Mobile API channel; it answers nothing until the channel is open. */
	static class OmaSmartIO implements AndroidSmartIO, SEService.CallBack {
		private final byte[] aid;
		private final String reader;
		private final boolean logical;
		private final RFCSMXIOListener listener;
		private SEService service;
		private Channel channel;

		OmaSmartIO(Context context, byte[] aid, String reader, boolean logical, RFCSMXIOListener listener) {
			this.aid = aid;
			this.reader = reader;
			this.logical = logical;
			this.listener = listener;
			this.service = new SEService(context, this);
		}

		public void serviceConnected(SEService connected) {
			try {
				for (Reader r : connected.getReaders()) {
					if ((reader == null || reader.equalsIgnoreCase(r.getName())) && r.isSecureElementPresent()) {
						channel = logical ? r.openSession().openLogicalChannel(aid) : r.openSession().openBasicChannel(aid);
						if (listener != null) {
							listener.onConnected(this);
						}
						return;
					}
				}
				throw new IOException("no secure element" + (reader == null ? "" : " in " + reader));
			} catch (Exception e) {
				if (listener != null) {
					listener.exceptionCaught(e);
				}
			}
		}

		public byte[] exchange(byte[] apdu) throws IOException {
			if (channel == null) {
				throw new IOException("channel not open");
			}
			return channel.transmit(apdu);
		}

		public void close() {
			if (channel != null) {
				channel.close();
				channel = null;
			}
			if (service != null) {
				service.shutdown();
				service = null;
			}
		}
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, RFCSMXIOListener listener) {
		return new OmaSmartIO(context, null, null, false, listener);
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, String reader, RFCSMXIOListener listener) {
		return new OmaSmartIO(context, null, reader, false, listener);
	}

	public static AndroidSmartIO createBasicChannelIO(Context context, byte[] aid, RFCSMXIOListener listener) {
		return new OmaSmartIO(context, aid, null, false, listener);
	}
}
