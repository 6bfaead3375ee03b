/*
 * Holds the local view of one conference: settings filled from a JSON object by
 * updatePropertyWithJson, a participant list merged by user id, and pending operations tracked as
 * cookies. Fields are package-private, so other classes in the package write them directly.
 * Getters hand back the stored values as is, including the live participant list.
 * jsonToConferenceInfo builds an instance through the public constructor, which leaves mConfId at
 * 0.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcConf2Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JCConferenceInfo implements MtcConf2Constants {

    /**
     * 未录制
     */
    public static final int RECORD_STATE_NONE = 0;
    /**
     * 录制等待
     */
    public static final int RECORD_STATE_READY = 1;
    /**
     * 录制开始
     */
    public static final int RECORD_STATE_RUNNING = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceRecordState {
    }

    /**
     * 无CDN
     */
    public static final int CDN_STATE_NONE = 0;
    /**
     * CDN等待
     */
    public static final int CDN_STATE_READY = 1;
    /**
     * CDN开始
     */
    public static final int CDN_STATE_RUNNING = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceCdnState {
    }

    private int mConfId;
    String confNumber;
    String password;
    String title;
    String extra;
    String creator;
    JCConferenceParticipant mSelf;
    List<JCConferenceParticipant> mParticipants = new ArrayList<>();
    boolean video;
    boolean mUploadAudio;
    boolean mUploadVideo;
    /**
     * Defaults to true and is what getAudioOutput reports.
     */
    boolean mSubscribeAudio = true;
    boolean lock;
    boolean allMute;
    boolean canUnmuteYourself;
    long createTime;
    long startTime;
    long endTime;
    int keepDuration;
    int capacity;
    protected String mDeliveryUri;
    boolean deliveryExist;
    boolean msgJoinOk;
    boolean jsmsJoinOk;
    int maxSender;
    /**
     * Screen share ids start as empty strings rather than null.
     */
    String mScreenRenderId = "";
    String mScreenUserId = "";
    boolean mLocalRecordState = false;
    int mRecordState = RECORD_STATE_NONE;
    int mCdnState = CDN_STATE_NONE;
    String mRecordParam;
    String mCdnUri;
    /**
     * Defaults to empty, which makes getCustomProperty return null.
     */
    protected String userData = "";
    private List<JCConferenceCookie> mCookies = new ArrayList<>();

    public JCConferenceInfo() {
        InstallDex.stub();
    }

    protected JCConferenceInfo(int confId) {
        mConfId = confId;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public String getPassword() {
        return password;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }

    public String getCreator() {
        return creator;
    }

    public List<JCConferenceParticipant> getParticipants() {
        return mParticipants;
    }

    public JCConferenceParticipant getSelf() {
        return mSelf;
    }

    /**
     * Linear search returning the first match. TextUtils.equals treats two nulls as equal, so a
     * null userId matches a participant whose id is null.
     */
    public JCConferenceParticipant getParticipant(String userId) {
        for (JCConferenceParticipant p : mParticipants) {
            if (TextUtils.equals(p.getUserId(), userId)) {
                return p;
            }
        }

        return null;
    }

    public boolean getVideo() {
        return video;
    }

    public boolean getLock() {
        return lock;
    }

    public boolean getAllMute() {
        return allMute;
    }

    public boolean getCanUnmuteYourself() {
        return canUnmuteYourself;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getKeepDuration() {
        return keepDuration;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getMaxSender() {
        return maxSender;
    }

    public boolean getUploadAudio() {
        return mUploadAudio;
    }

    public boolean getUploadVideo() {
        return mUploadVideo;
    }

    public boolean getAudioOutput() {
        return mSubscribeAudio;
    }

    public String getScreenRenderId() {
        return mScreenRenderId;
    }

    public String getScreenUserId() {
        return mScreenUserId;
    }

    @JCConferenceRecordState
    public int getRecordState() {
        return mRecordState;
    }

    public boolean getLocalRecordingState() {
        return mLocalRecordState;
    }

    @JCConferenceCdnState
    public int getCdnState() {
        return mCdnState;
    }

    /**
     * Same first-match search as getParticipant, but keyed on the raw uri.
     */
    protected JCConferenceParticipant getParticipantWithUri(String uri) {
        for (JCConferenceParticipant p : mParticipants) {
            if (TextUtils.equals(p.uri, uri)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Returns null both when userData is empty and when it is not JSON object text; for example
     * "abc" gives null.
     */
    protected JSONObject getCustomProperty() {
        JSONObject json = null;

        if (userData.isEmpty())
            return json;
        try {
            json = new JSONObject(userData);
        } catch (JSONException e) {
            // 非JSON数据时返回null
        }

        return json;
    }

    /**
     * One lookup serving three modes. For example, with no cookie 5 stored, (5, true, false)
     * creates and stores it. A later (5, false, true) returns it and drops it, and (5, false,
     * false) after that returns null.
     */
    protected JCConferenceCookie handleCookie(int cookie, boolean create, boolean remove) {
        JCConferenceCookie _cookie = null;

        // 取得Cookie
        for (int i = 0; i < mCookies.size(); ++i) {
            if (mCookies.get(i).getCookie() == cookie) {
                _cookie = mCookies.get(i);
                break;
            }
        }

        // 处理Cookie
        if (_cookie != null) {
            if (remove) {
                mCookies.remove(_cookie);
            }
        } else if (create) {
            _cookie = new JCConferenceCookie(cookie);
            mCookies.add(_cookie);
        }

        return _cookie;
    }

    /**
     * Merges by userId: an existing entry keeps its object identity and is overwritten through
     * update, so a participant already in the list is never added twice.
     */
    protected void addOrUpdateParticipant(JCConferenceParticipant p) {
        if (p == null) {
            return;
        }
        JCConferenceParticipant tmpParticipant = getParticipant(p.userId);
        if (tmpParticipant != null) {
            tmpParticipant.update(p);
        } else {
            mParticipants.add(p);
        }
    }

    /**
     * Returns null for null or blank text. Otherwise it returns an instance even if parsing fails,
     * with the fields left at their defaults.
     */
    static JCConferenceInfo jsonToConferenceInfo(String conferenceJson) {
        if (conferenceJson == null || conferenceJson.trim().isEmpty()) {
            return null;
        }
        JCConferenceInfo info = new JCConferenceInfo();
        info.updatePropertyWithJson(conferenceJson);
        return info;
    }

    protected int getConfId() {
        return mConfId;
    }

    /**
     * Missing keys fall back to optString's "" and optInt's 0. maxsender is read as a string and
     * parsed only when the key exists, otherwise maxSender keeps its previous value.
     */
    protected void updatePropertyWithJson(String confInfoJson) {
        try {
            JSONObject root = new JSONObject(confInfoJson);
            confNumber = root.optString("confId");
            password = root.optString("password");
            title    = root.optString("title");
            extra = root.optString("confExpand");
            // The creator is stored as a user id converted from the createUserIdentity uri.
            creator  = MtcEngine.getInstance().userUriToUserId(root.optString("createUserIdentity"));
            video    = root.optInt("isConfOpenVideo") == 1;
            lock     = root.optInt("isConfLock") == 1;
            allMute  = root.optInt("isAllMute") == 1;
            createTime   = root.optLong("createTime");
            startTime   = root.optLong("startTime");
            endTime   = root.optLong("endTime");
            keepDuration = root.optInt("keepDuration");
            if (root.has("maxsender")) {
                maxSender = Integer.parseInt(root.getString("maxsender"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
