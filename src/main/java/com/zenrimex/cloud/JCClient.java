package com.zenrimex.cloud;

import com.justalk.cloud.lemon.MtcUe;

import java.util.ArrayList;
import java.util.List;

/**
 * The client that the conference and push APIs run on: the engine's logged-in user. Its state is
 * 3 (logged in) while the engine has a user, else 1 (idle).
 */
public class JCClient {
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINED = 3;

    private final List<JCClientCallback> mCallbacks = new ArrayList<>();
    private final String mDisplayName;

    public JCClient(String displayName) {
        mDisplayName = displayName;
    }

    void addCallback(JCClientCallback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(JCClientCallback callback) {
        mCallbacks.remove(callback);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getUserId() {
        return MtcUe.Mtc_UeGetUid();
    }

    public int getState() {
        return getUserId().isEmpty() ? STATE_IDLE : STATE_LOGINED;
    }
}
