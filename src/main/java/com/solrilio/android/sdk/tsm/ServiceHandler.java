package com.solrilio.android.sdk.tsm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Tells the TSM2 service's listeners, on the main thread, what the binding and the callback said. */
class ServiceHandler extends Handler {
	static final int MSG_CONNECTED = 0;
	static final int MSG_ERROR = 1;
	static final int MSG_FINISHED = 2;

	private final SEITSM2ServiceImpl owner;

	ServiceHandler(SEITSM2ServiceImpl owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CONNECTED:
			if (owner.connectedListener != null) {
				owner.connectedListener.onServiceConnected(owner);
			}
			break;
		case MSG_ERROR:
			if (owner.connectedListener != null) {
				owner.connectedListener.exceptionCaught(owner.lastError);
			}
			if (owner.listener != null) {
				owner.listener.exceptionCaught(owner.lastError);
			}
			break;
		case MSG_FINISHED:
			if (owner.listener != null) {
				owner.listener.onFinished(msg.arg1 != 0);
			}
			break;
		default:
			break;
		}
	}
}
