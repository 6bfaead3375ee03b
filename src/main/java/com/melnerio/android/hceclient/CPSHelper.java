/*
 * A process-wide singleton that hands out a started CPSClient. `getInstance` builds it once from
 * the application context. `getRunningCpClient` then obtains the client, either the existing
 * `CPSClientImpl.instance()` or a new one from `internalFactory`. It rejects a client that is not
 * initialized and starts one that is not READY. `close` only clears the singleton, so the next
 * `getInstance` builds a fresh helper. The retry timestamp is static and shared across helpers.
 */
package com.melnerio.android.hceclient;

import android.content.Context;

import com.melnerio.android.data.CPSError;
import com.melnerio.android.util.UPLog;

public class CPSHelper {
    private static final String logTag = "HCE";
    /**
     * Static, so its value survives `close()` and any new helper instance.
     */
    private static long lastRetryTimeStamp;
    /**
     * Volatile so double-checked locking in `getInstance` publishes a fully built helper.
     */
    private static volatile CPSHelper instance = null;
    private Context context;
    private CPSClient client;

    private CPSHelper(Context ctx) {
        this.context = ctx.getApplicationContext();
    }

    /**
     * Returns null when ctx is null and no helper exists yet. Once built, later ctx arguments are
     * ignored.
     */
    public static CPSHelper getInstance(Context ctx) {
        if ((ctx != null) && (instance == null)) {
            synchronized (CPSHelper.class) {
                if ((ctx != null) && (instance == null)) {
                    instance = new CPSHelper(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Prefers the already existing client and falls back to the factory only when none exists.
     * `getRunningCpClient` calls it under the same lock.
     */
    private void initClient() throws Exception {
        synchronized (this) {
            if (this.context == null) {
                throw new Exception("Context has not been saved yet.");
            }
            this.client = CPSClientImpl.instance();
            if (this.client == null) {
                this.client = CPSClientImpl.internalFactory(this.context);
            }
        }
    }

    public CPSClient getRunningCpClient() throws Exception {
        synchronized (this) {
            initClient();
            // An uninitialized client is dropped, so the next call fetches it again through
            // `initClient`.
            if (!this.client.isInitialized()) {
                UPLog.v("HCE", "getRunningCpClient() it has not been initialized yet. Closing it.");
                if (this.client != null) {
                    this.client = null;
                }
                throw new Exception("CP Client has not been initialized.");
            }
            CPSClient.ClientState cs = this.client.getState();
            // Any state other than READY triggers `start`. Every result other than ERROR_NONE
            // becomes an exception.
            if (cs != CPSClient.ClientState.READY) {
                CPSError err = this.client.start();
                if (err != CPSError.ERROR_NONE) {
                    UPLog.e("HCE", "getRunningCpClient() could not start the CP Client. error: " + err.toString());
                    throw new Exception("Could not start the CP Client.");
                }
            }
            return this.client;
        }
    }

    /**
     * Leaves `client` and the retry timestamp untouched.
     */
    public void close() {
        instance = null;
    }

    public long getLastRetryTimeStamp() {
        return lastRetryTimeStamp;
    }

    public void setLastRetryTimeStamp(long value) {
        lastRetryTimeStamp = value;
    }
}
