/*
 * Wraps one multi-party conference session around the MtcEngine singleton. Each public call checks
 * the local state and, for chairman actions, the local member's chairman flag; it then fills a
 * JCParam request, sends it, and returns either success or the request's cookie. Outcomes come
 * back later through onNotify, which matches them to the current conference by confId or to an
 * earlier request by cookie, updates mConferenceInfo and then calls every registered
 * JCConferenceCallback. mState goes from 0 to 1 when start or join is accepted, and to 2 only
 * after both join-ok notifications (types 47 and 1) have arrived; any return to 0 drops the
 * conference info, the message cache and local media. In proxy mode there is no client or media
 * device, and MtcConf2 notifications received through dealNotify are handed back to the engine.
 */
package com.zenrimex.cloud;

import android.os.Handler;
import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcConf2Constants;
import com.justalk.cloud.lemon.MtcConfDb;
import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUser;
import com.justalk.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to three sources at once: client login and logout events, media-device camera events and
 * engine notifications. Every outcome is passed on to mCallbacks synchronously, on the thread that
 * delivered the event.
 */
class JCConferenceImpl extends JCConference
        implements JCClientCallback, JCMediaDeviceCallback, MtcEngine.MtcNotifyListener, MtcConf2Constants {

    /**
     * Keys of the small JSON object that sendMessage puts into a message's type field and
     * dealConfMessageReceived reads back, so the caller's message type and the sender's user id
     * travel with the content.
     */
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";

    /**
     * Both stay null in proxy mode and are cleared by destroyObj, which is why start, join,
     * doWhenJoin, doWhenIdle, enableScreenShare and currentSelfUserId test mProxyMode or null
     * before using them.
     */
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;

    /**
     * Listeners that each notify helper walks with a for-each loop. A callback must not add or
     * remove entries while it is being called, since the ArrayList iterator would then throw
     * ConcurrentModificationException.
     */
    private List<JCConferenceCallback> mCallbacks = new ArrayList<>();

    /**
     * The single active conference. It is created from the confId returned by start or join and
     * set to null by doWhenIdle; notifications carrying any other confId are dropped through
     * hasConfInfo.
     */
    private JCConferenceInfo mConferenceInfo;
    /**
     * Session state as the code uses it: 0 before any join or after leaving (doWhenIdle runs on
     * entry), 1 once a start or join request has been accepted, and 2 once both join-ok
     * notifications have arrived (doWhenJoin runs on entry). Most operations require 2; start and
     * join require 0.
     */
    private int mState;
    /**
     * Counts terminate retries. A first terminate failure with reason 2500 schedules one more
     * stop() after 1000 ms, and a second one falls back to leave(); doWhenIdle resets the count to
     * 0.
     */
    private int mStopRetryCount = 0;//结束会议失败时的重试次数
    /**
     * Set only by the callback-only constructor and mirrored into the engine's own flag.
     */
    private boolean mProxyMode = false;
    /**
     * Decides only whether volume-status changes from notification type 19 reach callbacks;
     * volumes are stored on participants either way.
     */
    private boolean mParticipantVolumeNotifyEnable = false;
    /**
     * Message notifications (type 26) that arrive in state 1 wait here. dealConfJoinOk replays
     * them in arrival order once the state reaches 2, and doWhenIdle empties the list.
     */
    private List<JCNotify> mMessageCache = new ArrayList<>();

    /**
     * Every argument is required: a null one throws RuntimeException before anything is
     * registered, so a failed construction leaves no listener behind. The given callback becomes
     * the first entry of mCallbacks.
     */
    JCConferenceImpl(JCClient client, JCMediaDevice mediaDevice, JCConferenceCallback callback) {
        InstallDex.stub();
        if (client == null) {
            throw new RuntimeException("JCConference client cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCConference mediaDevice cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCConference callback cannot be null!");
        }
        mCallbacks.add(callback);
        mClient = client;
        mMediaDevice = mediaDevice;

        // From here on this object receives logout, camera and engine notifications until
        // destroyObj unregisters it.
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    //代理模式
    JCConferenceImpl(JCConferenceCallback callback) {
        // Without a client or media device, the user identity comes from the engine (see
        // currentSelfUserId) and local media handling is skipped throughout.
        if (callback == null) {
            throw new RuntimeException("JCConference callback cannot be null!");
        }
        mProxyMode = true;
        mCallbacks.add(callback);
        // The engine-wide flag is set as well, so proxy mode affects the shared MtcEngine
        // singleton and not just this object.
        MtcEngine.getInstance().mProxyMode = true;
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        // Callbacks are cleared first, so events delivered during teardown reach no listener.
        // Proxy instances never registered with a client or device, hence the guard before
        // removing them.
        mCallbacks.clear();
        if (!mProxyMode) {
            mClient.removeCallback(this);
            mMediaDevice.removeCallback(this);
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaDevice = null;
        mClient = null;
    }

    @Override
    public void dealNotify(String notificationName, int parameter, String message) {
        // In proxy mode, MtcConf2 notifications come in through this listener and are passed back
        // to the engine. Outside proxy mode they fall through to the logout check, whose names
        // never match them.
        if (mProxyMode && notificationName.startsWith("MtcConf2")) {
            MtcEngine.getInstance().dealNotify(notificationName, parameter, message);
        } else if (notificationName.equals("MtcCliServerDidLogoutNotification") || notificationName.equals("MtcCliServerLogoutedNotification")) {
            if (mState != 0) {
                setState(0);
                notifyLeave(1);
            }
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public JCConferenceInfo getConferenceInfo() {
        return mConferenceInfo;
    }

    @Override
    public int queryGoingConf(String confIdOrGroupId) {
        JCParam.Conf2QueryGoing queryGoing = new JCParam.Conf2QueryGoing();
        // A "groupId:" prefix selects a group query: substring(8) strips the 8-character prefix,
        // so "groupId:g42" queries group "g42". Any other string is sent whole as a conference
        // number. The call works in any state.
        if (confIdOrGroupId.startsWith("groupId:")) {
            String groupId = confIdOrGroupId.substring(8);
            queryGoing.type = 1;
            queryGoing.groupId = groupId;//传过来会话组ID
        } else {
            queryGoing.type = 0;
            queryGoing.confNumber = confIdOrGroupId; //传过来会议号
        }
        JCResult result = MtcEngine.getInstance().conf2QueryGoing(queryGoing);
        int cookie = -1;
        if (result.succ) {
            cookie = result.cookie;
            JCLog.info(TAG, "查询进行中会议 操作号:%d", result.cookie);
        } else {
            JCLog.error(TAG, "查询进行中会议失败");
            notifyQueryGoingResult(result.cookie, false, 4, null, null);
        }
        return cookie;
    }

    @Override
    public boolean start(String confNumber, boolean video, Map<String, String> config) {
        // start creates a conference (join type 0). Only one conference can exist at a time, so
        // any non-idle state reports onConferenceJoin(false, 5) and refuses.
        if (mState != 0) {
            JCLog.info(TAG, "已有会议加入");
            notifyJoin(false, 5);
            return false;
        }
        String displayName = "";
        JCParam.Conf2Join conf2Join = new JCParam.Conf2Join();
        conf2Join.type = 0;
        conf2Join.confNumber = confNumber;
        conf2Join.video = video;
        // The display name falls back to the user id when the client has none. In proxy mode
        // mClient is null and no name is set.
        if (mClient != null) {
            displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
            conf2Join.displayName = displayName;
        }
        conf2Join.setConfig(config);
        JCResult result = MtcEngine.getInstance().conf2Join(conf2Join);
        if (!result.succ) {
            JCLog.info(TAG, "start 调用失败");
            notifyJoin(false, 4);
            return false;
        }

        // The engine returns the new confId in longValue. The cast narrows it to the int that
        // hasConfInfo and the join-ok checks compare against.
        final int confId = (int) result.longValue;
        mConferenceInfo = new JCConferenceInfo(confId);
        // Media and stream settings are read back from the request object after setConfig and the
        // engine call. mCdnUri and mRecordParam later decide whether dealDeliveryJoin makes CDN
        // push and recording available.
        mConferenceInfo.mUploadAudio = conf2Join.localAudio;
        mConferenceInfo.mUploadVideo = conf2Join.localVideo;
        mConferenceInfo.mCdnUri = conf2Join.cdnUri;
        mConferenceInfo.mRecordParam = conf2Join.recordParam;
        // State 1 only means the request was accepted. State 2 and onConferenceJoin(true, 0)
        // follow from dealConfJoinOk once both join-ok halves arrive.
        setState(1);

        JCLog.info(TAG, "start confId " + confId);

        return true;
    }

    @Override
    public boolean stop() {
        // Allowed in state 1 or 2. A true return only means the request was sent: the state drops
        // to 0 when leave notification type 3 arrives, and a terminate failure (type 39) may call
        // this method again through a Handler.
        if (mState != 2 && mState != 1) {
            JCLog.info(TAG, "stop 未在会议中");
        } else {
            JCParam.Conf2Leave conf2Leave = new JCParam.Conf2Leave();
            // mConferenceInfo is set whenever the state is 1 or 2, because start and join create
            // it before setState(1) and only doWhenIdle clears it.
            conf2Leave.confId = mConferenceInfo.getConfId();
            //会议结束
            conf2Leave.type = 1;
            JCResult result = MtcEngine.getInstance().conf2Leave(conf2Leave);
            if (result.succ) {
                JCLog.info(TAG, "stop");
                return true;
            } else {
                JCLog.info(TAG, "stop 调用失败");
            }
        }
        return false;
    }

    @Override
    public boolean join(String confNumber, boolean video, Map<String, String> config) {
        // join enters an existing conference (join type 1), with the same single-conference guard
        // and display-name fallback as start.
        if (mState != 0) {
            JCLog.info(TAG, "已有会议加入");
            notifyJoin(false, 5);
            return false;
        }
        String displayName = "";
        JCParam.Conf2Join conf2Join = new JCParam.Conf2Join();
        conf2Join.type = 1;
        conf2Join.confNumber = confNumber;
        conf2Join.video = video;
        if (mClient != null) {
            displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
            conf2Join.displayName = displayName;
        }
        conf2Join.setConfig(config);
        JCResult result = MtcEngine.getInstance().conf2Join(conf2Join);
        if (!result.succ) {
            JCLog.info(TAG, "join 调用失败");
            notifyJoin(false, 4);
            return false;
        }

        final int confId = (int) result.longValue;
        mConferenceInfo = new JCConferenceInfo(confId);
        // Unlike start, this path does not copy mCdnUri or mRecordParam from the request.
        mConferenceInfo.mUploadAudio = conf2Join.localAudio;
        mConferenceInfo.mUploadVideo = conf2Join.localVideo;
        setState(1);

        JCLog.info(TAG, "join confId " + confId);

        return true;
    }

    @Override
    public boolean leave() {
        // leave sends leave type 0 and, like stop, returns before the leave notification arrives.
        // It is also the fallback when a stop retry fails a second time.
        if (mState != 2 && mState != 1) {
            JCLog.info(TAG, "leave 未在会议中");
        } else {
            JCParam.Conf2Leave conf2Leave = new JCParam.Conf2Leave();
            conf2Leave.confId = mConferenceInfo.getConfId();
            conf2Leave.type = 0;
            JCResult result = MtcEngine.getInstance().conf2Leave(conf2Leave);
            if (result.succ) {
                JCLog.info(TAG, "leave");
                return true;
            } else {
                JCLog.info(TAG, "leave 调用失败");
            }
        }
        return false;
    }

    @Override
    public boolean leave2() {
        // Same guard and flow as leave, but with leave type 2.
        if (mState != 2 && mState != 1) {
            JCLog.info(TAG, "leave2 未在会议中");
        } else {
            JCParam.Conf2Leave conf2Leave = new JCParam.Conf2Leave();
            conf2Leave.confId = mConferenceInfo.getConfId();
            conf2Leave.type = 2;
            JCResult result = MtcEngine.getInstance().conf2Leave(conf2Leave);
            if (result.succ) {
                JCLog.info(TAG, "leave2");
                return true;
            } else {
                JCLog.info(TAG, "leave2 调用失败");
            }
        }
        return false;
    }

    @Override
    public boolean lock() {
        // Toggles the lock: the request asks for the opposite of the current lock flag, and that
        // flag itself changes only when a lock command (type 1) arrives in onNotify. Results come
        // back as notifications 12/13 or 33/34, all reported through onLockResult with reason 0.
        if (mState == 2) {
            if (mConferenceInfo.mSelf.isChairman()) {
                JCParam.Conf2Lock conf2Lock = new JCParam.Conf2Lock();
                conf2Lock.lock = !mConferenceInfo.lock;
                conf2Lock.confId = mConferenceInfo.getConfId();
                JCResult result = MtcEngine.getInstance().conf2Lock(conf2Lock);
                if (result.succ) {
                    // The flag is read before it changes, so lock being true here means an unlock
                    // was requested.
                    if (mConferenceInfo.lock) {
                        JCLog.info(TAG, "unlock");
                    } else {
                        JCLog.info(TAG, "lock");
                    }
                    return true;
                } else {
                    JCLog.info(TAG, "lock 调用失败");
                }
            } else {
                JCLog.info(TAG, "lock 非管理员无法锁定");
            }
        } else {
            JCLog.info(TAG, "lock 未在会议中");
        }
        return false;
    }

    @Override
    public int changeChairman(JCConferenceParticipant participant) {
        // Returns -1 unless the caller is joined and permitted; otherwise it returns the request
        // cookie, answered later by notifications 22/23 through onChangeChairmanResult.
        if (mState != 2) {
            return -1;
        }
        //判断主席的权限
        boolean isChairman = mConferenceInfo.mSelf.isChairman();
        // A non-chairman passes only when they created the conference and name themselves. So a
        // creator who is not chairman may make themselves chairman, and anyone else gets -1.
        if (!isChairman) {
            if (mConferenceInfo.mSelf.getUserId().equals(mConferenceInfo.getCreator()) && mConferenceInfo.mSelf.getUserId().equals(participant.getUserId())) {
                isChairman = true;
            }
        }

        if (!isChairman) {
            return -1;
        }

        int cookie = -1;
        JCParam.Conf2ChangeChairman changeChairman = new JCParam.Conf2ChangeChairman();
        changeChairman.confId = mConferenceInfo.getConfId();
        // The given participant's uri is sent as is, without looking it up in mConferenceInfo.
        changeChairman.userUri = participant.uri;
        JCResult result = MtcEngine.getInstance().conf2ChangeChairman(changeChairman);
        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "changeChairman ret = %d", cookie);
        return cookie;
    }

    @Override
    public boolean kick(List<JCConferenceParticipant> participants) {
        // Kicking requires state 2 and the chairman flag on the local member.
        if (mState == 2) {
            if (mConferenceInfo.mSelf.isChairman()) {
                JCParam.Conf2UserDeal conf2UserDeal = new JCParam.Conf2UserDeal();
                conf2UserDeal.type = 1;
                conf2UserDeal.confId = mConferenceInfo.getConfId();
                // Each entry is looked up by user id so that the stored member's uri is used.
                // Unknown ids are logged and skipped rather than failing the whole call.
                for (JCConferenceParticipant participant : participants) {
                    JCConferenceParticipant mtcParticipant = mConferenceInfo.getParticipant(participant.getUserId());
                    if (mtcParticipant == null) {
                        JCLog.info(TAG, "kick 无该成员");
                        continue;
                    }
                    JCLog.info(TAG, "kick uri:%s", mtcParticipant.uri);
                    conf2UserDeal.uris.add(mtcParticipant.uri);
                }
                JCResult result = MtcEngine.getInstance().conf2UserDeal(conf2UserDeal);
                if (result.succ) {
                    JCLog.info(TAG, "kick");
                    return true;
                } else {
                    JCLog.info(TAG, "kick 调用失败");
                }
            } else {
                JCLog.info(TAG, "kick 非管理员无法调用");
            }
        } else {
            JCLog.info(TAG, "kick 未在会议中");
        }
        return false;
    }

    @Override
    public boolean mute(boolean mute, JCConferenceParticipant participant) {
        if (mState != 2) {
            JCLog.info(TAG, "mute 未在会议中");
            return false;
        }
        // Checked in order: joined, chairman, and the participant present in the member list as
        // compared by equals.
        if (!mConferenceInfo.mSelf.isChairman) {
            JCLog.info(TAG, "mute 为非管理无法静音");
            return false;
        }
        if (!mConferenceInfo.getParticipants().contains(participant)) {
            JCLog.info(TAG, "mute 无该成员");
            return false;
        }

        JCParam.Conf2UserDeal conf2UserDeal = new JCParam.Conf2UserDeal();
        conf2UserDeal.type = 2;
        conf2UserDeal.confId = mConferenceInfo.getConfId();
        conf2UserDeal.uris.add(participant.uri);
        conf2UserDeal.mute = mute;

        JCResult result = MtcEngine.getInstance().conf2UserDeal(conf2UserDeal);
        if (result.succ) {
            JCLog.info(TAG, "mute");
            // The cookie record remembers the operation (2 for mute, 3 for unmute) and the
            // target's user id. If a failure notification (type 41) arrives later, onNotify can
            // then tell callbacks which member's mute failed, together with that member's current,
            // unchanged isMute.
            JCConferenceCookie cookieObj = mConferenceInfo.handleCookie(result.cookie, true, false);
            cookieObj.type = !mute ? 3 : 2;
            cookieObj.userIds.add(participant.userId);
            return true;
        }

        JCLog.info(TAG, "mute 调用失败");
        return false;
    }

    @Override
    public boolean muteAll(boolean mute) {
        if (mState != 2) {
            JCLog.info(TAG, "allMute 未在会议中");
            return false;
        }
        if (!mConferenceInfo.mSelf.isChairman) {
            JCLog.info(TAG, "allMute 为非管理无法静音");
            return false;
        }

        JCParam.Conf2UserDeal conf2UserDeal = new JCParam.Conf2UserDeal();
        conf2UserDeal.type = 3;
        conf2UserDeal.confId = mConferenceInfo.getConfId();
        conf2UserDeal.mute = mute;

        JCResult result = MtcEngine.getInstance().conf2UserDeal(conf2UserDeal);
        if (result.succ) {
            JCLog.info(TAG, "allMute");
            // All-mute cookies are typed 0 for mute and 1 for unmute. A type 41 failure for them
            // reports command type 3 carrying the conference's current allMute.
            JCConferenceCookie cookieObj = mConferenceInfo.handleCookie(result.cookie, true, false);
            cookieObj.type = !mute ? 1 : 0;
            return true;
        }

        JCLog.info(TAG, "allMute 调用失败");
        return false;
    }

    @Override
    public int delay(int time) {
        // Chairman only. Returns the cookie that notifications 14/15 report through onDelayResult,
        // or -1.
        if (mState == 2) {
            if (mConferenceInfo.mSelf.isChairman()) {
                JCParam.Conf2Delay conf2Delay = new JCParam.Conf2Delay();
                conf2Delay.confId = mConferenceInfo.getConfId();
                conf2Delay.time = time;
                JCResult result = MtcEngine.getInstance().conf2Delay(conf2Delay);
                if (result.succ) {
                    JCLog.info(TAG, "delay");
                    return result.cookie;
                } else {
                    JCLog.info(TAG, "delay 调用失败");
                }
            } else {
                JCLog.info(TAG, "delay 非管理员无法延长会议");
            }
        } else {
            JCLog.info(TAG, "delay 未在会议中");
        }
        return -1;
    }

    @Override
    public int updateParticipantExpandInfo(String expandInfo) {
        // Sets only the caller's own extra info, keyed by its own uri, with no chairman check.
        // Success returns the cookie that notifications 24/25 answer.
        if (mState == 2) {
            JCParam.Conf2UpdateMemberExtra conf2UpdateMemberExtra = new JCParam.Conf2UpdateMemberExtra();
            conf2UpdateMemberExtra.confId = mConferenceInfo.getConfId();
            conf2UpdateMemberExtra.extra.put(mConferenceInfo.getSelf().uri, expandInfo);
            JCResult result = MtcEngine.getInstance().conf2SetMemberExtra(conf2UpdateMemberExtra);
            if (result.succ) {
                JCLog.info(TAG, "updateConfExtra");
                return result.cookie;
            } else {
                JCLog.info(TAG, "updateConfExtra 调用失败");
            }
        }
        return -1;
    }

    @Override
    public boolean focusParticipant(List<String> userIds) {
        if (mState != 2) {
            return false;
        }
        if (!mConferenceInfo.mSelf.isChairman()) {
            return false;
        }
        JCParam.Conf2SetMemberProperty conf2SetMemberProperty = new JCParam.Conf2SetMemberProperty();
        conf2SetMemberProperty.type = 2;
        conf2SetMemberProperty.confId = mConferenceInfo.getConfId();
        // A non-null list turns focus on for the listed members that exist; unknown ids are
        // skipped, and an empty list sends an empty request. null turns focus off for every member
        // currently marked as focused. This class changes isFocus only in the type 11 command
        // handler.
        if (userIds != null) {
            conf2SetMemberProperty.enable = true;
            for (String userId : userIds) {
                JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                if (participant != null) {
                    conf2SetMemberProperty.userUriList.add(participant.uri);
                }
            }
        } else {
            conf2SetMemberProperty.enable = false;
            List<JCConferenceParticipant> participants = mConferenceInfo.getParticipants();
            for (JCConferenceParticipant participant : participants) {
                if (participant.isFocus()) {
                    conf2SetMemberProperty.userUriList.add(participant.uri);
                }
            }
        }
        JCResult result = MtcEngine.getInstance().conf2SetMemberProperty(conf2SetMemberProperty);
        return result.succ;
    }

    @Override
    public boolean handUpParticipant(List<String> userIds, boolean handUp) {
        if (mState != 2) {
            return false;
        }
        // Any member may raise or lower hands for the listed ids; there is no chairman check.
        // userIds must not be null because it is iterated directly, and unknown ids are skipped.
        JCParam.Conf2SetMemberProperty conf2SetMemberProperty = new JCParam.Conf2SetMemberProperty();
        conf2SetMemberProperty.type = 3;
        conf2SetMemberProperty.confId = mConferenceInfo.getConfId();
        conf2SetMemberProperty.enable = handUp;
        for (String userId : userIds) {
            JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
            if (participant != null) {
                conf2SetMemberProperty.userUriList.add(participant.uri);
            }
        }
        JCResult result = MtcEngine.getInstance().conf2SetMemberProperty(conf2SetMemberProperty);
        return result.succ;
    }

    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        // Media request type 0 switches upload of local audio. On success, the conference flag and
        // the self participant's audio flag are both updated to the new value.
        if (mState == 2) {
            if (mConferenceInfo.mSelf != null) {
                JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
                conf2Media.type = 0;
                conf2Media.confId = mConferenceInfo.getConfId();
                conf2Media.on = enable;
                JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
                if (result.succ) {
                    mConferenceInfo.mUploadAudio = enable;
                    mConferenceInfo.mSelf.audio = enable;
                    JCLog.info(TAG, "enableLocalAudioStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalAudioStream 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableLocalAudioStream 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableLocalAudioStream 未在会议中");
        }
        return false;
    }

    @Override
    public boolean enableUploadVideoStream(boolean enable) {
        // Same as the audio version but with media type 1, updating the video flags.
        if (mState == 2) {
            if (mConferenceInfo.mSelf != null) {
                JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
                conf2Media.type = 1;
                conf2Media.confId = mConferenceInfo.getConfId();
                conf2Media.on = enable;
                JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
                if (result.succ) {
                    mConferenceInfo.mUploadVideo = enable;
                    mConferenceInfo.mSelf.video = enable;
                    JCLog.info(TAG, "enableLocalVideoStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalVideoStream 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableLocalVideoStream 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableLocalVideoStream 未在会议中");
        }
        return false;
    }

    @Override
    public boolean enableAudioOutput(boolean enable) {
        if (mState != 2) {
            JCLog.info(TAG, "enableAudioOutput 未在会议中");
            return false;
        }

        if (mConferenceInfo.mSelf == null) {
            JCLog.error(TAG, "enableAudioOutput 无自身对象");
            return false;
        }

        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        // Media type 5 switches playback of received audio as a whole; the choice is stored as
        // mSubscribeAudio.
        conf2Media.type = 5;
        conf2Media.confId = mConferenceInfo.getConfId();
        conf2Media.on = enable;
        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (!result.succ) {
            JCLog.info(TAG, "enableAudioOutput 调用失败");
            return false;
        }
        mConferenceInfo.mSubscribeAudio = enable;
        return true;
    }

    @Override
    public void enableParticipantVolumeChangedNotify(boolean enable) {
        // No request is sent; the flag takes effect on the next volume notification.
        mParticipantVolumeNotifyEnable = enable;
    }

    @Override
    public boolean subscribeUserAudio(String userId, boolean on) {
        if (mState != 2) {
            JCLog.info(TAG, "subscribeUserAudio 未在会议中");
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "subscribeUserAudio userId null or empty");
            return false;
        }

        JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
        if (participant == null) {
            JCLog.error(TAG, "subscribeUserAudio 该userId对应的成员不在会议中 ");
            return false;
        }

        // Only other members can be targeted. The uri is built from the user id by the engine
        // rather than taken from participant.uri, and on success the member's isSubscribeAudio
        // records the choice.
        if (TextUtils.equals(participant.getUserId(), mConferenceInfo.getSelf().getUserId())) {
            JCLog.info(TAG, "subscribeUserAudio 对象不能是自己");
            return false;
        }

        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        conf2Media.type = 10;
        conf2Media.confId = mConferenceInfo.getConfId();
        conf2Media.uri = MtcEngine.getInstance().userIdToUserUri(userId);
        conf2Media.on = on;

        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (!result.succ) {
            JCLog.info(TAG, "enableAudioOutput 调用失败");
            return false;
        }

        participant.isSubscribeAudio = on;

        return true;
    }

    @Override
    public boolean setVideoStream(String cameraId) {
        if (mState != 2) {
            JCLog.info(TAG, "setVideoStream 未在会议中");
            return false;
        }

        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        // Media type 4 names the camera to send. onCameraUpdate sends the same request whenever
        // the device's camera changes.
        conf2Media.type = 4;
        conf2Media.confId = mConferenceInfo.getConfId();
        conf2Media.camera = cameraId;
        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (result.succ) {
            JCLog.info(TAG, "setVideoStream");
            return true;
        } else {
            JCLog.error(TAG, "setVideoStream 调用失败");
        }
        return false;
    }

    @Override
    public boolean requestVideo(JCConferenceParticipant participant, int pictureSize) {
        if (mState != 2) {
            JCLog.error(TAG, "requestVideo 未在会议中");
            return false;
        }
        // Subscribing to one's own video is refused. The request targets the member's render id at
        // a fixed 30 fps, with the size mapped by translateToMtcPictureSize (for example,
        // pictureSize 2 becomes 512). The caller's value, not the mapped one, is stored on the
        // participant.
        String userId = mConferenceInfo.getSelf().getUserId();
        if (userId.equals(participant.getUserId())) {
            JCLog.error(TAG, "requestVideo 不能订阅自己的视频");
            return false;
        }

        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        conf2Media.type = 3;
        conf2Media.confId = mConferenceInfo.getConfId();
        conf2Media.uri = participant.getRenderId();
        conf2Media.pictureSize = translateToMtcPictureSize(pictureSize);
        conf2Media.frameRate = 30;

        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (!result.succ) {
            JCLog.error(TAG, "requestVideo 调用失败");
            return false;
        }
        participant.pictureSize = pictureSize;
        JCLog.info(TAG, "requestVideo");
        return true;
    }

    @Override
    public boolean requestScreenVideo(String renderId, int pictureSize) {
        // Sends the same request as requestVideo, but for a raw render id, with no participant
        // lookup, self check or stored size.
        if (mState == 2) {
            JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
            conf2Media.type = 3;
            conf2Media.confId = mConferenceInfo.getConfId();
            conf2Media.uri = renderId;
            conf2Media.pictureSize = translateToMtcPictureSize(pictureSize);
            conf2Media.frameRate = 30;

            JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
            if (result.succ) {
                JCLog.info(TAG, "requestScreenVideo");
                return true;
            } else {
                JCLog.error(TAG, "requestScreenVideo 调用失败");
            }
        } else {
            JCLog.error(TAG, "requestVideo 未在会议中");
        }
        return false;
    }

    @Override
    public boolean enableCdn() {
        if (mState != 2) {
            JCLog.error(TAG, "enableCdn 未在会议中");
            return false;
        }
        // mCdnState acts as three states: 0 not available (refused), 1 available and off, 2 on.
        // dealDeliveryJoin moves it from 0 to 1 when a CDN uri exists. Each successful call then
        // toggles it, so 1 sends on=true and becomes 2, and 2 sends on=false and becomes 1.
        if (mConferenceInfo.mCdnState == 0) {
            JCLog.error(TAG, "无法使用Cdn推流");
            return false;
        }
        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        conf2Media.type = 6;
        conf2Media.confId = mConferenceInfo.getConfId();
        conf2Media.on = mConferenceInfo.mCdnState == 1;
        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (result.succ) {
            JCLog.info(TAG, "enableCdn");
            if (mConferenceInfo.mCdnState == 1) {
                mConferenceInfo.mCdnState = 2;
            } else {
                mConferenceInfo.mCdnState = 1;
            }
            return true;
        } else {
            JCLog.error(TAG, "enableCdn 调用失败");
        }
        return false;
    }

    @Override
    public boolean enableRecord() {
        if (mState != 2) {
            JCLog.error(TAG, "enableCdn 未在会议中");
            return false;
        }
        // Same three-state toggle as enableCdn, using mRecordState; the stored record parameter is
        // sent with each request.
        if (mConferenceInfo.mRecordState == 0) {
            JCLog.error(TAG, "无法使用视频录制");
            return false;
        }
        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        conf2Media.type = 7;
        conf2Media.confId = mConferenceInfo.getConfId();
        conf2Media.on = mConferenceInfo.mRecordState == 1;
        conf2Media.recordParam = mConferenceInfo.mRecordParam;
        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (result.succ) {
            JCLog.info(TAG, "enableRecord");
            if (mConferenceInfo.mRecordState == 1) {
                mConferenceInfo.mRecordState = 2;
            } else {
                mConferenceInfo.mRecordState = 1;
            }
            return true;
        } else {
            JCLog.error(TAG, "enableRecord 调用失败");
        }
        return false;
    }

    @Override
    public boolean enableLocalRecord(String path) {
        if (mState != 2) {
            JCLog.error(TAG, "enableLocalRecord 未在会议中");
            return false;
        }
        JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
        conf2Media.type = 9;
        conf2Media.confId = mConferenceInfo.getConfId();
        // The direction comes from the current local-record flag. Starting needs a non-empty path,
        // which is wrapped into a JSON record parameter with fixed audio, video and merge
        // settings. Stopping sends no parameter and ignores the path. The flag flips only after
        // the engine accepts the request.
        conf2Media.on = !getConferenceInfo().mLocalRecordState;
        if (conf2Media.on) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("FileName", path);
                    jsonObject.put("RecAudio", true);
                    jsonObject.put("RecVideo", true);
                    jsonObject.put("MergeSelf", true);
                    jsonObject.put("MergeFPS", 18);
                    jsonObject.put("VideoLevel", 768);
                    jsonObject.put("MergeMode", 5);
                    conf2Media.recordParam = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    JCLog.error(TAG, "enableLocalRecord 参数错误");
                    return false;
                }
            } else {
                JCLog.error(TAG, "enableLocalRecord path为空");
                return false;
            }
        }
        JCResult result = MtcEngine.getInstance().conf2Media(conf2Media);
        if (!result.succ) {
            JCLog.error(TAG, "enableLocalRecord 调用失败");
            return false;
        }
        mConferenceInfo.mLocalRecordState = !mConferenceInfo.mLocalRecordState;
        return true;
    }

    @Override
    public boolean enableScreenShare(boolean enable) {
        if (mState != 2) {
            JCLog.error(TAG, "当前未加入会议");
            return false;
        }
        // Only one share can run at a time. Starting is refused while mScreenUserId names any
        // sharer, and stopping is refused when nobody is sharing or the sharer is someone else.
        // mScreenUserId itself is updated by notifications (join-ok type 1 and property change
        // type 29), not here.
        if (enable) {
            if (!TextUtils.isEmpty(mConferenceInfo.mScreenUserId)) {
                JCLog.error(TAG, "enableScreenShare 已有屏幕分享");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(mConferenceInfo.mScreenUserId)) {
                JCLog.error(TAG, "enableScreenShare 没有开启屏幕分享");
                return false;
            } else {
                String userId = currentSelfUserId();
                if (!TextUtils.equals(userId, mConferenceInfo.mScreenUserId)) {
                    JCLog.error(TAG, "不能关闭非自己的屏幕共享");
                    return false;
                }
            }
        }
        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 11;
        media.confId = mConferenceInfo.getConfId();
        media.on = enable;
        media.camera = ZmfVideo.CaptureScreen;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            JCLog.info(TAG, "enableScreenShare %b", enable);
            // Outside proxy mode the local screen capture is switched as well, and its result
            // becomes the return value, so true means both the engine and the device accepted.
            if (!mProxyMode) {
                return mMediaDevice.enableScreenCapture(enable);
            }
            return true;
        } else {
            JCLog.error(TAG, "enableScreenShare调用失败");
        }
        return false;
    }

    @Override
    public String getStatistics() {
        // Synchronous: statistics for every member in mParticipants come back as the result
        // string. Outside state 2 the empty string is returned.
        if (mState == 2) {
            JCParam.Conf2Statistics conf2Statistics = new JCParam.Conf2Statistics();
            conf2Statistics.confId = mConferenceInfo.getConfId();
            for (JCConferenceParticipant participant : mConferenceInfo.mParticipants) {
                conf2Statistics.uris.add(participant.uri);
            }
            JCResult result = MtcEngine.getInstance().conf2Statistics(conf2Statistics);
            return result.strValue;
        } else {
            JCLog.error(TAG, "getStatistics 未在会议中");
            return "";
        }
    }

    @Override
    public boolean sendMessage(String toUserId, String messageType, String content) {
        if (mState == 2) {
            JCParam.Conf2Message conf2Message = new JCParam.Conf2Message();
            // The type field carries JSON with the caller's type and this user's id, so receivers
            // recover both in dealConfMessageReceived. An empty toUserId leaves toUserUri unset; a
            // non-empty one must name a known member, or nothing is sent and false is returned.
            conf2Message.confId = mConferenceInfo.getConfId();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(MESSAGE_TYPE, messageType);
                jsonObject.put(MESSAGE_SENDER, currentSelfUserId());
                conf2Message.type = jsonObject.toString();
                conf2Message.content = content;

                if (!TextUtils.isEmpty(toUserId)) {
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(toUserId);
                    if (participant == null) {
                        JCLog.error(TAG, "no JCConferenceParticipant toUserId:%s", toUserId);
                        return false;
                    }
                    conf2Message.toUserUri = participant.uri;
                }

                JCResult result = MtcEngine.getInstance().conf2SendMessage(conf2Message);
                if (result.succ) {
                    return true;
                } else {
                    JCLog.error(TAG, "发送信息失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JCLog.error(TAG, "sendMessage 未在会议中");
        }
        return false;
    }

    @Override
    public boolean sendCommand(String commandName, String commandParam) {
        // Name and parameter are passed through unchanged, with no chairman check.
        if (mState == 2) {
            JCParam.Conf2Command conf2Command = new JCParam.Conf2Command();
            conf2Command.confId = mConferenceInfo.getConfId();
            conf2Command.name = commandName;
            conf2Command.param = commandParam;
            JCResult result = MtcEngine.getInstance().conf2SendCmd(conf2Command);
            if (result.succ) {
                JCLog.info(TAG, "发送指令成功");
                return true;
            } else {
                JCLog.error(TAG, "发送指令失败");
            }
        } else {
            JCLog.error(TAG, "未在会议中,无法发送指令");
        }
        return false;
    }


    @Override
    public boolean setCustomProperty(String key, String value) {
        if (mState != 2) {
            JCLog.error(TAG, "setCustomProperty 未在会议中");
            return false;
        }
        // The whole property object is sent, not just one key: the key is set, or removed when
        // value is empty, and an object left empty is sent as "". For example, with properties
        // {"a":"1"}, setCustomProperty("a", "") removes the key and sends "".
        if (TextUtils.isEmpty(key)) {
            JCLog.error(TAG, "setCustomProperty key = null");
            return false;
        }

        JSONObject jsonObject = mConferenceInfo.getCustomProperty();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            if (TextUtils.isEmpty(value)) {
                jsonObject.remove(key);
            } else {
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JCParam.Conf2CustomProperty conf2CustomProperty = new JCParam.Conf2CustomProperty();
        conf2CustomProperty.confId = mConferenceInfo.getConfId();
        if (jsonObject.length() > 0) {
            conf2CustomProperty.property = jsonObject.toString();
        } else {
            conf2CustomProperty.property = "";
        }

        JCResult result = MtcEngine.getInstance().conf2SetProperty(conf2CustomProperty);
        if (result.succ) {
            JCLog.info(TAG, "setCustomProperty ok");
            return true;
        } else {
            JCLog.error(TAG, "setCustomProperty fail");
        }
        return false;
    }

    @Override
    public String getCustomProperty(String key) {
        if (mState != 2) {
            JCLog.error(TAG, "getCustomProperty 未在会议中");
            return null;
        }

        // Returns null when not joined, when no properties exist or when the key is absent;
        // otherwise optString returns the value as a string.
        if (mConferenceInfo.getCustomProperty() != null && mConferenceInfo.getCustomProperty().has(key)) {
            String value = mConferenceInfo.getCustomProperty().optString(key);
            return value;
        }
        return null;
    }

    @Override
    public int invite(List<String> userIds) {
        // Ids are converted to uris by the engine without checking membership. Success returns the
        // cookie that notifications 20/21 answer, and dealInviteResult reports those as an invite
        // result.
        if (mState == 2) {
            JCParam.Conf2UserDeal conf2UserDeal = new JCParam.Conf2UserDeal();
            conf2UserDeal.type = 0;
            conf2UserDeal.confId = mConferenceInfo.getConfId();
            for (String userId : userIds) {
                String uri = MtcEngine.getInstance().userIdToUserUri(userId);
                conf2UserDeal.uris.add(uri);
            }
            JCResult result = MtcEngine.getInstance().conf2UserDeal(conf2UserDeal);
            if (result.succ) {
                JCLog.info(TAG, "invite");
                return result.cookie;
            } else {
                JCLog.info(TAG, "invite 调用失败");
            }
        } else {
            JCLog.info(TAG, "invite 未在会议中");
        }
        return -1;
    }

    @Override
    public int inviteEx(List<JCConferenceInviteInfo> invites) {
        // A null or empty list returns -1 before the state is even checked.
        if (invites == null || invites.size() == 0) {
            return -1;
        }
        if (mState == 2) {
            JCParam.Conf2UserDeal conf2UserDeal = new JCParam.Conf2UserDeal();
            conf2UserDeal.type = 0;
            conf2UserDeal.confId = mConferenceInfo.getConfId();
            List<JCParam.Conf2UserDeal.Invite> userInfoList = new ArrayList<>();
            for (JCConferenceInviteInfo info : invites) {
                JCParam.Conf2UserDeal.Invite invite = new JCParam.Conf2UserDeal.Invite();
                // For userIdType 1, the uri built by the engine is replaced by Mtc_UserFormUri(2,
                // userId). The display name and expand info travel with each entry.
                invite.uri = MtcEngine.getInstance().userIdToUserUri(info.userId);
                if (info.userIdType == 1) {
                    invite.uri = MtcUser.Mtc_UserFormUri(2, info.userId);
                }
                invite.displayName = info.displayName;
                invite.expand = info.expandInfo;
                userInfoList.add(invite);
            }
            conf2UserDeal.userInfo = userInfoList;
            JCResult result = MtcEngine.getInstance().conf2UserDeal(conf2UserDeal);
            if (result.succ) {
                JCLog.info(TAG, "invite");
                return result.cookie;
            } else {
                JCLog.info(TAG, "invite 调用失败");
            }
        } else {
            JCLog.info(TAG, "invite 未在会议中");
        }
        return -1;
    }

    @Override
    public int importCandidates(List<JCConferenceCandidate> candidates, String businessParam) {
        if (mState != 2) {
            JCLog.error("importCandidates", "未在会议中");
            return -1;
        }
        if (candidates == null || candidates.size() == 0) {
            JCLog.error("importCandidates", "candidates = null 或 size = 0");
            return -1;
        }

        // Candidates already in mParticipants, whether joined or only listed as candidates, are
        // filtered out. For example, members [a, b] and candidates [b, c] send only c; if every
        // candidate is filtered out, -1 is returned.
        List<String> participantUserIds = new ArrayList<>();
        for (JCConferenceParticipant participant : mConferenceInfo.mParticipants) {
            participantUserIds.add(participant.userId);
        }

        List<JCConferenceCandidate> list = new ArrayList<>();
        for (JCConferenceCandidate candidate : candidates) {
            if (!participantUserIds.contains(candidate.userId)) {
                list.add(candidate);
            }
        }

        if (list.size() == 0) {
            JCLog.error("importCandidates", "candidates 已存在");
            return -1;
        }

        try {
            JSONObject jsonObject = null;
            // businessParam, when given, must be JSON object text; the candidate array is added to
            // it. A parse failure ends with -1.
            if (businessParam != null) {
                jsonObject = new JSONObject(businessParam);
            } else {
                jsonObject = new JSONObject();
            }
            JSONArray jsonArray = new JSONArray();
            for (JCConferenceCandidate candidate : list) {
                JSONObject jsonObject1 = new JSONObject();
                String uri = MtcEngine.getInstance().userIdToUserUri(candidate.userId);
                if (candidate.userIdType == 1) {
                    uri = MtcUser.Mtc_UserFormUri(2, candidate.userId);
                }

                jsonObject1.put("MtcConfInfoUserIdKey", uri);
                jsonObject1.put("MtcConfDisplayNameKey", candidate.displayName);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("MtcConfCandListKey", jsonArray);

            JCParam.Conf2CandidateDeal conf2CandidateDeal = new JCParam.Conf2CandidateDeal();
            conf2CandidateDeal.type = 0;
            conf2CandidateDeal.confId = mConferenceInfo.getConfId();
            conf2CandidateDeal.content = jsonObject.toString();

            JCResult result = MtcEngine.getInstance().conf2DealCandidates(conf2CandidateDeal);
            int cookie = -1;
            if (result.succ) {
                cookie = result.cookie;
                // The cookie is recorded with type 4, so when notification 20 or 21 answers it,
                // dealInviteResult calls onImportCandidatesResult instead of onInviteResult.
                JCConferenceCookie cookieObj = mConferenceInfo.handleCookie(result.cookie, true, false);
                cookieObj.type = 4;
            }
            return cookie;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int rejectCandidate(String confNumber) {
        // Works in any state and identifies the conference by number rather than confId. Returns
        // the cookie, or -1.
        JCParam.Conf2CandidateDeal conf2CandidateDeal = new JCParam.Conf2CandidateDeal();
        conf2CandidateDeal.type = 1;
        conf2CandidateDeal.confNumber = confNumber;

        JCResult result = MtcEngine.getInstance().conf2DealCandidates(conf2CandidateDeal);
        return result.succ ? result.cookie : -1;
    }

    @Override
    public int reserve(JCConferenceReserveInfo info) {
        // Reservation calls need no active conference: each sends a request and returns its cookie
        // or -1. Results arrive as notification 4 for reserve, 6/7 for cancel and 8/9 for edit.
        int cookie = -1;
        if (info == null) {
            return cookie;
        }
        JCParam.Conf2Reserve conf2Reserve = new JCParam.Conf2Reserve();
        conf2Reserve.type = 0;
        // The whole info is serialized; editReserve below also sends the uuid to select which
        // reservation changes.
        conf2Reserve.value = info.toJsonString();
        JCResult result = MtcEngine.getInstance().conf2Reserve(conf2Reserve);

        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "预约会议 操作号:%d", cookie);
        return cookie;
    }

    @Override
    public int cancelReserve(String uuid) {
        // An empty uuid returns -1 without sending a request.
        if (TextUtils.isEmpty(uuid)) {
            return -1;
        }
        int cookie = -1;
        JCParam.Conf2Reserve conf2Reserve = new JCParam.Conf2Reserve();
        conf2Reserve.type = 1;
        conf2Reserve.confUuid = uuid;
        JCResult result = MtcEngine.getInstance().conf2Reserve(conf2Reserve);

        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "取消预约 操作号:%d", cookie);
        return cookie;
    }

    @Override
    public int editReserve(JCConferenceReserveInfo info) {
        int cookie = -1;
        if (info == null) {
            return cookie;
        }
        JCParam.Conf2Reserve conf2Reserve = new JCParam.Conf2Reserve();
        conf2Reserve.type = 2;
        conf2Reserve.confUuid = info.uuid;
        conf2Reserve.value = info.toJsonString();
        JCResult result = MtcEngine.getInstance().conf2Reserve(conf2Reserve);

        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "更新预约 操作号:%d", cookie);
        return cookie;
    }

    @Override
    public int refreshReservedConf(long updateTime) {
        int cookie = -1;

        // Asks for reservation changes since updateTime. Notification 10 returns added, updated
        // and removed conferences plus a new lastUpdateTime to pass on the next call; 11 reports
        // failure.
        JCParam.Conf2Refresh conf2Refresh = new JCParam.Conf2Refresh();
        conf2Refresh.lastUpdateTime = updateTime;
        JCResult result = MtcEngine.getInstance().conf2Refresh(conf2Refresh);

        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "更新预约列表 操作号:%d", cookie);
        return cookie;
    }

    @Override
    public int queryReservedConf(int page, int count, int state) {
        int cookie = -1;
        // Paged search filtered by state. Notifications 31/32 answer it, and genSearchResult
        // builds the counts and entries from the success payload.
        JCParam.Conf2Search conf2Search = new JCParam.Conf2Search();
        conf2Search.state = state;
        conf2Search.page = page;
        conf2Search.count = count;
        JCResult result = MtcEngine.getInstance().conf2Search(conf2Search);

        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "查询 操作号:%d", cookie);
        return cookie;
    }

    @Override
    public int querySingleConf(String confUuid) {
        int cookie = -1;
        if (TextUtils.isEmpty(confUuid)) {
            return cookie;
        }

        // The result arrives as notification 35 or 36.
        JCParam.Conf2SearchSingle conf2SearchSingle = new JCParam.Conf2SearchSingle();
        conf2SearchSingle.confUuid = confUuid;

        JCResult result = MtcEngine.getInstance().conf2SearchSingle(conf2SearchSingle);

        if (result.succ) {
            cookie = result.cookie;
        }
        JCLog.info(TAG, "查询单个会议 操作号:%d", cookie);
        return cookie;
    }

    @Override
    public int inviteSipUser(JCConferenceSipInviteInfo params) {
        // Uses the current conference's number and password together with the caller's SIP
        // details. The result (27/28) reaches callbacks only while still in state 2, and a failure
        // always carries reason 100.
        if (mState == 2) {
            JCParam.Conf2InviteSipUser conf2InviteSipUser = new JCParam.Conf2InviteSipUser();
            conf2InviteSipUser.confNumber = mConferenceInfo.confNumber;
            conf2InviteSipUser.userId = params.userId;
            conf2InviteSipUser.password = mConferenceInfo.password;
            conf2InviteSipUser.callerNum = params.callerNum;
            conf2InviteSipUser.coreNetId = params.coreNetwork;
            conf2InviteSipUser.config = params.buildSipParam();
            JCResult result = MtcEngine.getInstance().conf2InviteSipUser(conf2InviteSipUser);
            if (result.succ) {
                return result.cookie;
            } else {
                JCLog.error(TAG, "inviteSipUser 失败");
            }
        } else {
            JCLog.error(TAG, "inviteSipUser 未在会议中");
        }
        return -1;
    }

    /**
     * Login needs no action; the conference reacts only to logout.
     */
    @Override
    public void onLogin(boolean succ, int reason) {

    }

    @Override
    public void onLogout(int reason) {
        // Leave is reported before the state reset, so listeners in onConferenceLeave still see
        // the old state; setState(0) then runs doWhenIdle.
        if (mState != 0) {
            notifyLeave(1);
            setState(0);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {

    }

    @Override
    public void onCameraUpdate() {
        JCLog.info(TAG, "onCameraUpdate");
        // Camera changes matter only while joined. doWhenJoin also calls this method outside proxy
        // mode, so a camera that is already open is sent right after joining.
        if (mState != 2) {
            return;
        }
        //通知底层更新状态
        if (mMediaDevice.isCameraOpen()) {
            // Nothing is sent while the camera is closed, and the engine's result is not checked.
            String cameraId = mMediaDevice.getCamera();
            JCLog.info(TAG, "onCameraUpdate cameraId:%s", cameraId);
            JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
            conf2Media.type = 4;
            conf2Media.confId = mConferenceInfo.getConfId();
            conf2Media.camera = cameraId;
            MtcEngine.getInstance().conf2Media(conf2Media);
        }

    }

    /**
     * Device events other than camera changes need no conference action.
     */
    @Override
    public void onAudioOutputTypeChange(int type) {

    }

    @Override
    public void onDeviceError(boolean audio) {

    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {

    }

    /**
     * Returns the current conference only when its confId matches, so notifications for another
     * conference are dropped; returns null when idle.
     */
    private JCConferenceInfo hasConfInfo(int confId) {
        if (mConferenceInfo != null) {
            if (mConferenceInfo.getConfId() == confId) {
                return mConferenceInfo;
            }
        }
        return null;
    }

    @Override
    public void onNotify(JCNotify jcNotify) {
        //根据不同的 type 进行处理
        if (jcNotify.type == 3) {
            // Joining completes in two halves. Type 47 brings conference properties and the member
            // list and sets msgJoinOk; type 1 brings screen-share and user data and sets
            // jsmsJoinOk. Each calls dealConfJoinOk, which moves to state 2 only once both flags
            // are set, so the halves may arrive in either order. A repeated 47 is ignored; a
            // repeated 1 is not.
            if (jcNotify.conf2Notify.type == 47) {
                JCNotify.Conf2.JoinOk joinOk = jcNotify.conf2Notify.joinOk;
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "dealConfJoinOk mConferenceInfo null");
                    return;
                }
                if (mConferenceInfo.getConfId() != joinOk.confId) {
                    JCLog.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    return;
                }
                if (mConferenceInfo.msgJoinOk) {
                    JCLog.error(TAG, "onNotify msgJoinOk true");
                    return;
                }
                mConferenceInfo.msgJoinOk = true;
                mConferenceInfo.updatePropertyWithJson(joinOk.confInfo);
                // Capacity and delivery data arrive with this half; deliveryExist decides whether
                // dealConfJoinOk calls dealDeliveryJoin.
                mConferenceInfo.capacity = joinOk.capacity;
                mConferenceInfo.mDeliveryUri = joinOk.deliveryUri;
                mConferenceInfo.deliveryExist = joinOk.deliveryExist;

                List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(joinOk.memberList);
                //添加成员到会议中
                for (JCConferenceParticipant participant : participants) {
                    mConferenceInfo.addOrUpdateParticipant(participant);
                }
                // mSelf is found by matching the current user id. It has to be set before the join
                // completes, because doWhenJoin reads its audio and video flags.
                for (JCConferenceParticipant participant : participants) {
                    String uid = currentSelfUserId();
                    if (TextUtils.equals(participant.getUserId(), uid)) {
                        mConferenceInfo.mSelf = participant;
                        JCLog.info(TAG, "dealConfJoinOk mSelf userId:%s", participant.getUserId());
                        break;
                    }
                }
                dealConfJoinOk(jcNotify.conf2Notify.joinOk);
            } else if (jcNotify.conf2Notify.type == 1) {
                JCNotify.Conf2.JoinOk joinOk = jcNotify.conf2Notify.joinOk;
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "dealConfJoinOk mConferenceInfo null");
                    return;
                }
                if (mConferenceInfo.getConfId() != joinOk.confId) {
                    JCLog.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    return;
                }

                mConferenceInfo.jsmsJoinOk = true;
                mConferenceInfo.mScreenUserId = joinOk.screenUserId;
                mConferenceInfo.mScreenRenderId = joinOk.screenRenderId;
                mConferenceInfo.userData = joinOk.userData;
                dealConfJoinOk(jcNotify.conf2Notify.joinOk);
            } else if (jcNotify.conf2Notify.type == 2) {
                // Type 2, join failure: the state returns to 0 and onConferenceJoin receives the
                // translated reason; for example, engine reason 2002 becomes 6.
                if (mConferenceInfo == null) {
                    JCLog.info(TAG, "CONF2_JOIN_FAIL mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.joinFail.confId) == null) {
                    JCLog.error("onNotify", "CONF2_JOIN_FAIL mConfId 错误");
                    return;
                }
                setState(0);
                notifyJoin(false, translateFromMtcReason(jcNotify.conf2Notify.joinFail.reason));
            } else if (jcNotify.conf2Notify.type == 3) {
                // Type 3 is the normal end of a session for leave, leave2 and stop alike; its
                // reason is translated the same way.
                if (mConferenceInfo == null) {
                    JCLog.info(TAG, "CONF2_LEAVE mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.leave.confId) == null) {
                    JCLog.error(TAG, "CONF2_LEAVE mConfId 错误");
                    return;
                }
                setState(0);
                notifyLeave(translateFromMtcReason(jcNotify.conf2Notify.leave.reason));
            } else if (jcNotify.conf2Notify.type == 39) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_TERMINATE_FAIL mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.terminateFail.confId) == null) {
                    JCLog.error(TAG, "JCConf2 TerminateFail confId 错误");
                    return;
                }
                // Terminate failure. Reason 2500 retries stop() once after 1000 ms, through a
                // Handler bound to the current thread's Looper; a second 2500 falls back to
                // leave(). Reason 2517 ends the session locally with leave reason 9. Other reasons
                // change nothing.
                if (2500 == jcNotify.conf2Notify.terminateFail.reason) {
                    if (mStopRetryCount < 1) {
                        mStopRetryCount++;
                        //延迟1000ms后重试结束会议
                        new Handler().postDelayed(new Runnable() {
                            {
                                InstallDex.stub();
                            }

                            @Override
                            public void run() {
                                stop();
                            }
                        }, 1000);
                    } else {
                        leave();
                    }
                } else if (2517 == jcNotify.conf2Notify.terminateFail.reason) {
                    setState(0);
                    notifyLeave(9);
                }
            } else if (jcNotify.conf2Notify.type == 16) {
                if (hasConfInfo(jcNotify.conf2Notify.addParticipant.confId) == null) {
                    JCLog.error(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    return;
                }

                // Three kinds of join notice. A delivery member triggers dealDeliveryJoin. The
                // jsms and msg notices each set their own flag, and onConferenceParticipantJoin
                // fires only once both are set while in state 2. For example, msg arriving first
                // sets msgNotifyJoined with no callback; the later jsms notice sets
                // jsmsNotifyJoined and the callback fires.
                if (jcNotify.conf2Notify.addParticipant.isDelivery) {
                    if (mState == 2) {
                        dealDeliveryJoin();
                    }
                } else if (jcNotify.conf2Notify.addParticipant.isJsmsNotify) {
                    // memberList is used as a uri here; an unknown uri creates and stores a new
                    // participant built from it.
                    JCConferenceParticipant participant = mConferenceInfo.getParticipantWithUri(jcNotify.conf2Notify.addParticipant.memberList);

                    if (participant == null) {
                        participant = new JCConferenceParticipant(jcNotify.conf2Notify.addParticipant.memberList);
                        mConferenceInfo.addOrUpdateParticipant(participant);
                    }
                    participant.jsmsNotifyJoined = true;
                    if (mState == 2 && participant.jsmsNotifyJoined && participant.msgNotifyJoined) {
                        notifyParticipantJoin(participant);
                    }
                } else {

                    List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(jcNotify.conf2Notify.addParticipant.memberList);
                    // Only the first member of the list is used.
                    JCConferenceParticipant participant = participants.get(0);
                    mConferenceInfo.addOrUpdateParticipant(participant);

                    // The participant is fetched back after the update, so the flag lands on the
                    // instance that later lookups return.
                    participant = mConferenceInfo.getParticipant(participant.userId);
                    participant.msgNotifyJoined = true;
                    if (mState == 2 && participant.jsmsNotifyJoined && participant.msgNotifyJoined) {
                        notifyParticipantJoin(participant);
                    }
                }

            } else if (jcNotify.conf2Notify.type == 17) {

                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_REMOVE_PARTICIPANT mConferenceInfo null");
                    return;
                }

                if (hasConfInfo(jcNotify.conf2Notify.removeParticipant.confId) == null || mState != 2) {
                    JCLog.error(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    return;
                }
                // The uri is converted to a user id before the lookup. The member leaves the list
                // before onConferenceParticipantLeft runs, and removal notices are ignored unless
                // joined.
                String userId = MtcEngine.getInstance().userUriToUserId(jcNotify.conf2Notify.removeParticipant.uri);
                JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                if (participant != null) {
                    mConferenceInfo.mParticipants.remove(participant);
                    notifyParticipantLeft(participant);
                } else {
                    JCLog.error(TAG, "无该成员");
                }
            } else if (jcNotify.conf2Notify.type == 18) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.participantChanged.confId) == null || mState != 2) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    return;
                }
                // For each changed member that is already known and joined, the change set is
                // computed against the old values before the update, and the callback receives the
                // stored object. Any other member is stored and reported as joining.
                List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(jcNotify.conf2Notify.participantChanged.memberList);
                if (participants != null && participants.size() > 0) {
                    for (int i = 0; i < participants.size(); i++) {
                        JCConferenceParticipant participant = participants.get(i);
                        JCConferenceParticipant origParticipant = mConferenceInfo.getParticipant(participant.userId);
                        if (origParticipant != null && origParticipant.isJoined()) {
                            JCConferenceParticipant.ChangedParam changedParam = origParticipant.getChangedParamWhenRoleOrStateChanged(participant);
                            mConferenceInfo.addOrUpdateParticipant(participant);
                            notifyParticipantUpdate(origParticipant, changedParam);
                        } else {
                            JCLog.info(TAG, "CONF2_PARTICIPANT_CHANGED 无该成员 userId:%s", participant.userId);
                            mConferenceInfo.addOrUpdateParticipant(participant);
                            notifyParticipantJoin(mConferenceInfo.getParticipant(participant.userId));
                        }
                    }
                } else {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", jcNotify.conf2Notify.participantChanged.memberList);
                }
            } else if (jcNotify.conf2Notify.type == 45) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.participantChanged.confId) == null || mState != 2) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    return;
                }

                // Type 45 copies only expandInfo from the first entry and reports
                // expandInfoChanged; the stored member's other fields stay as they were.
                List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(jcNotify.conf2Notify.participantChanged.memberList);
                if (participants != null && participants.size() > 0) {

                    JCConferenceParticipant participant = participants.get(0);
                    JCConferenceParticipant origParticipant = mConferenceInfo.getParticipant(participant.userId);
                    if (origParticipant != null) {
                        origParticipant.expandInfo = participant.expandInfo;
                        JCConferenceParticipant.ChangedParam changedParam = new JCConferenceParticipant.ChangedParam();
                        changedParam.expandInfoChanged = true;
                        notifyParticipantUpdate(origParticipant, changedParam);
                    }
                } else {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", jcNotify.conf2Notify.participantChanged.memberList);
                }

            } else if (jcNotify.conf2Notify.type == 42) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_CANDIDATES_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.candidatesChanged.confId) == null || mState != 2) {
                    return;
                }

                dealConfCandidates(jcNotify.conf2Notify.candidatesChanged.memberList);
            } else if (jcNotify.conf2Notify.type == 19) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_VOLUME_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.volumeChanged.confId) == null || mState != 2) {
                    JCLog.error(TAG, "CONF2_VOLUME_CHANGED mConfId 错误");
                    return;
                }
                // Each volume is stored on the member, but a callback is sent only when
                // notifications are enabled and the status given by translateVolumeStatus differs
                // from the member's current status. That comparison is made before the new volume
                // is stored.
                JCNotify.Conf2.VolumeChanged volumeChanged = jcNotify.conf2Notify.volumeChanged;
                Iterator<String> it = volumeChanged.mapVolume.keySet().iterator();

                while (it.hasNext()) {
                    String userId = it.next();
                    JCConferenceParticipant origParticipant = mConferenceInfo.getParticipant(userId);
                    if (origParticipant != null) {
                        int volume = volumeChanged.mapVolume.get(userId);
                        //转换为状态，然后判断有没有变化
                        boolean changed = false;
                        if (origParticipant.translateVolumeStatus(volume) != origParticipant.getVolumeStatus()) {
                            changed = true;
                        }
                        if (origParticipant.getVolume() != volume) {
                            origParticipant.volume = volume;
                        }
                        if (mParticipantVolumeNotifyEnable && changed) {
                            JCConferenceParticipant.ChangedParam changedParam = new JCConferenceParticipant.ChangedParam();
                            changedParam.volumeStatusChanged = true;
                            notifyParticipantUpdate(origParticipant, changedParam);
                        }
                    } else {
                        JCLog.error(TAG, "无该成员");
                    }
                }
            } else if (jcNotify.conf2Notify.type == 40) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_MUTE_OR_UNMUTE_OK mConferenceInfo null");
                    return;
                }
                // Type 40 is the success case: the cookie record is consumed and no callback
                // follows.
                mConferenceInfo.handleCookie(jcNotify.cookie, false, true);
            } else if (jcNotify.conf2Notify.type == 41) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_MUTE_OR_UNMUTE_FAIL mConferenceInfo null");
                    return;
                }
                JCConferenceCookie cookie = mConferenceInfo.handleCookie(jcNotify.cookie, false, true);
                if (cookie == null) {
                    return;
                }
                // Failure of an all-mute request (record types 0/1) reports command 3 with result
                // false and the current allMute. Failure of a member mute (types 2/3) reports
                // command 2 for the recorded user, with that member's current isMute. Unknown
                // cookies or members produce nothing.
                if (cookie.type == 0 || cookie.type == 1) {
                    JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
                    commandInfo.type = 3;
                    commandInfo.commandMute = new JCConferenceCommandInfo.CommandMute();
                    commandInfo.commandMute.mute = mConferenceInfo.allMute;
                    commandInfo.commandMute.result = false;
                    notifyCommandReceivedResult(commandInfo);
                } else if (cookie.type == 2 || cookie.type == 3) {
                    String userId = cookie.userIds.get(0);
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                    if (participant == null) {
                        return;
                    }

                    JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
                    commandInfo.type = 2;
                    commandInfo.commandMute = new JCConferenceCommandInfo.CommandMute();
                    commandInfo.commandMute.mute = participant.isMute;
                    commandInfo.commandMute.userId = userId;
                    commandInfo.commandMute.result = false;
                    notifyCommandReceivedResult(commandInfo);
                }
            } else if (jcNotify.conf2Notify.type == 12) {
                // Lock and delay results always carry reason 0; 12 and 33 map to success, 13 and
                // 34 to failure.
                notifyLockResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 13) {
                notifyLockResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 33) {
                notifyLockResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 34) {
                notifyLockResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 14) {
                notifyDelayResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 15) {
                notifyDelayResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 4) {
                JCConferenceReserveInfo reserveInfo = null;
                int reason = 0;
                // On success the callback gets a reserve info with only uuid and confNumber filled
                // in; on failure it gets a null info and the translated reason.
                if (jcNotify.conf2Notify.reserveResult.succeed) {
                    reserveInfo = new JCConferenceReserveInfo();
                    reserveInfo.uuid = jcNotify.conf2Notify.reserveResult.uuid;
                    reserveInfo.confNumber = jcNotify.conf2Notify.reserveResult.confNumber;
                } else {
                    reason = translateFromMtcReason(jcNotify.conf2Notify.reserveResult.reason);
                }
                notifyReserveResult(jcNotify.cookie, jcNotify.conf2Notify.reserveResult.succeed, reason, reserveInfo);
            } else if (jcNotify.conf2Notify.type == 44) {
                dealReserveConfStart(jcNotify);
            } else if (jcNotify.conf2Notify.type == 6) {
                notifyCancelReserveResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 7) {
                notifyCancelReserveResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 8) {
                notifyEditReserveResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 9) {
                notifyEditReserveResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 10) {
                JCNotify.Conf2.ConfRefreshOk confRefreshOk = jcNotify.conf2Notify.confRefreshOk;
                // jsonToReserveInfoList expects non-null lists of JSON strings for the added and
                // updated conferences.
                notifyRefreshResult(jcNotify.cookie, true, 0, confRefreshOk.lastUpdateTime, jsonToReserveInfoList(confRefreshOk.addConfs), jsonToReserveInfoList(confRefreshOk.updateConfs), confRefreshOk.removeConfs);
            } else if (jcNotify.conf2Notify.type == 11) {
                notifyRefreshResult(jcNotify.cookie, false, 0, 0, null, null, null);
            } else if (jcNotify.conf2Notify.type == 20) {
                dealInviteResult(true, jcNotify);
            } else if (jcNotify.conf2Notify.type == 21) {
                dealInviteResult(false, jcNotify);
            } else if (jcNotify.conf2Notify.type == 43) {
                dealInviteReceived(jcNotify);
            } else if (jcNotify.conf2Notify.type == 22) {
                notifyChangeChairmanResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 23) {
                notifyChangeChairmanResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 24) {
                notifyUpdateParticipantExpandInfoResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 25) {
                notifyUpdateParticipantExpandInfoResult(jcNotify.cookie, false, 0);
            } else if (jcNotify.conf2Notify.type == 29) {
                if (hasConfInfo(jcNotify.conf2Notify.propChange.confId) == null || mState != 2) {
                    JCLog.error(TAG, "CONF2_PROP_CNANGED mConfId 错误");
                    return;
                }
                // Property changes are applied only to the joined current conference.
                dealConfPropChanged(jcNotify);
            } else if (jcNotify.conf2Notify.type == 26) {
                if (hasConfInfo(jcNotify.conf2Notify.messageReceived.confId) == null) {
                    JCLog.error(TAG, "CONF2_MESSAGE_RECEIVED mConfId 错误");
                    return;
                }
                // Messages that arrive while joining are queued, so callbacks see them after
                // onConferenceJoin; in state 2 they are delivered at once. In state 0 there is no
                // conference info, so hasConfInfo has already dropped them.
                if (mState == 1) {
                    mMessageCache.add(jcNotify);
                } else {
                    dealConfMessageReceived(jcNotify);
                }
            } else if (jcNotify.conf2Notify.type == 31) {
                notifyReservedConfResult(jcNotify.cookie, true, 0, genSearchResult(jcNotify.conf2Notify.searchResult.jsonCount, jcNotify.conf2Notify.searchResult.jsonConfs));
            } else if (jcNotify.conf2Notify.type == 32) {
                notifyReservedConfResult(jcNotify.cookie, false, 0, null);
            } else if (jcNotify.conf2Notify.type == 35) {
                JCConferenceReserveInfo reserveInfo = JCConferenceReserveInfo.jsonStringToReserveInfo(jcNotify.conf2Notify.searchSingleResult.jsonConfData);
                notifyQuerySingleResult(jcNotify.cookie, true, 0, reserveInfo);
            } else if (jcNotify.conf2Notify.type == 36) {
                notifyQuerySingleResult(jcNotify.cookie, false, 0, null);
            } else if (jcNotify.conf2Notify.type == 30) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_COMMAND_RECEIVED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.commandReceived.confId) == null || mState != 2) {
                    return;
                }
                // Each command is applied to the local model first and then passed to callbacks.
                // The exception is a mute command for an unknown member, which ends handling
                // without a callback.
                JCConferenceCommandInfo commandInfo = JCConferenceCommandInfo.create(jcNotify.conf2Notify.commandReceived);
                switch (commandInfo.type) {
                    case 10:
                        // The incoming delay duration is a new total and is turned into the added
                        // amount. With keepDuration 3600 and an incoming 5400, callbacks see 1800
                        // and keepDuration becomes 5400.
                        commandInfo.commandDelay.duration -= mConferenceInfo.keepDuration;
                        mConferenceInfo.keepDuration += commandInfo.commandDelay.duration;
                        break;
                    case 2:
                        JCConferenceParticipant participant = mConferenceInfo.getParticipant(commandInfo.commandMute.userId);
                        if (participant == null) {
                            return;
                        }
                        participant.isMute = commandInfo.commandMute.mute;
                        break;
                    case 3:
                        // All-mute updates every member except chairmen.
                        mConferenceInfo.allMute = commandInfo.commandMute.mute;
                        for (JCConferenceParticipant p : mConferenceInfo.mParticipants) {
                            if (!p.isChairman) {
                                p.isMute = commandInfo.commandMute.mute;
                            }
                        }
                        break;
                    case 1:
                        mConferenceInfo.lock = commandInfo.commandLock.lock;
                        break;
                    case 4:
                        // The chairman flag moves from the previous to the current chairman; other
                        // members keep their flags.
                        for (JCConferenceParticipant p : mConferenceInfo.mParticipants) {
                            if (p.getUserId().equals(commandInfo.commandChangeChairman.currentChairmanUserId)) {
                                p.isChairman = true;
                            } else if (p.getUserId().equals(commandInfo.commandChangeChairman.previousChairmanUserId)) {
                                p.isChairman = false;
                            }
                        }
                        break;
                    case 11:
                        if (commandInfo.commandFocus.focusParticipantUserId != null) {
                            // Focus and hand-up lists must name user ids that are already members,
                            // since each lookup result is used directly.
                            for (String userId : commandInfo.commandFocus.focusParticipantUserId) {
                                mConferenceInfo.getParticipant(userId).isFocus = true;
                            }
                        }
                        if (commandInfo.commandFocus.cancelFocusParticipantUserId != null) {
                            for (String userId : commandInfo.commandFocus.cancelFocusParticipantUserId) {
                                mConferenceInfo.getParticipant(userId).isFocus = false;
                            }
                        }
                        break;
                    case 12:
                        if (commandInfo.commandHandUp.handUpParticipantUserId != null) {
                            for (String userId : commandInfo.commandHandUp.handUpParticipantUserId) {
                                mConferenceInfo.getParticipant(userId).isHandUp = true;
                            }
                        }
                        if (commandInfo.commandHandUp.cancelHandUpParticipantUserId != null) {
                            for (String userId : commandInfo.commandHandUp.cancelHandUpParticipantUserId) {
                                mConferenceInfo.getParticipant(userId).isHandUp = false;
                            }
                        }
                        break;
                    default:
                        break;
                }

                notifyCommandReceivedResult(commandInfo);
            } else if (jcNotify.conf2Notify.type == 37) {
                // Query-going results carry their own conference info and member list; neither is
                // stored in mConferenceInfo.
                if (jcNotify.conf2Notify.queryGoingConfResult.succeed) {
                    JCConferenceInfo info = JCConferenceInfo.jsonToConferenceInfo(jcNotify.conf2Notify.queryGoingConfResult.confInfo);
                    List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(jcNotify.conf2Notify.queryGoingConfResult.memberList);
                    notifyQueryGoingResult(jcNotify.cookie, true, 0, info, participants);
                } else {
                    int reason = translateFromMtcReason(jcNotify.conf2Notify.queryGoingConfResult.reason);
                    notifyQueryGoingResult(jcNotify.cookie, false, reason, null, null);
                }
            } else if (jcNotify.conf2Notify.type == 27) {
                notifyInviteSipUserResult(jcNotify.cookie, true, 0);
            } else if (jcNotify.conf2Notify.type == 28) {
                notifyInviteSipUserResult(jcNotify.cookie, false, 100);
            } else if (jcNotify.conf2Notify.type == 46) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(jcNotify.conf2Notify.netStatus.confId) == null || mState != 2) {
                    JCLog.error(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConfId 错误");
                    return;
                }
                // Each known member's net status is stored and reported with netStatusChanged;
                // unknown ids are skipped.
                for (JCNotify.Conf2.PartpNetStatus partpNetStatus : jcNotify.conf2Notify.netStatus.partpNetStatusList) {
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(partpNetStatus.userId);
                    if (participant != null) {
                        JCConferenceParticipant.ChangedParam changedParam = new JCConferenceParticipant.ChangedParam();
                        changedParam.netStatusChanged = true;
                        participant.netStatus = partpNetStatus.status;
                        notifyParticipantUpdate(participant, changedParam);
                    }
                }
            }
        }
    }

    private void notifyInviteSipUserResult(int cookie, boolean result, int reason) {
        // SIP invite results are dropped unless still joined.
        if (mState != 2) {
            JCLog.error(TAG, "sip邀请, 会议状态异常");
            return;
        }
        JCLog.info(TAG, "sip邀请 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onInviteSipUserResult(cookie, result, reason);
        }
    }

    /**
     * Each notify helper logs and then calls the matching method on every callback, in list order.
     */
    private void notifyJoin(boolean result, int reason) {
        JCLog.info(TAG, "加入结果:%b 原因:%d", result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceJoin(result, reason);
        }
    }

    private void notifyLeave(int reason) {
        JCLog.info(TAG, "离开原因:%d", reason);
        //离开会议回调
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceLeave(reason);
        }
    }

    private void notifyStateChange(int state, int oldState) {
        JCLog.info(TAG, "状态变化 %d->%d", oldState, state);
        //通知会议状态变化
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceStateChange(state, oldState);
        }
    }

    private void notifyLockResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "锁定会议, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        //通知锁定操作的结果
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onLockResult(cookie, result, reason);
        }
    }

    private void notifyDelayResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "延长会议, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        //通知延长会议操作的结果
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onDelayResult(cookie, result, reason);
        }
    }


    private void notifyCommandReceivedResult(JCConferenceCommandInfo commandInfo) {
        JCLog.info(TAG, "收到会议命令, command type:%s", commandInfo.type);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onCommandReceivedResult(commandInfo);
        }
    }

    private void notifyParticipantJoin(JCConferenceParticipant participant) {
        JCLog.info(TAG, "用户加入%s", participant.getUserId());
        //联系人加入
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceParticipantJoin(participant);
        }
    }

    private void notifyParticipantLeft(JCConferenceParticipant participant) {
        JCLog.info(TAG, "用户离开%s", participant.getUserId());
        //联系人离开
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceParticipantLeft(participant);
        }
    }

    private void notifyParticipantUpdate(JCConferenceParticipant participant, JCConferenceParticipant.ChangedParam changedParam) {
        JCLog.info(TAG, "用户更新%s", participant.getUserId());
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceParticipantUpdate(participant, changedParam);
        }
    }

    private void notifyInviteResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "邀请, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        //通知邀请操作的结果
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onInviteResult(cookie, result, reason);
        }
    }

    private void notifyInviteReceived(JCConferenceInfo info, JCConferenceParticipant inviter, JCConferenceInviteInfo invite) {
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onInviteReceived(info, inviter, invite);
        }
    }

    private void notifyImportCandidatesResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "ImportCandidatesResult, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        //通知导入候选成员操作的结果
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onImportCandidatesResult(cookie, result, reason);
        }
    }

    private void notifyChangeChairmanResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "更改主席, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onChangeChairmanResult(cookie, result, reason);
        }
    }


    private void notifyUpdateParticipantExpandInfoResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "设置成员扩展信息, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onUpdateParticipantExpandInfoResult(cookie, result, reason);
        }
    }

    private void notifyMessageReceived(String messageType, String content, String userId) {
        //收到用户发送的信息
        JCLog.info(TAG, "收到%s发送的信息 类型:%s内容:%s", userId, messageType, content);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onMessageReceive(messageType, content, userId);
        }
    }

    private void notifyQueryGoingResult(int cookie, boolean result, int reason, JCConferenceInfo info, List<JCConferenceParticipant> participants) {
        JCLog.info(TAG, "查询进行中的会议 操作号:%d 结果:%s 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onQueryGoingConfResult(cookie, result, reason, info, participants);
        }
    }


    private void notifyCandidatesChanged(List<String> added, List<String> removed) {
        // Logs the current member count, so it relies on mConferenceInfo being set;
        // dealConfCandidates calls it only in state 2.
        JCLog.info(TAG, "notifyCandidatesChanged 会议成员 count:%d", mConferenceInfo.getParticipants().size());
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceCandidatesChanged(added, removed);
        }
    }

    private void notifyReserveResult(int cookie, boolean result, int reason, JCConferenceReserveInfo info) {
        JCLog.info(TAG, "预约, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onReserveResult(cookie, result, reason, info);
        }
    }

    private void notifyCancelReserveResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "取消预约, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onCancelReserveResult(cookie, result, reason);
        }
    }

    private void notifyEditReserveResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onEditReserveResult(cookie, result, reason);
        }
    }

    private void notifyReserveConfStart(JCConferenceReserveInfo info) {
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onReserveConfStart(info);
        }
    }

    private void notifyRefreshResult(int cookie, boolean result, int reason, long lastUpdateTime,
                                     List<JCConferenceReserveInfo> addConfs, List<JCConferenceReserveInfo> updateConfs,
                                     List<String> removeConfs) {
        JCLog.info(TAG, "预约列表结果:%b 原因:%d", result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onRefreshReservedConfResult(cookie, result, reason, lastUpdateTime, addConfs, updateConfs, removeConfs);
        }
    }

    private void notifyReservedConfResult(int cookie, boolean result, int reason, JCConferenceQueryConfResult resultData) {
        JCLog.info(TAG, "查询会议 操作号:%d 结果:%s 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onQueryReservedConfResult(cookie, result, reason, resultData);
        }
    }

    private void notifyQuerySingleResult(int cookie, boolean result, int reason, JCConferenceReserveInfo info) {
        JCLog.info(TAG, "查询单个会议 操作号:%d 结果:%s 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onQuerySingleConfResult(cookie, result, reason, info);
        }
    }

    private List<JCConferenceReserveInfo> jsonToReserveInfoList(List<String> jsons) {
        // Converts each JSON string to a reserve info, keeping the order; a null list throws.
        List<JCConferenceReserveInfo> list = new ArrayList<>();
        for (String json : jsons) {
            JCConferenceReserveInfo info = JCConferenceReserveInfo.jsonStringToReserveInfo(json);
            list.add(info);
        }
        return list;
    }

    /**
     * 设置状态
     * 1.成功加入时打开本地视频
     * 2.成功加入时打开本地音频
     */
    private void setState(int state) {
        // Only a real change acts. The entry hook runs first (doWhenIdle for 0, doWhenJoin for 2,
        // nothing for 1), then onConferenceStateChange, so listeners already see cleared info on
        // idle and started media on join. Setting the same state again neither repeats the hook
        // nor notifies.
        int oldState = mState;
        if (oldState != state) {
            mState = state;
            if (mState == 0) {
                doWhenIdle();
            } else if (mState == 2) {
                doWhenJoin();
            }
            notifyStateChange(mState, oldState);
        }
    }

    /**
     * One media request covers both audio and video (type 2) when self has both. Otherwise only
     * video (type 1) or only audio (type 0) is turned on, and nothing when neither is set. mSelf
     * must already have been set by join-ok type 47.
     */
    private void doWhenJoin() {
        //判断会议中的状况
        if (mConferenceInfo.mSelf.isVideo() && mConferenceInfo.mSelf.isAudio()) {
            JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
            conf2Media.type = 2;
            conf2Media.confId = mConferenceInfo.getConfId();
            conf2Media.on = true;
            MtcEngine.getInstance().conf2Media(conf2Media);
        } else if (mConferenceInfo.mSelf.isVideo()) {
            JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
            conf2Media.type = 1;
            conf2Media.confId = mConferenceInfo.getConfId();
            conf2Media.on = true;
            MtcEngine.getInstance().conf2Media(conf2Media);
        } else if (mConferenceInfo.mSelf.isAudio()) {
            JCParam.Conf2Media conf2Media = new JCParam.Conf2Media();
            conf2Media.type = 0;
            conf2Media.confId = mConferenceInfo.getConfId();
            conf2Media.on = true;
            MtcEngine.getInstance().conf2Media(conf2Media);
        }

        // Outside proxy mode the current camera is pushed and local audio is started.
        if (!mProxyMode) {
            onCameraUpdate();
            mMediaDevice.startAudio();
        }
        // The engine-wide hasMediaChannel flag is true only between entering state 2 and returning
        // to 0.
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    private void doWhenIdle() {
        //离开关闭本地视频
        //离开会议时关闭本地音频
        mConferenceInfo = null;
        // The retry counter and pending messages are reset along with the conference, so the next
        // session starts with zero retries and an empty queue. In normal mode, local audio,
        // speaker, screen capture and all videos are stopped.
        mStopRetryCount = 0;
        mMessageCache.clear();
        MtcEngine.getInstance().hasMediaChannel = false;
        if (!mProxyMode) {
            if (mMediaDevice != null) {
                mMediaDevice.stopAudio();
                mMediaDevice.enableSpeaker(false);
                mMediaDevice.enableScreenCapture(false);
                mMediaDevice.stopAllVideos();
            }
        }
    }

    private void dealDeliveryJoin() {
        // Recording and CDN become available (state 1) only when their parameters were set;
        // command type 8 then tells callbacks. This runs at join time when a delivery already
        // exists, and later on delivery join notices in state 2.
        if (!TextUtils.isEmpty(mConferenceInfo.mRecordParam)) {
            mConferenceInfo.mRecordState = 1;
        }
        if (!TextUtils.isEmpty(mConferenceInfo.mCdnUri)) {
            mConferenceInfo.mCdnState = 1;
        }
        JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
        commandInfo.type = 8;
        notifyCommandReceivedResult(commandInfo);
    }

    private void dealConfJoinOk(JCNotify.Conf2.JoinOk joinOk) {
        if (mConferenceInfo == null) {
            JCLog.error(TAG, "dealConfJoinOk mConferenceInfo null");
            return;
        }
        if (mConferenceInfo.getConfId() != joinOk.confId) {
            JCLog.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
            return;
        }
        // Runs after each of the two join-ok halves, and only the call that finds both flags set
        // completes the join. setState(2) comes first, so doWhenJoin runs before
        // onConferenceJoin(true, 0); delivery handling and replay of queued messages follow.
        if (mConferenceInfo.jsmsJoinOk && mConferenceInfo.msgJoinOk) {

            setState(2);
            notifyJoin(true, 0);

            //增加发布流的处理
            if (mConferenceInfo.deliveryExist) {
                dealDeliveryJoin();
            }

            if (mMessageCache.size() > 0) {
                for (JCNotify jcNotify : mMessageCache) {
                    dealConfMessageReceived(jcNotify);
                }
                mMessageCache.clear();
            }

        }
    }

    private void dealConfMessageReceived(JCNotify jcNotify) {
        try {
            // A type field that parses as JSON gives the message type and sender, with missing
            // keys becoming "". Otherwise the message is delivered as type "text" from fromUserId,
            // or dropped when that is empty.
            JSONObject jsonObject = new JSONObject(jcNotify.conf2Notify.messageReceived.type);
            String type = jsonObject.optString(MESSAGE_TYPE);
            String sender = jsonObject.optString(MESSAGE_SENDER);
            //通知
            notifyMessageReceived(type, jcNotify.conf2Notify.messageReceived.content, sender);
        } catch (JSONException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(jcNotify.conf2Notify.messageReceived.fromUserId)) {
                //通知
                notifyMessageReceived("text", jcNotify.conf2Notify.messageReceived.content, jcNotify.conf2Notify.messageReceived.fromUserId);
            }
        }
    }

    private void dealConfCandidates(String jsonCandidates) {
        if (mState != 2) {
            return;
        }

        // Reconciles not-joined candidates with the incoming list. New not-joined candidates are
        // added, stored not-joined members missing from the list are removed, and joined members
        // are never touched. Example: stored A (joined) and B (not joined) with incoming [C not
        // joined] gives added [C] and removed [B], and A is kept.
        List<JCConferenceParticipant> candidates = JCConferenceParticipant.jsonToParticipants(jsonCandidates);
        List<String> candidatesUserIds = new ArrayList<>();
        List<String> added = new ArrayList<>();
        for (JCConferenceParticipant participant : candidates) {
            String userId = participant.getUserId();
            candidatesUserIds.add(userId);
            if (mConferenceInfo.getParticipant(userId) == null) {
                //未进会的
                if (!participant.isJoined()) {
                    added.add(participant.userId);
                    mConferenceInfo.addOrUpdateParticipant(participant);
                }
            }
        }
        // The removal loop walks backwards, so remove(i) never skips the element that slides into
        // index i.
        List<String> removed = new ArrayList<>();
        //未进会并且不在candidates列表的remove掉
        for (int i = mConferenceInfo.mParticipants.size() - 1; i >= 0; i--) {
            JCConferenceParticipant participant = mConferenceInfo.mParticipants.get(i);
            if (!participant.isJoined() && !candidatesUserIds.contains(participant.userId)) {
                removed.add(participant.userId);
                mConferenceInfo.mParticipants.remove(i);
            }
        }
        notifyCandidatesChanged(added, removed);
    }

    private void dealConfPropChanged(JCNotify jcNotify) {
        // A user-data change is reported as command 5 without the data itself; listeners read the
        // new value from the conference info.
        String userData = jcNotify.conf2Notify.propChange.userData;
        if (!TextUtils.equals(mConferenceInfo.userData, userData)) {
            mConferenceInfo.userData = userData;
            JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
            commandInfo.type = 5;

            //通知
            notifyCommandReceivedResult(commandInfo);
        }

        String screenUserId = jcNotify.conf2Notify.propChange.screenUserId;
        if (!TextUtils.equals(mConferenceInfo.mScreenUserId, screenUserId)) {
            JCLog.info(TAG, "dealConfPropChanged mConferenceInfo.mScreenUserId:%s, screenUserid:%s", mConferenceInfo.mScreenUserId, screenUserId);
            JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
            // A share starting, or a switch to another sharer, is command 6; a share ending is
            // command 7. The render id is stored with the new sharer before callbacks run.
            if (TextUtils.isEmpty(mConferenceInfo.mScreenUserId) && !TextUtils.isEmpty(screenUserId)) {
                commandInfo.type = 6;
            } else if (!TextUtils.isEmpty(mConferenceInfo.mScreenUserId) && TextUtils.isEmpty(screenUserId)) {
                commandInfo.type = 7;
            } else {
                commandInfo.type = 6;
            }

            mConferenceInfo.mScreenRenderId = jcNotify.conf2Notify.propChange.screenRenderId;
            mConferenceInfo.mScreenUserId = screenUserId;
            //通知
            notifyCommandReceivedResult(commandInfo);
        }

    }

    private void dealInviteResult(boolean result, JCNotify jcNotify) {
        if (mConferenceInfo == null) {
            JCLog.error(TAG, "dealInviteResult mConferenceInfo null");
            return;
        }

        // The cookie record is consumed here. Type 4 marks an importCandidates request; anything
        // else, including no record at all, is reported as a plain invite.
        JCConferenceCookie cookie = mConferenceInfo.handleCookie(jcNotify.cookie, false, true);
        if (cookie != null && cookie.type == 4) {
            notifyImportCandidatesResult(jcNotify.cookie, result, 0);
        } else {
            notifyInviteResult(jcNotify.cookie, result, 0);
        }
    }

    private void dealInviteReceived(JCNotify jcNotify) {
        if (jcNotify.conf2Notify.type != 43) {
            return;
        }

        JCConferenceInfo conferenceInfo = JCConferenceInfo.jsonToConferenceInfo(jcNotify.conf2Notify.receiveInvite.confInfo);
        JCConferenceParticipant inviter = new JCConferenceParticipant();
        JCConferenceInviteInfo inviteInfo = new JCConferenceInviteInfo();

        try {
            // The member whose identity equals the inviter uri becomes the inviter. Every other
            // member overwrites inviteInfo, so with several non-inviters the last one wins. A
            // parse error still delivers whatever was filled in so far.
            JSONArray members = new JSONArray(jcNotify.conf2Notify.receiveInvite.memberList);
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                String userIdentity = member.optString("userIdentity");
                String userId = MtcEngine.getInstance().userUriToUserId(userIdentity);
                if (TextUtils.equals(userIdentity, jcNotify.conf2Notify.receiveInvite.inviterUri)) {
                    //邀请人
                    inviter.userId = userId;
                    inviter.displayName = member.optString("memberName");
                    inviter.isChairman = member.optInt("isChairman") == 1;

                } else {
                    inviteInfo.userId = userId;
                    inviteInfo.expandInfo = member.optString("memberExpand");

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyInviteReceived(conferenceInfo, inviter, inviteInfo);
    }

    private void dealReserveConfStart(JCNotify jcNotify) {
        if (jcNotify.conf2Notify.type != 44) {
            return;
        }

        JCConferenceReserveInfo info = new JCConferenceReserveInfo();
        try {
            // Fields missing from the JSON get the optString, optInt or optLong defaults, and a
            // parse failure still sends the partly filled info.
            JSONObject jsonObject = new JSONObject(jcNotify.conf2Notify.reserveConfStart.confInfo);
            info.uuid = jsonObject.optString("confUuid");
            info.confNumber = jsonObject.optString("confId");
            info.password = jsonObject.optString("password");
            info.title = jsonObject.optString("title");
            String userIdentity = jsonObject.optString("createUserIdentity");
            info.creator = MtcEngine.getInstance().userUriToUserId(userIdentity);
            info.mediaType = jsonObject.optInt("isConfOpenVideo");
            info.startTime = jsonObject.optLong("startTime");
            info.duration = jsonObject.optInt("keepDuration");
            info.state = jsonObject.optInt("confStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyReserveConfStart(info);
    }

    private int translateFromMtcReason(int mtcReason) {
        // The engine reasons listed here map to the callback reason codes, and any other value
        // passes through unchanged: 2517 becomes 15, while 2500 stays 2500.
        switch (mtcReason) {
            case 2001:
                return 8;
            case 2002:
                return 6;
            case 2003:
                return 7;
            case 2005:
                return 9;
            case 2103:
                return 2;
            case 2104:
                return 11;
            case 2106:
                return 10;
            case 2505:
                return 12;
            case 2517:
                return 15;
            case 2520:
                return 13;
            case 2522:
                return 14;
            case 2523:
                return 16;
            default:
                return mtcReason;
        }
    }

    private int translateToMtcPictureSize(int pictureSize) {
        // Sizes 1 to 4 map to 256 times the size (so 3 gives 768); any other value maps to 0.
        if (pictureSize == 1) {
            return 256;
        } else if (pictureSize == 2) {
            return 512;
        } else if (pictureSize == 3) {
            return 768;
        } else if (pictureSize == 4) {
            return 1024;
        }
        return 0;
    }

    @Override
    public boolean setParticipantRole(String userId, int role) {
        if (mState != 2) {
            JCLog.error(TAG, "setParticipantRole 未在会议中");
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "setParticipantRole userId null or empty");
            return false;
        }

        // Only roles 0 and 1 are accepted, and only when the role differs from the member's
        // current type. Both use mask 3: role 0 sets value 3, turning both masked bits on, and
        // role 1 sets 0, clearing them.
        if (role != 0 && role != 1) {
            JCLog.error(TAG, "setParticipantRole JCConferenceParticpantType 类型不支持 ");
            return false;
        }

        JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
        if (participant == null) {
            JCLog.error(TAG, "setParticipantRole 该userId对应的成员不在会议中 ");
            return false;
        }

        if (participant.getType() == role) {
            JCLog.error(TAG, "setParticipantRole role相同");
            return false;
        }

        JCParam.Conf2SetRole conf2SetRole = new JCParam.Conf2SetRole();
        conf2SetRole.confId = mConferenceInfo.getConfId();
        conf2SetRole.userUri = participant.uri;
        conf2SetRole.mask = 3;
        if (role == 0) {
            conf2SetRole.value = 3;
        } else {
            conf2SetRole.value = 0;
        }
        JCResult result = MtcEngine.getInstance().conf2SetRole(conf2SetRole);
        return result.succ;
    }

    @Override
    public boolean setParticipantRoleEx(String userId, int mask, int value) {
        if (mState != 2) {
            JCLog.error(TAG, "setParticipantRoleEx 未在会议中");
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "setParticipantRoleEx userId null or empty");
            return false;
        }

        JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
        if (participant == null) {
            JCLog.error(TAG, "setParticipantRoleEx 该userId对应的成员不在会议中 ");
            return false;
        }

        // The caller's mask and value are passed through with no role check or comparison.
        JCParam.Conf2SetRole conf2SetRole = new JCParam.Conf2SetRole();
        conf2SetRole.confId = mConferenceInfo.getConfId();
        conf2SetRole.userUri = participant.uri;
        conf2SetRole.mask = mask;
        conf2SetRole.value = value;

        JCResult result = MtcEngine.getInstance().conf2SetRole(conf2SetRole);
        return result.succ;

    }

    private String currentSelfUserId() {
        String uid = "";
        // Normal mode uses the client's user id. In proxy mode the engine configuration picks the
        // uid or the uri, and member user ids must be in the same form for self matching (mSelf,
        // the screen sharer, the message sender) to succeed.
        if (!mProxyMode) {
            uid = mClient.getUserId();
        } else {
            uid = MtcConfDb.Mtc_ConfDbGetUseUid() ? MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri();
        }
        return uid;
    }

    private JCConferenceQueryConfResult genSearchResult(String jsonCount, String jsonConfs) {
        JCConferenceQueryConfResult result = new JCConferenceQueryConfResult();
        // Each part is parsed only when non-empty. Missing count keys become 0, and if the array
        // fails partway, the entries parsed so far are kept.
        if (!TextUtils.isEmpty(jsonCount)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonCount);
                result.mapCount = new HashMap<>();
                result.mapCount.put("ReservedCountKey", jsonObject.optInt("reserveConf"));
                result.mapCount.put("StartedCountKey", jsonObject.optInt("startConf"));
                result.mapCount.put("CanceledCountKey", jsonObject.optInt("cancelConf"));
                result.mapCount.put("EndedCountKey", jsonObject.optInt("endConf"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(jsonConfs)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonConfs);
                result.listReserveInfo = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JCConferenceReserveInfo info = JCConferenceReserveInfo.jsonStringToReserveInfo(jsonObject.toString());
                    result.listReserveInfo.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
