/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (closed, not served): a
 * position. Only the members the app calls, under the short names it calls them by:
 * a() = latitude, y() = longitude.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Latitude in degrees. */
	public double a() {
		return latitude;
	}

	/** Longitude in degrees. */
	public double y() {
		return longitude;
	}
}
