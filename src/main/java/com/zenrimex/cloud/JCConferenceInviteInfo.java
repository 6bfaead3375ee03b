/*
 * Carries an invitee's data; create fills only userId and expandInfo, leaving displayName null and
 * userIdType 0.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcConf2Constants;

/**
 * 邀请用户信息
 */

public class JCConferenceInviteInfo implements MtcConf2Constants {
    public String userId;
    public int userIdType;
    public String displayName;
    public String expandInfo;

    public JCConferenceInviteInfo() {
        InstallDex.stub();
    }

    public static JCConferenceInviteInfo create(String userId, String expandInfo) {
        JCConferenceInviteInfo inviteInfo = new JCConferenceInviteInfo();
        inviteInfo.userId = userId;
        inviteInfo.expandInfo = expandInfo;
        return inviteInfo;
    }
}
