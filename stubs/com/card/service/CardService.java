/*
 * Stand-in for the wallet vendor's card service interface (com.card.service, an AIDL of a separate
 * wallet app, not in this tree): which card (AID) is the default for contactless payment.
 */
package com.card.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface CardService extends IInterface {
	/** 1 when the card is the default, 0 when not. */
	int isDefaultCard(String aid) throws RemoteException;

	/** 0 when the card became the default. */
	int setDefaultCard(String aid) throws RemoteException;

	/** Puts the default card's AID in aids[0] (null when none); 0 on success. */
	int getDefaultCard(String[] aids) throws RemoteException;
}
