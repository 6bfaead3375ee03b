package com.zenrimex.cloud;

import java.util.List;

/**
 * What a conference reports: its own state, its members, and the result of each request by the
 * cookie that the request returned.
 */
public interface JCConferenceCallback {
    void onConferenceJoin(boolean result, int reason);

    void onConferenceLeave(int reason);

    void onConferenceStateChange(int state, int oldState);

    void onConferenceParticipantJoin(JCConferenceParticipant participant);

    void onConferenceParticipantLeft(JCConferenceParticipant participant);

    void onConferenceParticipantUpdate(JCConferenceParticipant participant, JCConferenceParticipant.ChangedParam changedParam);

    void onConferenceCandidatesChanged(List<String> added, List<String> removed);

    void onLockResult(int cookie, boolean result, int reason);

    void onDelayResult(int cookie, boolean result, int reason);

    void onCommandReceivedResult(JCConferenceCommandInfo commandInfo);

    void onInviteResult(int cookie, boolean result, int reason);

    void onInviteReceived(JCConferenceInfo info, JCConferenceParticipant inviter, JCConferenceInviteInfo invite);

    void onImportCandidatesResult(int cookie, boolean result, int reason);

    void onChangeChairmanResult(int cookie, boolean result, int reason);

    void onUpdateParticipantExpandInfoResult(int cookie, boolean result, int reason);

    void onMessageReceive(String messageType, String content, String userId);

    void onQueryGoingConfResult(int cookie, boolean result, int reason, JCConferenceInfo info, List<JCConferenceParticipant> participants);

    void onInviteSipUserResult(int cookie, boolean result, int reason);

    void onReserveResult(int cookie, boolean result, int reason, JCConferenceReserveInfo info);

    void onCancelReserveResult(int cookie, boolean result, int reason);

    void onEditReserveResult(int cookie, boolean result, int reason);

    void onReserveConfStart(JCConferenceReserveInfo info);

    void onRefreshReservedConfResult(int cookie, boolean result, int reason, long lastUpdateTime,
                                     List<JCConferenceReserveInfo> addConfs, List<JCConferenceReserveInfo> updateConfs,
                                     List<String> removeConfs);

    void onQueryReservedConfResult(int cookie, boolean result, int reason, JCConferenceQueryConfResult resultData);

    void onQuerySingleConfResult(int cookie, boolean result, int reason, JCConferenceReserveInfo info);
}
