package com.solrilio.android.nfc.io.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** Passes each device of an LE scan on to the helper's listener. */
class BTScanCallback implements BluetoothAdapter.LeScanCallback {

	private final WDBTIOHelper helper;
	private final BTDiscoverDeviceListener listener;

	BTScanCallback(WDBTIOHelper helper, BTDiscoverDeviceListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (listener != null) {
			listener.onDeviceFound(device, rssi);
		}
	}
}
