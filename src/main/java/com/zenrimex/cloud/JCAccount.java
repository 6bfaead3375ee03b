package com.zenrimex.cloud;

import java.util.List;

/**
 * Account API: the online status of other users.
 */
public abstract class JCAccount {
    static final String TAG = "JCAccount";

    private static JCAccount sAccount;

    public static JCAccount create(JCAccountCallback callback) {
        if (sAccount == null) {
            sAccount = new JCAccountImpl(callback);
        }
        return sAccount;
    }

    public static void destroy() {
        if (sAccount != null) {
            sAccount.destroyObj();
            sAccount = null;
        }
    }

    /** Asks for the status of each user; returns the cookie of the result. */
    public abstract int queryUserStatus(List<String> userIds);

    protected abstract void destroyObj();

    protected abstract void addCallback(JCAccountCallback callback);

    protected abstract void removeCallback(JCAccountCallback callback);
}
