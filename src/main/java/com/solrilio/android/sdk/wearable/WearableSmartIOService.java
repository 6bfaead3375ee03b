package com.solrilio.android.sdk.wearable;

import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;

/** The smart-card channel of a paired wearable's secure element. */
public interface WearableSmartIOService extends AndroidSmartIO {
}
