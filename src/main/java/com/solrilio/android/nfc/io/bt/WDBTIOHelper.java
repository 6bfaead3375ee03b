/*
 * Keeps one process-wide helper that wraps the system Bluetooth adapter for binding a wearable and
 * for Bluetooth LE scanning. Each getInstance call points the shared preferences at the private
 * file and creates the singleton on first use. The bind methods write the device address and
 * vendor into that file, and the retrieve and isBind methods read them back. Scanning needs
 * registerScanListener before startDiscoverDevice so that the LE callback exists, and
 * stopDiscoverDevice stops the scan with that same callback.
 */
package com.solrilio.android.nfc.io.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cmb.shield.InstallDex;

public class WDBTIOHelper {
	static {
		InstallDex.stub();
	}

	static String TAG_LOG = "BTIOHelper";
	private static WDBTIOHelper helper = null;
	private static String ADDRESS_FILE = "addressFile";
	/**
	 * Static and reassigned on every getInstance call, so getInstance must run before any bind,
	 * unbind or read method.
	 */
	private static SharedPreferences addressSet = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
	private String deviceAdd="";
	private String deviceVendor="";

	/**
	 * Takes the adapter once, from the context passed to the first getInstance; later contexts do
	 * not replace it.
	 */
	private WDBTIOHelper(Context context) {
		Log.i(TAG_LOG, "Begin to BTIOHelper.");
		mBluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
	}

	public static WDBTIOHelper getInstance(Context context) {
		Log.i(TAG_LOG, "Begin to getInstance.");
		addressSet = context.getSharedPreferences(ADDRESS_FILE, Context.MODE_PRIVATE);
		if (helper == null) {
			helper = new WDBTIOHelper(context);
			Log.i(TAG_LOG, "Created btk io helper.");
		}
		return helper;
	}

	/**
	 * Also nulls this instance's adapter fields, so a reference kept afterwards only reaches the
	 * null-guarded paths: no device, no scan, and openBluetooth does nothing. The next getInstance
	 * builds a fresh helper.
	 */
	public void destroyBTIOHelper() {
		helper = null;
		mBluetoothAdapter = null;
		mBluetoothManager = null;
		mLeScanCallback = null;
	}

	public BluetoothDevice getDeviceByAddress(String address) {
		Log.d(TAG_LOG, "Buletooth address: " + address);
		// enable() only starts turning Bluetooth on, so the check below may still see the adapter
		// off and return null; a later call can then succeed.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			Log.d(TAG_LOG, "Bluetooth: " + mBluetoothAdapter);
			mBluetoothAdapter.enable();
		}
		if (mBluetoothAdapter == null
				|| !mBluetoothAdapter.isEnabled()) {
			return null;
		} else {
			return mBluetoothAdapter.getRemoteDevice(address);
		}
	}

	public void bindWearableDevice(String bTDeviceVendor,
			String bTDeviceMacAddress) {

		Log.d(TAG_LOG, "Begin to bind wearable device. ");
		SharedPreferences.Editor editor = addressSet.edit();
		editor.putString(deviceAdd, bTDeviceMacAddress);
		editor.putString(deviceVendor, bTDeviceVendor);
		editor.commit();
	}

	public void unbindWearableDevice() {
		Log.d(TAG_LOG, "Begin to unbind wearable device. ");
		SharedPreferences.Editor editor = addressSet.edit();
		// Clears every entry in the address file, not only the two binding keys.
		editor.clear();
		editor.commit();
	}

	public boolean isBindWearableDevice() {
		// Only the stored address decides the result; the vendor is read just for logging, so a
		// vendor stored with an empty address still counts as unbound.
		boolean isBinded = false;
		String address = addressSet.getString(deviceAdd,
				"");
		Log.d(TAG_LOG, "Setting device address: " + address);
		String vendor = addressSet.getString(
				deviceVendor, "");
		Log.d(TAG_LOG, "Setting device verdor: " + vendor);
		if (!"".equalsIgnoreCase(address)) {
			isBinded = true;
		}
		return isBinded;
	}

	public String retrievedAddByBindDevice() {
		String address = addressSet.getString(deviceAdd,
				"");
		Log.d(TAG_LOG, "Setting device address: " + address);
		return address;
	}
	public String retrievedVendorByBindDevice() {
		String retultVendor = addressSet.getString(deviceVendor,
				"");
		Log.d(TAG_LOG, "Setting device verdor: " + retultVendor);
		return retultVendor;
	}

	/***
	 * Bluetooth Scan
	 * 
	 * 
	 ***/
	/** Bluetooth Init */
	public void openBluetooth() {
		Log.d(TAG_LOG, "-----openBluetooth-----");
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	/** Register scan result listener. */
	public void registerScanListener(BTDiscoverDeviceListener disconverDeviceListener) {
		Log.d(TAG_LOG, "-----registerScanListener-----");
		// Replaces any earlier callback. stopDiscoverDevice stops the scan through this field, so
		// stop a running scan before registering a new listener.
		mLeScanCallback = new BTScanCallback(this,disconverDeviceListener);
	}

	/** Begin to discover Bluetooth device. */
	public boolean startDiscoverDevice() {
		boolean aa = false;
		Log.d(TAG_LOG, "-----startDiscoverDevice-----");
		// When the adapter is off, it is cycled through disable and enable. The scan starts only
		// if the next check already sees the adapter enabled; otherwise false is returned.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			Log.d(TAG_LOG, "Bluetooth: " + mBluetoothAdapter);
			mBluetoothAdapter.disable();
			mBluetoothAdapter.enable();
		} 
		if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())){
			Log.d(TAG_LOG, "startDiscoverDevice...");
			// Stops a running scan with the current callback before starting a new one.
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			aa = mBluetoothAdapter.startLeScan(mLeScanCallback);
			Log.d(TAG_LOG, "startDiscoverDevice, success: " + aa);
		}
		return aa;

	}

	/** Stop scan Bluetooth device */
	public void stopDiscoverDevice() {
		Log.d(TAG_LOG, "------stopDiscoverDevice-------");
		if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
}
