/* Stand-in for the UnionPay plugin SDK's device-information callback (closed SDK, not in this tree). */
package com.unionpay.mobile.device;

public interface UPDeviceInfoCallback {
	void onError(String message);
}
