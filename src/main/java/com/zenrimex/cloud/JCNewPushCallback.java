package com.zenrimex.cloud;

/**
 * The result of each push token update, by the cookie that updateToken returned.
 */
public interface JCNewPushCallback {
    void onPushUpdateTokenResult(int cookie, boolean result, int reason);
}
