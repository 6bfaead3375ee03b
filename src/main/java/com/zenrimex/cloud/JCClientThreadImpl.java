package com.zenrimex.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's client thread: callbacks run on the main thread, in the order posted.
 */
class JCClientThreadImpl {
    private static final JCClientThreadImpl INSTANCE = new JCClientThreadImpl();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    static JCClientThreadImpl getInstance() {
        return INSTANCE;
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
