/*
 * Holds one invitee for JCConference.importCandidates. userIdType left unset is 0, meaning
 * Id_TYPE_USERNAME, and each construction calls InstallDex.stub().
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

public class JCConferenceCandidate {
    // 账号
    public String userId;
    // 账号类型，默认是0（Id_TYPE_USERNAME），另见Id_TYPE_EMAIL
    public int userIdType;

    // 成员名称
    public String displayName;

    public JCConferenceCandidate() {
        InstallDex.stub();
    }
}
