/*
 * Represents one conference member, built either from a uri or from a JSON member array by
 * jsonToParticipants. role and state are bit fields from which type, audio, video and mute are
 * derived. update copies a fresh parse into an existing instance, and
 * getChangedParamWhenRoleOrStateChanged compares the bit-derived values of two snapshots. Equality
 * rests on userId alone.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcConf2Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议参与者
 */
public class JCConferenceParticipant implements MtcConf2Constants, Cloneable {

    String uri;
    String userId;
    String displayName;
    String expandInfo;
    String renderId;
    boolean isJoined;
    boolean isChairman;
    boolean isMute;
    boolean audio;
    boolean video;
    boolean isFocus; //True for focus while false for cancel focus.
    boolean isHandUp; //True for hand up while false for hand down.

    int role;
    int state;
    int pictureSize;
    /**
     * netStatus starts at 3 and volume at 0 until set elsewhere.
     */
    int netStatus = 3;
    int volume = 0;
    boolean msgNotifyJoined;
    boolean jsmsNotifyJoined;
    boolean isSubscribeAudio = true;

    JCConferenceParticipant() {
        InstallDex.stub();
    }

    /**
     * Uses the uri as the render id, matching what jsonToParticipants does.
     */
    protected JCConferenceParticipant(String uri) {
        this.uri = uri;
        userId = MtcEngine.getInstance().userUriToUserId(uri);
        renderId = uri;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExpandInfo() {
        return expandInfo;
    }

    public String getRenderId() {
        return renderId;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public boolean isChairman() {
        return isChairman;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public boolean isHandUp() {
        return isHandUp;
    }

    public boolean isSubscribeAudio() {
        return isSubscribeAudio;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Maps the raw volume to a 0-4 level through translateVolumeStatus.
     */
    public int getVolumeStatus() {
        return translateVolumeStatus(volume);
    }

    public int getType() {
        // 角色位 0x02 未置且 0x04 已置时为 1，否则为 0
        if ((role & 2) == 0 && (role & 4) > 0) {
            // Example: role 4 returns 1, while role 6 returns 0 because bit 0x02 is also set.
            return 1;
        }

        return 0;
    }

    public int getRole() {
        return role;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public int getNetStatus() {
        return netStatus;
    }

    /**
     * Two participants are equal when they have the same runtime class and the other's userId is
     * non-null and equal to this one's.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JCConferenceParticipant other = (JCConferenceParticipant) obj;
        if (other.getUserId() == null) {
            return false;
        } else if (other.userId.equals(userId)) {
            return true;
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (JCConferenceParticipant) super.clone();
    }

    /**
     * All flags start false; getChangedParamWhenRoleOrStateChanged fills only the first four.
     */
    public static class ChangedParam {
        public boolean isMuteChanged;
        public boolean isAudioChanged;
        public boolean isVideoChanged;
        public boolean typeChanged;
        public boolean expandInfoChanged;
        public boolean netStatusChanged;
        public boolean volumeStatusChanged;

        public ChangedParam() {
            InstallDex.stub();
        }
    }

    /**
     * In state, bit 0x08 means audio, 0x04 video and 0x02 mute.
     */
    private boolean hasAudio() {
        return (state & 8) > 0;
    }

    private boolean hasVideo() {
        return (state & 4) > 0;
    }

    private boolean isMuteState() {
        return (state & 2) > 0;
    }

    /**
     * Compares this snapshot with another by their state bits and role type. Example: state 8
     * against 12 sets only isVideoChanged. When the user-id guard fails, every flag stays false.
     */
    ChangedParam getChangedParamWhenRoleOrStateChanged(JCConferenceParticipant participant) {
        ChangedParam changedParam = new ChangedParam();
        if (userId.endsWith(participant.getUserId())) {
            changedParam.isMuteChanged = isMuteState() != participant.isMuteState();
            changedParam.isAudioChanged = hasAudio() != participant.hasAudio();
            changedParam.isVideoChanged = hasVideo() != participant.hasVideo();
            changedParam.typeChanged = getType() != participant.getType();
        }

        return changedParam;
    }

    /**
     * Copies the parsed fields, but leaves uri, userId, netStatus, volume, pictureSize, the two
     * notify-joined flags and isSubscribeAudio untouched.
     */
    void update(JCConferenceParticipant newParticipant) {
        displayName = newParticipant.displayName;
        expandInfo = newParticipant.expandInfo;
        renderId = newParticipant.renderId;
        isJoined = newParticipant.isJoined;
        isChairman = newParticipant.isChairman;
        isMute = newParticipant.isMute;
        role = newParticipant.role;
        state = newParticipant.state;
        audio = newParticipant.audio;
        video = newParticipant.video;
        isFocus = newParticipant.isFocus;
        isHandUp = newParticipant.isHandUp;
    }

    /**
     * Returns null for empty text or a parse error, and an empty list for "[]". audio and video
     * come from the state bits, not from separate JSON keys.
     */
    static List<JCConferenceParticipant> jsonToParticipants(String participantsJson) {
        if (TextUtils.isEmpty(participantsJson)) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(participantsJson);
            List<JCConferenceParticipant> participants = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject json = jsonArray.getJSONObject(i);
                JCConferenceParticipant participant = new JCConferenceParticipant();
                participant.uri = json.optString("userIdentity");
                participant.userId = MtcEngine.getInstance().userUriToUserId(participant.uri);
                participant.displayName = json.optString("memberName");
                participant.expandInfo = json.optString("memberExpand");
                participant.renderId = participant.uri;
                participant.isJoined = json.optInt("isJoined") == 1;
                participant.isChairman = json.optInt("isChairman") == 1;
                participant.isMute = json.optInt("isMemberMute") == 1;
                participant.isFocus = json.optInt("isFocus") == 1;
                participant.isHandUp = json.optInt("isHandsUp") == 1;
                participant.role = json.optInt("role");
                participant.state = json.optInt("state");
                participant.audio = participant.hasAudio();
                participant.video = participant.hasVideo();
                participants.add(participant);
            }
            return participants;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Buckets the volume as 0 to 0, 1 to 1, 2-30 to 2 and 31-60 to 3. Anything else, including
     * negatives, maps to 4; for example 45 gives 3 and 61 gives 4.
     */
    int translateVolumeStatus(int volume) {
        if (volume == 0) {
            return 0;
        } else if (volume == 1) {
            return 1;
        } else if (volume > 1 && volume <= 30) {
            return 2;
        } else if (volume > 30 && volume <= 60) {
            return 3;
        } else {
            return 4;
        }
    }
}
