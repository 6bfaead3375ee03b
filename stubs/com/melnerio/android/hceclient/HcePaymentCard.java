/*
 * Stand-in for the UnionPay CPS engine's card object (closed native SDK, not in this tree): a native
 * handle, its transactions, and READY once its card id is loaded; wipe forgets it all.
 */
package com.melnerio.android.hceclient;

import java.util.ArrayList;
import java.util.List;

public class HcePaymentCard implements CPSPaymentCard {
	private long engineObjectRef;
	private HceEngineObjects engineObjects;
	private String cardId;
	private final List<HcePaymentTransactionBase> transactions = new ArrayList<HcePaymentTransactionBase>();

	public long getEngineObjectRef() {
		return engineObjectRef;
	}

	void setEngineObjectReference(long ref) {
		engineObjectRef = ref;
	}

	void setEngineObjects(HceEngineObjects objects) {
		engineObjects = objects;
	}

	void loadCardId() {
		cardId = Long.toHexString(engineObjectRef);
	}

	public CardState getState() {
		return cardId == null ? CardState.NOT_READY : CardState.READY;
	}

	void buildTransactions() {
		transactions.clear();
	}

	void addTransaction(HcePaymentTransactionBase transaction) {
		transactions.add(transaction);
	}

	void wipe() {
		cardId = null;
		transactions.clear();
		engineObjectRef = 0L;
	}
}
