/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (closed, not served):
 * the listener a LocationClient reports positions to.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
