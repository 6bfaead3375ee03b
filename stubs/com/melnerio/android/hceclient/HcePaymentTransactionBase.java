/* Stand-in for the UnionPay CPS engine's transaction object (closed native SDK): a native handle and its registry. */
package com.melnerio.android.hceclient;

public class HcePaymentTransactionBase {
	private long engineObjectRef;
	private HceEngineObjects engineObjects;

	public long getEngineObjectRef() {
		return engineObjectRef;
	}

	void setEngineObjectReference(long ref) {
		engineObjectRef = ref;
	}

	void setEngineObjects(HceEngineObjects objects) {
		engineObjects = objects;
	}
}
