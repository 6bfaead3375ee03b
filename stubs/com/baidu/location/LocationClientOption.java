/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (closed, not
 * served): the settings of a LocationClient, under the short names the app calls.
 * w(boolean) = use GPS, u = coordinate type, g = address type, n = scan span (ms), v = disable
 * cache, a = POI count, w(float) = POI distance, q = POI extra info, o = priority.
 * The stand-in keeps them all; it reads only the GPS flag.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps = false;
	String coorType = null;
	String addrType = null;
	int scanSpan = 0;
	boolean disableCache = false;
	int poiNumber = 0;
	float poiDistance = 0f;
	boolean poiExtraInfo = false;
	int priority = 0;

	public void w(boolean openGps) {
		this.openGps = openGps;
	}

	public void u(String coorType) {
		this.coorType = coorType;
	}

	public void g(String addrType) {
		this.addrType = addrType;
	}

	public void n(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void v(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void a(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void w(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void q(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void o(int priority) {
		this.priority = priority;
	}
}
