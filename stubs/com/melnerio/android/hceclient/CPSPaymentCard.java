/* Stand-in for the UnionPay CPS engine's payment card (closed native SDK, not in this tree). */
package com.melnerio.android.hceclient;

public interface CPSPaymentCard {
	enum CardState {
		NOT_READY, READY
	}

	CardState getState();
}
