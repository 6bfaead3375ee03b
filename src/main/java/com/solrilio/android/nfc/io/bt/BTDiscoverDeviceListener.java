package com.solrilio.android.nfc.io.bt;

import android.bluetooth.BluetoothDevice;

/** Hears each wearable that a Bluetooth LE scan finds. */
public interface BTDiscoverDeviceListener {
	void onDeviceFound(BluetoothDevice device, int rssi);
}
