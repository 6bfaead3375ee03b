/* Stand-in for the UnionPay CPS engine's client (closed native SDK, not in this tree). */
package com.melnerio.android.hceclient;

import com.melnerio.android.data.CPSError;

public interface CPSClient {
	enum ClientState {
		STOPPED, READY
	}

	boolean isInitialized();

	ClientState getState();

	CPSError start();
}
