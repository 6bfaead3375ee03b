package com.solrilio.android.sdk.se;

import android.content.Context;

import com.solrilio.android.nfc.io.bt.WDBTIOFactory;
import com.solrilio.android.nfc.io.bt.WDBTIOHelper;
import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.wearable.WearableDevice;

import java.io.IOException;

/**
 * A connection to an applet of a paired wearable's secure element: the vendor's Bluetooth smart IO
 * (by the vendor recorded when the wearable was bound) to the device's address; once it is up the
 * applet is selected and the listener hears this connection, or the failure when the select is
 * refused.
 */
public class BTSEConnectionImpl implements SEConnection {

	private final byte[] aid;
	private final WearableDevice device;
	private final RHGServiceConnectedListener listener;
	private AndroidSmartIO io;
	private byte[] selectResponse;

	public BTSEConnectionImpl(Context context, byte[] aid, WearableDevice device, RHGServiceConnectedListener listener)
			throws RHGServiceException {
		if (device == null || device.getMacAddress() == null) {
			throw new RHGServiceException("no wearable device");
		}
		this.aid = aid;
		this.device = device;
		this.listener = listener;
		String vendor = WDBTIOHelper.getInstance(context).retrievedVendorByBindDevice();
		io = WDBTIOFactory.createBTSmartIO(context, vendor, device.getMacAddress(), new RFCSMXIOListener() {
			public void onConnected(AndroidSmartIO connected) {
				io = connected;
				opened();
			}

			public void exceptionCaught(Throwable exception) {
				if (BTSEConnectionImpl.this.listener != null) {
					BTSEConnectionImpl.this.listener.exceptionCaught(exception);
				}
			}
		});
		if (io == null) {
			throw new RHGServiceException("no Bluetooth smart IO for vendor " + vendor);
		}
	}

	private void opened() {
		try {
			if (aid != null) {
				byte[] select = new byte[aid.length + 6];
				select[1] = (byte) 0xA4;
				select[2] = 0x04;
				select[4] = (byte) aid.length;
				System.arraycopy(aid, 0, select, 5, aid.length);
				selectResponse = io.exchange(select);
				if (selectResponse == null || selectResponse.length < 2 || selectResponse[selectResponse.length - 2] != (byte) 0x90) {
					throw new IOException("applet not selected");
				}
			}
			if (listener != null) {
				listener.onServiceConnected(this);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.exceptionCaught(e);
			}
		}
	}

	public boolean isAvailable() {
		return io != null;
	}

	public byte[] exchange(byte[] cmdAPDU) {
		try {
			return io == null ? null : io.exchange(cmdAPDU);
		} catch (IOException e) {
			return null;
		}
	}

	public byte[] getUid() {
		return device.getMacAddress().getBytes();
	}

	public byte[] getSelectResponse() {
		return selectResponse;
	}

	public void shutdown() {
		if (io != null) {
			io.close();
			io = null;
		}
	}
}
