package com.zenrimex.cloud;

/**
 * Login state of a JCClient.
 */
public interface JCClientCallback {
    void onLogin(boolean succ, int reason);

    void onLogout(int reason);

    void onClientStateChange(int state, int oldState);
}
