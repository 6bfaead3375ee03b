package com.solrilio.android.sdk.wearable;

/** A wearable with a secure element: its Bluetooth address and name. */
public class WearableDevice {
	private String macAddress;
	private String name;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
