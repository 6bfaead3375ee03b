/*
 * Keeps the Java-side objects that mirror native engine objects. Payment cards are identified by
 * their native handle, and at most one pending transaction is tracked at a time. `addPaymentCard`
 * registers a card only once per handle, and `findPaymentCard` looks cards up by handle for the
 * other methods. Transactions reach a card in one of two ways: `createTransaction` attaches one
 * directly, or `beginTransaction` opens a pending one that `commitTransaction` later moves onto
 * its card. `getPendingTransaction` returns the open transaction only when the handle matches.
 */
package com.melnerio.android.hceclient;

import com.melnerio.android.util.UPLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class HceEngineObjects {
    private static final String logTag = "HCE";
    /**
     * Copy-on-write, so iterations over the list keep working while cards are added or removed
     * concurrently.
     */
    CopyOnWriteArrayList<HcePaymentCard> paymentCards;
    /**
     * Null until `beginTransaction`, and null again after a commit.
     */
    HcePaymentTransactionBase pendingTransaction = null;

    HceEngineObjects() {
        UPLog.d("HCE", "Istantiated!!!!");
        this.paymentCards = new CopyOnWriteArrayList<>();
    }

    /**
     * Handle 0 is rejected with null. An existing card for the handle is reused. A new card gets
     * its handle, back reference and card id before it becomes visible in the list. Transactions
     * are built on every call where the card is READY, for new and existing cards alike.
     */
    HcePaymentCard addPaymentCard(long nativeHandler) {
        HcePaymentCard cpsCard = null;
        if (nativeHandler == 0L) {
            UPLog.e("addPaymentCard nativeHandler is 0");
            return null;
        }
        cpsCard = findPaymentCard(nativeHandler);
        if (cpsCard == null) {
            cpsCard = new HcePaymentCard();
            cpsCard.setEngineObjectReference(nativeHandler);
            cpsCard.setEngineObjects(this);
            cpsCard.loadCardId();
            this.paymentCards.add(cpsCard);
        }
        CPSPaymentCard.CardState cs = cpsCard.getState();
        if (cs == CPSPaymentCard.CardState.READY) {
            cpsCard.buildTransactions();
        }
        return cpsCard;
    }

    /**
     * A read-only view over the current list. After `resetPaymentCards`, views returned earlier
     * still show the old list.
     */
    List<? extends CPSPaymentCard> getPaymentCards() {
        return Collections.unmodifiableList(this.paymentCards);
    }

    /**
     * Swaps in an empty list instead of clearing it. The removed cards are not wiped.
     */
    void resetPaymentCards() {
        this.paymentCards = new CopyOnWriteArrayList<>();
    }

    /**
     * An unknown handle counts as success and returns true. False is returned only when removal
     * from the list fails. A card is wiped after it is removed, and a failure while wiping is
     * logged but still returns true.
     */
    boolean deletePaymentCard(long nativeHandle) {
        HcePaymentCard cpsCard = findPaymentCard(nativeHandle);
        if (cpsCard == null) {
            UPLog.d("HCE", "not found payment card for deletion");
            return true;
        }
        try {
            if (!this.paymentCards.remove(cpsCard)) {
                UPLog.w("HCE", "deletePaymentCard error deleting payment card");
                return false;
            }
            cpsCard.wipe();
        } catch (Throwable exc) {
            UPLog.e("HCE", "deletePaymentCard:" + exc.getStackTrace());
        }
        return true;
    }

    /**
     * Linear scan that returns the first card whose engine reference equals the handle, or null.
     * It synchronizes on the class object, so the lock is shared by all instances.
     */
    public HcePaymentCard findPaymentCard(long nativeHandle) {
        Iterator<HcePaymentCard> iterator;
        synchronized (HceEngineObjects.class) {
            for (iterator = this.paymentCards.iterator(); iterator.hasNext(); ) {

                HcePaymentCard cpsCard = iterator.next();
                UPLog.d("HCE", "findPaymentCard check with handler:" + Long.toString(cpsCard.getEngineObjectRef()));
                if (cpsCard.getEngineObjectRef() == nativeHandle) return cpsCard;
            }
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException for an unknown card. The new transaction goes straight onto
     * the card and never becomes pending.
     */
    HcePaymentTransactionBase createTransaction(long cardNativeHandle, long transactionNativeHandle) {
        HcePaymentCard card = findPaymentCard(cardNativeHandle);
        if (card == null) {
            throw new IllegalArgumentException("Payment card not found");
        }
        HcePaymentTransactionBase ptb = new HcePaymentTransactionBase();
        ptb.setEngineObjectReference(transactionNativeHandle);
        ptb.setEngineObjects(this);
        card.addTransaction(ptb);

        return ptb;
    }

    /**
     * Handle 0 returns null and leaves any pending transaction as it is. A pending transaction
     * with a different handle has its reference reset to 0 before it is dropped. In every case a
     * new object replaces it, even when the handles match.
     */
    HcePaymentTransactionBase beginTransaction(long transactionNativeHandle) {
        if (transactionNativeHandle == 0L) return null;
        if ((this.pendingTransaction != null) && (this.pendingTransaction.getEngineObjectRef() != transactionNativeHandle)) {
            this.pendingTransaction.setEngineObjectReference(0L);
            this.pendingTransaction = null;
        }
        this.pendingTransaction = new HcePaymentTransactionBase();
        this.pendingTransaction.setEngineObjectReference(transactionNativeHandle);
        this.pendingTransaction.setEngineObjects(this);
        return this.pendingTransaction;
    }

    /**
     * Requires a pending transaction whose handle matches; with no pending transaction, a
     * NullPointerException results. If the card is missing, the exception leaves the transaction
     * pending. On success it moves onto the card and the pending slot is cleared.
     */
    HcePaymentTransactionBase commitTransaction(long cardNativeHandle, long transactionNativeHandle) {
        if (this.pendingTransaction.getEngineObjectRef() != transactionNativeHandle) {
            throw new IllegalArgumentException("Current transaction does not match");
        }

        HcePaymentCard card = findPaymentCard(cardNativeHandle);
        if (card == null) {
            throw new IllegalArgumentException("Payment card not found");
        }
        card.addTransaction(this.pendingTransaction);
        HcePaymentTransactionBase r = this.pendingTransaction;
        this.pendingTransaction = null;
        return r;
    }

    /**
     * Uses the same handle check as `commitTransaction` but leaves the transaction pending.
     */
    HcePaymentTransactionBase getPendingTransaction(long transactionNativeHandle) {
        if (this.pendingTransaction.getEngineObjectRef() != transactionNativeHandle) {
            throw new IllegalArgumentException("Current transaction does not match");
        }
        return this.pendingTransaction;
    }
}
