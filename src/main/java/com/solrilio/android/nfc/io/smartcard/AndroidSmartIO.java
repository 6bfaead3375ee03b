package com.solrilio.android.nfc.io.smartcard;

import com.zallerix.rfcepayment.util.io.smx.RFCSMXIO;

/** A smart-card channel of the phone (its secure elements, or a paired wearable's). */
public interface AndroidSmartIO extends RFCSMXIO {
}
