package com.solrilio.android.sdk.wallet;

/** The wallet's manager of the payment cards on a secure element. */
public interface PayCardManager {
}
