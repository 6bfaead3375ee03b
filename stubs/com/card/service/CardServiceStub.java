/*
 * Stand-in for the wallet vendor's card service binder (a separate wallet app, not in this tree):
 * the service keeps one default card; asInterface hands out the local service.
 */
package com.card.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class CardServiceStub extends Binder implements CardService {
	static final String DESCRIPTOR = "com.snowballtech.walletservice.ICardService";
	private String defaultAid;

	public CardServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static CardService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof CardService ? (CardService) local : null;
	}

	public IBinder asBinder() {
		return this;
	}

	public synchronized int isDefaultCard(String aid) {
		return aid != null && aid.equalsIgnoreCase(defaultAid) ? 1 : 0;
	}

	public synchronized int setDefaultCard(String aid) {
		defaultAid = aid;
		return 0;
	}

	public synchronized int getDefaultCard(String[] aids) {
		aids[0] = defaultAid;
		return 0;
	}
}
