package com.solrilio.android.sdk.tsm;

import com.solrilio.android.tsm2.service.ITSM2Callback;

/** The TSM2 service's callback, passed on to the owner's handler. */
class TSMCallbackImpl extends ITSM2Callback.Stub {

	private final SEITSM2ServiceImpl owner;

	TSMCallbackImpl(SEITSM2ServiceImpl owner) {
		this.owner = owner;
	}

	public void onServiceConnected() {
	}

	public void onFinished(boolean success) {
		owner.handler.obtainMessage(ServiceHandler.MSG_FINISHED, success ? 1 : 0, 0).sendToTarget();
	}

	public void exceptionCaught(String message) {
		owner.lastError = new Exception(message);
		owner.handler.sendEmptyMessage(ServiceHandler.MSG_ERROR);
	}
}
