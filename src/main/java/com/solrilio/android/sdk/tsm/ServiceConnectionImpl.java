package com.solrilio.android.sdk.tsm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solrilio.android.tsm2.service.ISEITSM2Service;

/** Binding of the TSM2 service: keeps its interface, registers the callback and tells the handler. */
class ServiceConnectionImpl implements ServiceConnection {

	private final SEITSM2ServiceImpl owner;

	ServiceConnectionImpl(SEITSM2ServiceImpl owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		owner.service = ISEITSM2Service.Stub.asInterface(binder);
		try {
			owner.service.regCallback(owner.callback);
			owner.handler.sendEmptyMessage(ServiceHandler.MSG_CONNECTED);
		} catch (RemoteException e) {
			owner.lastError = e;
			owner.handler.sendEmptyMessage(ServiceHandler.MSG_ERROR);
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		owner.service = null;
	}
}
