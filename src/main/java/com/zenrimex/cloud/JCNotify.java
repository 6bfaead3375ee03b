/*
 * Turns a named notification from the native communication layer, together with its JSON info
 * string, into a typed Java object that callers can switch on. create picks a category from the
 * name's prefix and records the cookie and the category code in type. It then builds one category
 * object, whose constructor matches the full name, sets its own type code and fills one nested
 * payload object from the JSON keys. Callers read the outer type, then the matching category
 * field, then that object's type and payload field; the other fields stay null. Some payloads also
 * query native call or conference state, or use MtcEngine to map user URIs to user ids, while they
 * parse.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcBuddyConstants;
import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCallExt;
import com.justalk.cloud.lemon.MtcCcConstants;
import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcConf;
import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcFs2Constants;
import com.justalk.cloud.lemon.MtcFsConstants;
import com.justalk.cloud.lemon.MtcGroupConstants;
import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcSgwConstants;
import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUeConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for one parsed notification. It is built only through create, which fills cookie, type
 * and the single category field that type points at.
 */
class JCNotify {
    /**
     * Name prefixes that create tests. Several overlap: "MtcConf2..." also starts with "MtcConf",
     * and "MtcFs2..." also starts with "MtcFs". That overlap is why create must test the longer
     * prefix first.
     */
    private static final String TAG_CLI = "MtcCli";
    private static final String TAG_UE = "MtcUe";
    private static final String TAG_CONF = "MtcConf";
    private static final String TAG_CONF2 = "MtcConf2";
    private static final String TAG_PUSH = "MtcPush";
    private static final String TAG_SGW = "MtcSgw";
    private static final String TAG_CALL = "MtcCall";
    private static final String TAG_IM = "MtcIm";
    private static final String TAG_FS2 = "MtcFs2";
    private static final String TAG_GROUP = "MtcGroup";
    private static final String TAG_BUDDY = "MtcBuddy";
    private static final String TAG_CC = "MtcCc";
    private static final String TAG_FS = "MtcFs";
    private static final String TAG_ZMF = "Zmf";


    /**
     * Picks the category from the first prefix in the if chain that name starts with, and returns
     * null when none matches. Order matters: "MtcConf2JoinOkNotification" also starts with
     * "MtcConf", so CONF2 is tested before CONF; "MtcFs2UploadOkNotification" also starts with
     * "MtcFs", so STORAGE is tested before FS. name must be non-null because startsWith is called
     * on it. Every matching branch sets cookie and type before building the category object.
     */
    public static JCNotify create(String name, int cookie, String info) {
        // Stays null when no tested prefix matches, and the caller gets null back instead of a
        // JCNotify.
        JCNotify notify = null;

        // Names from MtcCli and MtcUe share the Cli payload; Cli handles the MtcUe property result
        // itself.
        if (name.startsWith(TAG_CLI) || name.startsWith(TAG_UE)) {
            //  CliNotify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = CLI;
            // The category classes are inner, non-static classes, so they are built with
            // notify.new and bound to this notify instance; the outer object has to exist before
            // the payload can be created.
            notify.cliNotify = notify.new Cli(name, info);

        } else if (name.startsWith(TAG_CONF2)) {
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = CONF2;
            // Conf2 finds its own sub-type by looking up the full name's index in its NAMES table,
            // not through a chain of equals checks.
            notify.conf2Notify = notify.new Conf2(name, info);
        } else if (name.startsWith(TAG_PUSH)) {
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = PUSH;
            notify.pushNotify = notify.new Push(name, info);
        } else if (name.startsWith(TAG_CONF) || name.startsWith(TAG_SGW)) {
            //  confNotify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = CONF;
            notify.confNotify = notify.new Conf(name, info);

        } else if (name.startsWith(TAG_CALL)){
            //callNotify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = CALL;
            notify.callNotify = notify.new Call(name,info);
        } else if (name.startsWith(TAG_IM)) {
            //message Notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = MESSAGE;
            notify.messageNotify = notify.new Message(name,info);
        } else if (name.startsWith(TAG_FS2)) {
            //storage Notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = STORAGE;
            // Names starting with "MtcFs2" reach this branch and become STORAGE; only names that
            // start with "MtcFs" but not "MtcFs2" fall through to the FS branch further down.
            notify.storageNotify = notify.new Storage(name,info);
        } else if (name.startsWith(TAG_GROUP)) {
            //group notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = GROUP;
            notify.cookie = cookie;
            notify.groupNotify = notify.new Group(name, info);
        } else if (name.startsWith(TAG_BUDDY)) {
            //account notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = ACCOUNT;
            notify.accountNotify = notify.new Account(name, info);
        } else if (name.startsWith(TAG_CC)) {
            //call center notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = CALL_CENTER;
            notify.callCenterNotify = notify.new CallCenter(name,info);
        } else if (name.startsWith(TAG_FS)) {
            //fs notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = FS;
            // The only plain "MtcFs" names left here are the older file-service ones that Fs
            // handles. An "MtcFs2..." name never gets this far.
            notify.fs = notify.new Fs(name,info);
        } else if (name.startsWith(TAG_ZMF)) {
            //media notify
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = MEDIA;
            // "Zmf" names carry media events; Media handles the video-render ones.
            notify.mediaNotify = notify.new Media(name,info);
        }
        // Exactly one of the category fields is set when notify is non-null, matching notify.type.
        return notify;
    }

    /**
     * Copied from the caller unchanged; nothing in this class reads it back.
     */
    public int cookie;

    /**
     * Category code from CLI to GROUP below. It tells which one payload field (cliNotify,
     * confNotify and so on) is non-null.
     */
    public @Type int type;
    /**
     * Sub-type codes for Cli.type. Each category's codes start again at 0 for NONE. A number
     * therefore has meaning only together with the payload it came from: 1 is CLI_LOGIN_OK in Cli
     * but CONF_JOIN_OK in Conf.
     */
    public static final int CLI_NONE = 0;
    public static final int CLI_LOGIN_OK = 1;
    public static final int CLI_LOGIN_FAIL = 2;
    public static final int CLI_DID_LOGOUT = 3;
    public static final int CLI_LOGOUTED = 4;
    public static final int CLI_RECONNECTING = 5;
    public static final int CLI_RECONNECT_OK = 6;
    public static final int CLI_PROPERTY_GET_OK = 7;

    /**
     * Sub-type codes for Conf.type. CONF_NONE remains when the name matches none of Conf's
     * branches, and the other codes each name one branch of the Conf constructor.
     */
    public static final int CONF_NONE = 0;
    public static final int CONF_JOIN_OK = 1;
    public static final int CONF_JOIN_FAIL = 2;
    public static final int CONF_LEAVE = 3;
    public static final int CONF_QUERY_OK = 4;
    public static final int CONF_QUERY_FAIL = 5;
    public static final int CONF_ADD_PARTICIPANT = 6;
    public static final int CONF_REMOVE_PARTICIPANT = 7;
    public static final int CONF_PARTICIPANT_CNANGED = 8;
    public static final int CONF_VOLUME_CHANGED = 9;
    public static final int CONF_ERROR_EVENT = 10;
    public static final int CONF_PROP_CNANGED = 11;
    public static final int CONF_MESSAGE_RECEIVED = 12;
    public static final int CONF_SIP_INVITE_OK = 13;
    public static final int CONF_SIP_INVITE_FAIL = 14;
    public static final int CONF_CANCEL_RESERVATION_Ok = 15;
    public static final int CONF_CANCEL_RESERVATION_FAIL = 16;
    public static final int CONF_NETWORK_STATUSES_CHANGED = 17;
    public static final int CONF_INVITE_RECEIVED = 18;
    public static final int CONF_INVITE_CANCEL = 19;


    /**
     * Sub-type codes for Call.type. CALL_MESSAGE is used for both INFO and stream-data messages;
     * Call.Message.tunnel tells them apart.
     */
    public static final int CALL_NONE = 0;
    public static final int CALL_DIDTERM = 1;
    public static final int CALL_TERMED = 2;
    public static final int CALL_INCOMING = 3;
    public static final int CALL_TALKING = 4;
    public static final int CALL_CONNECTING = 5;
    public static final int CALL_ALERTED = 6;
    public static final int CALL_MESSAGE = 7;
    public static final int CALL_OTHER_VIDEO_STATUS = 8;
    public static final int CALL_MISS_CALL = 9;
    public static final int CALL_NET_STATUS = 10;
    public static final int CALL_TRYING = 11;

    /**
     * Sub-type codes for Message.type; only MESSAGE_RECV_MESSAGE carries data.
     */
    public static final int MESSAGE_NONE = 0;
    public static final int MESSAGE_SEND_OK = 1;
    public static final int MESSAGE_SEND_FAIL = 2;
    public static final int MESSAGE_RECV_MESSAGE = 3;

    /**
     * Sub-type codes for Group.type. FETCH_GROUP is for the whole group list and FETCH_GROUP_INFO
     * is for one group; the same refresh name maps to either by its RidType.
     */
    static final int GROUP_TYPE_NONE = 0;
    static final int GROUP_TYPE_CREATE_OK = 1;
    static final int GROUP_TYPE_CREATE_FAIL = 2;
    static final int GROUP_TYPE_FETCH_GROUP_OK = 3;
    static final int GROUP_TYPE_FETCH_GROUP_FAIL = 4 ;
    static final int GROUP_TYPE_GROUP_LIST_CHANGE = 5;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_OK = 6;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_FAIL = 7;
    static final int GROUP_TYPE_GROUP_INFO_CHANGE = 8;
    static final int GROUP_TYPE_LEAVE_OK = 9;
    static final int GROUP_TYPE_LEAVE_FAIL = 10;
    static final int GROUP_TYPE_DISSOLVE_OK = 11;
    static final int GROUP_TYPE_DISSOLVE_FAIL = 12;
    static final int GROUP_TYPE_DEAL_MEMBERS_OK = 13;
    static final int GROUP_TYPE_DEAL_MEMBERS_FAIL = 14;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_OK = 15;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_FAIL = 16;
    /**
     * Values of changeType on NotifyItem and NotifyMember. A full refresh marks every entry ADD; a
     * partial refresh uses all three.
     */
    static final int GROUP_CHANGE_TYPE_ADD = 0;
    static final int GROUP_CHANGE_TYPE_REMOVE = 1;
    static final int GROUP_CHANGE_TYPE_UPDATE = 2;

    /**
     * Sub-type codes for CallCenter.type. CHECK_IN_OK is written first, but its value 5 still
     * falls between QUERY_WAIT_COUNT_FAIL (4) and CHECK_IN_FAIL (6).
     */
    static final int CALL_CENTER_TYPE_CHECK_IN_OK = 5;
    static final int CALL_CENTER_TYPE_NONE = 0;
    static final int CALL_CENTER_TYPE_CREATE_OK = 1;
    static final int CALL_CENTER_TYPE_CREATE_FAIL = 2;
    static final int CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK = 3;
    static final int CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL = 4;
    static final int CALL_CENTER_TYPE_CHECK_IN_FAIL = 6;
    static final int CALL_CENTER_TYPE_CHECK_OUT_OK = 7;
    static final int CALL_CENTER_TYPE_CHECK_OUT_FAIL = 8;
    static final int CALL_CENTER_TYPE_APPLY_OK = 9;
    static final int CALL_CENTER_TYPE_APPLY_FAIL = 10;
    static final int CALL_CENTER_TYPE_KEEP_ALIVE_OK = 11;
    static final int CALL_CENTER_TYPE_KEEP_ALIVE_FAIL = 12;


    /**
     * Sub-type codes for Account.type.
     */
    public static final int ACCOUNT_NONE = 0;
    public static final int ACCOUNT_QUERY_USER_STATUS_OK = 1;
    public static final int ACCOUNT_QUERY_USER_STATUS_FAIL = 2;

    /**
     * Sub-type codes for Fs.type; only FS_TYPE_SHARE_OK comes with a payload.
     */
    static final int FS_TYPE_NONE = 0;
    static final int FS_TYPE_UPLOAD_OK = 1;
    static final int FS_TYPE_UPLOAD_FAIL = 2;
    static final int FS_TYPE_DOWNLOAD_OK = 3;
    static final int FS_TYPE_DOWNLOAD_FAIL = 4;
    static final int FS_TYPE_SHARE_OK = 5;
    static final int FS_TYPE_SHARE_FAIL = 6;

    /**
     * Sub-type codes for Storage.type. STORAGE_PROGRESS covers both upload and download progress,
     * and STORAGE_NONE (0) is declared further down.
     */
    public static final int STORAGE_PROGRESS = 1;
    public static final int STORAGE_SEND_OK = 2;
    public static final int STORAGE_SEND_FAIL = 3;
    public static final int STORAGE_RECV_OK = 4;
    public static final int STORAGE_RECV_FAIL = 5;

    /**
     * Values of Call.Message.tunnel: 0 for an INFO body, 1 for named stream data.
     */
    public static final int CALL_MESSAGE_TYPE_INFO = 0;
    public static final int CALL_MESSAGE_TYPE_STREAM_DATA = 1;

    static final int STORAGE_NONE = 0;

    /**
     * Sub-type codes for Media.type.
     */
    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_RENDER_RECEIVED = 1;
    static final int MEDIA_TYPE_RENDER_START = 2;


    /**
     * Values of the outer type field, set by create from the name prefix.
     */
    public static final int CLI = 0;
    public static final int CONF = 1;
    public static final int CALL = 2;
    public static final int CONF2 = 3;
    public static final int STORAGE = 4;
    public static final int PUSH = 5;
    public static final int ACCOUNT = 6;
    public static final int CALL_CENTER = 7;
    public static final int FS = 8;
    public static final int MEDIA = 9;
    public static final int MESSAGE = 10;
    public static final int GROUP = 11;




    /**
     * Payload fields, one per category. create fills only the one that matches type, so reading
     * any other gives null.
     */
    public Conf confNotify;
    public Conf2 conf2Notify;
    public Push pushNotify;
    public Cli cliNotify;
    public Call callNotify;
    public Message messageNotify;
    public Storage storageNotify;
    public Group groupNotify;
    public Account accountNotify;
    public CallCenter callCenterNotify;
    public Fs fs;
    public Media mediaNotify;

    /**
     * Marker annotations with SOURCE retention. They document which code set an int field holds
     * and are dropped by the compiler, so nothing is checked at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {}

    @Retention(RetentionPolicy.SOURCE)
    @interface GroupType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface GroupChangeType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface CallCenterType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AccountType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface FsType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface StorageType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface MessageType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface CliType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface ConfType {}

    /**
     * Payload for names starting with "MtcCall". The constructor matches the full name, sets type
     * to a CALL_ code and creates the one nested object for it. A name that matches none leaves
     * type at CALL_NONE and every nested object null.
     */
    public class Call implements MtcCallConstants {
        public @CallType int type = CALL_NONE;
        public DidTerm didTerm;
        public Termed termed;
        public Incoming incoming;
        public Trying trying;
        public Talking talking;
        public Connecting connecting;
        public Alerted alerted;
        public Message message;
        public OtherVideoStatus otherVideoStatus;
        public MissCall missCall;
        public NetStatus netStatus;



        /**
         * info is parsed once up front; a parse failure is only printed and leaves jsonObject
         * null. The Incoming, Trying and Connecting branches also query MtcCall or MtcCallExt
         * about the live call, using the id read from info.
         */
        public Call(String name, String info) {
            JSONObject jsonObject = null;

            try {
                if (info != null) {
                    jsonObject = new JSONObject(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (name.equals("MtcCallDidTermNotification")) {
                type = CALL_DIDTERM;
                didTerm = new DidTerm();
                // optLong and optInt return 0 when a key is missing, so a DidTerm without a status
                // code reports 0.
                didTerm.callId = jsonObject.optLong("MtcCallIdKey");
                didTerm.statusCode = jsonObject.optInt("MtcCallStatusCodeKey");
            } else if (name.equals("MtcCallTermedNotification")) {
                // Termed differs from DidTerm by also keeping the text under
                // MtcCallDescriptionKey, or "" when that key is absent.
                type = CALL_TERMED;
                termed = new Termed();
                termed.callId = jsonObject.optLong("MtcCallIdKey");
                termed.statusCode = jsonObject.optInt("MtcCallStatusCodeKey");
                termed.desc = jsonObject.optString("MtcCallDescriptionKey");
            } else if (name.equals("MtcCallIncomingNotification")) {
                type = CALL_INCOMING;
                incoming = new Incoming();
                incoming.callId = jsonObject.optLong("MtcCallIdKey");
                // The native call queries take an int id, so the long from optLong is narrowed. A
                // missing MtcCallIdKey gives id 0.
                incoming.video = MtcCall.Mtc_CallHasVideo((int)incoming.callId);
                // The render id used for this call's video is the name that Mtc_CallGetName
                // returns for it.
                incoming.renderId = MtcCall.Mtc_CallGetName((int)incoming.callId);
                incoming.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int)incoming.callId);
                // Kept as the raw string, or "" when the key is absent, since optString defaults
                // to "".
                incoming.extraParam = jsonObject.optString("MtcUserDataKey");
                String peerUri = MtcCall.Mtc_CallGetPeerUri((int)incoming.callId);
                String peerDisplayName = MtcCall.Mtc_CallGetPeerDisplayName((int)incoming.callId);
                // With a peer URI, userId is mapped from it and displayName falls back to userId
                // when the peer has no display name. For example, a URI that MtcEngine maps to
                // "bob" with an empty display name gives displayName "bob". Without a URI, uri and
                // displayName become "" and userId stays null.
                if (!TextUtils.isEmpty(peerUri)) {
                    incoming.uri = peerUri;
                    incoming.userId = MtcEngine.getInstance().userUriToUserId(incoming.uri);
                    if (!TextUtils.isEmpty(peerDisplayName)) {
                        incoming.displayName = peerDisplayName;
                    } else {
                        incoming.displayName = incoming.userId;
                    }

                } else {
                    incoming.uri = "";
                    incoming.displayName = "";
                }

            } else if (name.equals("MtcCallTryingNotification")) {
                type = CALL_TRYING;
                trying = new Trying();
                trying.callId = jsonObject.optLong("MtcCallIdKey");
                // The server-side call id comes from MtcCallExt at parse time, not from info.
                trying.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int)trying.callId);
            } else if (name.equals("MtcCallTalkingNotification")) {
                type = CALL_TALKING;
                talking = new Talking();
                // Talking carries only the call id.
                talking.callId = jsonObject.optLong("MtcCallIdKey");
            } else if (name.equals("MtcCallConnectingNotification")) {
                type = CALL_CONNECTING;
                connecting = new Connecting();
                connecting.callId = jsonObject.optLong("MtcCallIdKey");
                // Whether the call has video is asked of the native call, not read from info.
                connecting.video = MtcCall.Mtc_CallHasVideo((int) connecting.callId);
            } else if (name.equals("MtcCallAlertedNotification")) {
                type = CALL_ALERTED;
                alerted = new Alerted();
                alerted.callId = jsonObject.optLong("MtcCallIdKey");
                // The alert type is kept as the raw int from MtcCallAlertTypeKey, or 0 when it is
                // missing.
                alerted.type = jsonObject.optInt("MtcCallAlertTypeKey");
            } else if (name.equals("MtcCallInfoReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                // An INFO message has only a body, so message.type stays null for this tunnel.
                message.tunnel = CALL_MESSAGE_TYPE_INFO;
                message.callId = jsonObject.optLong("MtcCallIdKey");
                message.content = jsonObject.optString("MtcCallBodyKey");
            } else if (name.equals("MtcCallStreamDataReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                // Stream data carries a name and a value: the name goes into message.type and the
                // value into content.
                message.tunnel = CALL_MESSAGE_TYPE_STREAM_DATA;
                message.callId = jsonObject.optLong("MtcCallIdKey");
                message.type = jsonObject.optString("MtcCallDataNameKey");
                message.content = jsonObject.optString("MtcCallDataValueKey");
            }else if (name.equals("MtcCallVideoReceiveStatusChangedNotification")) {
                type = CALL_OTHER_VIDEO_STATUS;
                otherVideoStatus = new OtherVideoStatus();
                otherVideoStatus.callId = jsonObject.optLong("MtcCallIdKey");
                // The peer's video receive status is kept as the raw int under
                // MtcCallVideoStatusKey.
                otherVideoStatus.status = jsonObject.optInt("MtcCallVideoStatusKey");
            } else if (name.equals("MtcCallMissedNotification")) {
                type = CALL_MISS_CALL;
                missCall = new MissCall();
                // A missed call has no live call id, so everything comes from info and no native
                // call is queried.
                missCall.serverCallId = jsonObject.optString("MtcCallServerIdKey");
                missCall.video = jsonObject.optBoolean("MtcCallIsVideoKey");
                missCall.time = jsonObject.optLong("MtcCallStartTimeKey");
                missCall.uri = jsonObject.optString("MtcCallPeerUriKey");
                missCall.userId = MtcEngine.getInstance().userUriToUserId(missCall.uri);
                missCall.displayName = jsonObject.optString("MtcCallPeerNameKey");
                // displayName falls back to the mapped user id when MtcCallPeerNameKey is empty or
                // missing.
                if (TextUtils.isEmpty(missCall.displayName)) {
                    missCall.displayName = missCall.userId;
                }
            } else if (name.equals("MtcCallNetworkStatusChangedNotification")) {
                type = CALL_NET_STATUS;
                netStatus = new NetStatus();
                netStatus.callId = jsonObject.optLong("MtcCallIdKey");
                // send and video say which stream the status describes; optBoolean gives false for
                // a missing key.
                netStatus.send = jsonObject.optBoolean("MtcCallIsSendKey");
                netStatus.video = jsonObject.optBoolean("MtcCallIsVideoKey");
                netStatus.status = jsonObject.optInt("MtcCallNetworkStatusKey");
                // Only receive-side figures are copied: RTT, jitter, loss ratio and current bit
                // rate, each as an int that is 0 when absent.
                netStatus.receiveRtt = jsonObject.optInt("MtcCallReceiveRttKey");
                netStatus.receiveJitter = jsonObject.optInt("MtcCallReceiveJitterKey");
                netStatus.receiveLostRate = jsonObject.optInt("MtcCallReceiveLostRatioKey");
                netStatus.receiveCurBitRate = jsonObject.optInt("MtcCallReceiveCurBitRateKey");
            }
        }

        /**
         * Payload holders here hold data only; their constructors set no fields, and the Call
         * constructor fills them.
         */
        public class DidTerm {
            public long callId;
            public int statusCode;

            public DidTerm() {
                InstallDex.stub();
            }
        }

        public class Termed {
            public long callId;
            public int statusCode;
            public String desc;

            public Termed() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CALL_INCOMING. userId stays null when the peer URI is empty, while uri and
         * displayName are "" in that case.
         */
        public class Incoming {
            public long callId;
            public boolean video;
            public String userId;
            public String uri;
            public String displayName;
            public String renderId;
            public String serverCallId;

            public String extraParam;

            public Incoming() {
                InstallDex.stub();
            }
        }

        public class Trying {
            public long callId;
            public String serverCallId;

            public Trying() {
                InstallDex.stub();
            }
        }

        public class Talking {
            public long callId;

            public Talking() {
                InstallDex.stub();
            }
        }

        public class Connecting {
            public long callId;
            public boolean video;

            public Connecting() {
                InstallDex.stub();
            }
        }

        public class Alerted {
            public long callId;
            public int type;

            public Alerted() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CALL_MESSAGE. tunnel holds a CALL_MESSAGE_TYPE_ value, and type is filled
         * only for stream data.
         */
        public class Message {
            public long callId;
            public @CallMessageTunnel int tunnel;
            public String content;
            public String type;

            public Message() {
                InstallDex.stub();
            }
        }

        public class OtherVideoStatus {
            public long callId;
            public int status;

            public OtherVideoStatus() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CALL_MISS_CALL. time is the value of MtcCallStartTimeKey, or 0 when that key
         * is missing.
         */
        public class MissCall {
            public String serverCallId;
            public boolean video;
            public long time;
            public String uri;
            public String userId;
            public String displayName;

            public MissCall() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CALL_NET_STATUS. The receive* fields are ints copied from info, and status is
         * the raw network status code.
         */
        public class NetStatus {
            public long callId;
            public boolean send;
            public boolean video;
            public int status;
            public int receiveRtt;
            public int receiveJitter;
            public int receiveLostRate;
            public int receiveCurBitRate;

            public NetStatus() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Public so code outside the package can mark fields that hold a Call.Message.tunnel value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallMessageTunnel {}

    @Retention(RetentionPolicy.SOURCE)
    @interface CallType {}


    /**
     * Payload for names starting with "MtcCli" or "MtcUe". Login, logout and reconnect results set
     * type, and only some of them create a holder. The MtcUe property result is kept only for the
     * nickname property.
     */
    public class Cli implements MtcCliConstants, MtcUeConstants {
        public @CliType int type = CLI_NONE;
        public LoginOk loginOk;
        public LoginFail loginFail;
        public DidLogout didLogout;
        public Logouted logouted;
        public PropertyGetOk propertyGetOk;

        /**
         * Leaves type at CLI_NONE and every holder null.
         */
        public Cli() {
        }

        /**
         * A parse failure is printed and leaves jsonObject null. The login-OK and reconnect
         * branches do not read it.
         */
        public Cli(String name, String info) {
            JSONObject jsonObject = null;

            try {
                if (info != null) {
                    jsonObject = new JSONObject(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (name.equals("MtcCliServerLoginOkNotification")) {
                type = CLI_LOGIN_OK;
                loginOk = new LoginOk();
                // The uid comes from MtcUe.Mtc_UeGetUid() when the notification is parsed, not
                // from info.
                loginOk.uid = MtcUe.Mtc_UeGetUid();
            } else if (name.equals("MtcCliServerLoginDidFailNotification")) {
                type = CLI_LOGIN_FAIL;
                loginFail = new LoginFail();
                // statusCode is 0 when MtcCliStatusCodeKey is missing.
                loginFail.statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerDidLogoutNotification")) {
                type = CLI_DID_LOGOUT;
                didLogout = new DidLogout();
                didLogout.statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerLogoutedNotification")) {
                type = CLI_LOGOUTED;
                logouted = new Logouted();
                logouted.statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliReconnectingNotification")){
                // Reconnecting and reconnect-OK set only type; no holder is created for them.
                type = CLI_RECONNECTING;
            } else if (name.equals("MtcCliReconnectOkNotification")) {
                type = CLI_RECONNECT_OK;
            } else if (name.equals("MtcUeGetPropertyOkNotification")) {
                String propertyName = jsonObject.optString("MtcUePropertyNameKey");
                String propertyValue = jsonObject.optString("MtcUePropertyValueKey");

                // Only the "Basic.NickName" property produces a result. Any other property name
                // leaves type at CLI_NONE and propertyGetOk null, so callers see nothing for it.
                if (TextUtils.equals(propertyName, "Basic.NickName")) {
                    type = CLI_PROPERTY_GET_OK;
                    propertyGetOk = new PropertyGetOk();
                    // name holds the property's value, which is the nickname, not the property
                    // name.
                    propertyGetOk.name = propertyValue;
                }
            }
        }

        public class LoginOk {
            public String uid;

            public LoginOk() {
                InstallDex.stub();
            }
        }

        public class LoginFail {
            public int statusCode;

            public LoginFail() {
                InstallDex.stub();
            }
        }

        public class DidLogout {
            public int statusCode;

            public DidLogout() {
                InstallDex.stub();
            }
        }

        public class Logouted {
            public int statusCode;

            public Logouted() {
                InstallDex.stub();
            }
        }

        public class PropertyGetOk {
            public String name;

            public PropertyGetOk() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for names starting with "MtcConf" or "MtcSgw". The whole parse sits in one try
     * block, so a JSONException thrown part way stops the filling but keeps the type and the
     * fields already set. getJSONArray on a missing list is one such case.
     */
    public class Conf implements MtcConfConstants, MtcSgwConstants {
        public @ConfType int type = CONF_NONE;
        public QueryOk queryOk;
        public QueryFail queryFail;
        public JoinOk joinOk;
        public JoinFail joinFail;
        public AddParticipant addParticipant;
        public Leave leave;
        public Stop stop;
        public RemoveParticipant removeParticipant;
        public ParticipantChanged participantChanged;
        public VolumeChanged volumeChanged;
        public ErrorEvent errorEvent;
        public PropChange propChange;
        public MessageReceived messageReceived;
        public InviteReceived inviteReceived;
        public NetStatus netStatus;


        /**
         * Empty or null info becomes "{}", so the opt getters return their defaults (0, "", false)
         * instead of failing; getJSONArray and getString still throw on missing keys.
         */
        public Conf(String name, String info) {
            JSONObject jsonObject;

            try {
                if (TextUtils.isEmpty(info)) {
                    info = "{}";
                }
                jsonObject = new JSONObject(info);

                if (TextUtils.equals(name, "MtcConfQueryOkNotification")) {
                    type = CONF_QUERY_OK;
                    queryOk = new QueryOk();
                    queryOk.number = jsonObject.optInt("MtcConfNumberKey");
                    queryOk.capacity = jsonObject.optInt("MtcConfCapacityKey");
                    queryOk.title = jsonObject.optString("MtcConfTitleKey");
                    queryOk.video = jsonObject.optBoolean("MtcConfIsVideoKey");
                    queryOk.region = new Region();
                    queryOk.region.rid = jsonObject.optInt("MtcRegionIdKey");
                    queryOk.region.name = jsonObject.optString("MtcRegionNameKey");
                    queryOk.region.desc = jsonObject.optString("MtcRegionDescKey");
                    queryOk.clientCount = jsonObject.optInt("MtcConfClientCountKey");
                    // getJSONArray throws when MtcConfMemberListKey is absent. The outer catch
                    // then leaves queryOk with its scalar fields but an empty mMembers, which is
                    // created in the QueryOk constructor. Members are stored as user ids mapped
                    // from their URIs.
                    JSONArray jsonArr = jsonObject.getJSONArray("MtcConfMemberListKey");

                    for (int i = 0; i < jsonArr.length(); i++) {
                        queryOk.mMembers.add(MtcEngine.getInstance().userUriToUserId(jsonArr.getString(i)));
                    }
                }else if (TextUtils.equals(name, "MtcConfQueryDidFailNotification")) {
                    type = CONF_QUERY_FAIL;
                    queryFail = new QueryFail();
                    queryFail.reason = jsonObject.optInt("MtcConfReasonKey");
                    queryFail.detailReason = jsonObject.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")) {
                    type = CONF_JOIN_OK;
                    joinOk = new JoinOk();
                    joinOk.confUri = jsonObject.optString("MtcConfUriKey");
                    joinOk.confId = jsonObject.optInt("MtcConfIdKey");
                    joinOk.number = jsonObject.optInt("MtcConfNumberKey");
                    joinOk.viewMode = jsonObject.optInt("MtcConfViewModeKey");
                    joinOk.qualityGrade = jsonObject.optInt("MtcConfQualityGradeKey");
                    joinOk.videoSquare = jsonObject.optBoolean("MtcConfVideoSquareKey");
                    joinOk.title = jsonObject.optString("MtcConfTitleKey");
                    joinOk.screenUserUri = jsonObject.optString("MtcConfScreenUserKey");
                    // The screen-share fields are filled only when a screen user URI is present;
                    // otherwise screenUserId and screenRenderId stay null, not "". The render id
                    // is read from the native conference property "ScreenURI".
                    if (!TextUtils.isEmpty(joinOk.screenUserUri)) {
                        joinOk.screenUserId = MtcEngine.getInstance().userUriToUserId(joinOk.screenUserUri);
                        joinOk.screenRenderId = MtcConf.Mtc_ConfGetProp(joinOk.confId, "ScreenURI");
                    }
                    joinOk.region = new Region();
                    joinOk.region.rid = jsonObject.optInt("MtcRegionIdKey");
                    joinOk.region.name = jsonObject.optString("MtcRegionNameKey");
                    joinOk.region.desc = jsonObject.optString("MtcRegionDescKey");
                    joinOk.data = jsonObject.optString("MtcConfDataKey");
                    // partps is created before the list is read, so a missing list leaves it empty
                    // rather than null. deliveryUri is read from the native conference property
                    // "DeliveryURI".
                    joinOk.partps = new ArrayList<>();
                    joinOk.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOk.confId, "DeliveryURI");
                    // A missing MtcConfPartpLstKey throws here and ends the parse, so the custom
                    // properties below are not read and customProperty stays empty.
                    JSONArray jsonArr = jsonObject.getJSONArray("MtcConfPartpLstKey");

                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject obj = jsonArr.getJSONObject(i);
                        Partp partp = new Partp();
                        partp.uri = obj.optString("MtcConfUserUriKey");
                        partp.userId = MtcEngine.getInstance().userUriToUserId(partp.uri);
                        partp.displayName = obj.optString("MtcConfDisplayNameKey");
                        partp.state = obj.optInt("MtcConfStateKey");
                        partp.role = obj.optInt("MtcConfRoleKey");

                        // When the server sends the URI itself as the display name, the mapped
                        // user id is shown instead. For example, a displayName equal to uri ends
                        // up as partp.userId.
                        if (TextUtils.equals(partp.displayName, partp.uri)) {
                            partp.displayName = partp.userId;
                        }

                        joinOk.partps.add(partp);
                    }
                    try {
                        // MtcConfDataKey holds a JSON object serialized as a string, and each pair
                        // is copied into customProperty with its value cast to String. The inner
                        // catch means a missing or non-JSON data string leaves only this map
                        // empty; the raw string is already in joinOk.data.
                        String data = jsonObject.getString("MtcConfDataKey");
                        JSONObject dataJson = new JSONObject(data);
                        Iterator<String> it = dataJson.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = (String)dataJson.get(key);
                            joinOk.customProperty.put(key, value);
                        }
                    } catch (JSONException jsonException) {
                        // custom data is optional
                    }

                } else if (TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
                    type = CONF_JOIN_FAIL;
                    joinFail = new JoinFail();
                    // The join failure is described only by the event and reason ints under
                    // MtcConfEventKey and MtcConfReasonKey.
                    joinFail.confId = jsonObject.optInt("MtcConfIdKey");
                    joinFail.number = jsonObject.optInt("MtcConfNumberKey");
                    joinFail.event = jsonObject.optInt("MtcConfEventKey");
                    joinFail.reason = jsonObject.optInt("MtcConfReasonKey");

                } else if (TextUtils.equals(name, "MtcConfJoinedNotification")) {
                    //会议新成员加入
                    type = CONF_ADD_PARTICIPANT;
                    // The one participant in this event is held in a Partp, so it looks like an
                    // entry of JoinOk.partps.
                    addParticipant = new AddParticipant();
                    addParticipant.partp = new Partp();
                    addParticipant.confId = jsonObject.optInt("MtcConfIdKey");
                    addParticipant.number = jsonObject.optInt("MtcConfNumberKey");
                    addParticipant.partp.uri= jsonObject.optString("MtcConfUserUriKey");
                    addParticipant.partp.userId = MtcEngine.getInstance().userUriToUserId(addParticipant.partp.uri);
                    addParticipant.partp.displayName = jsonObject.optString("MtcConfDisplayNameKey");
                    addParticipant.partp.state = jsonObject.optInt("MtcConfStateKey");
                    addParticipant.partp.role = jsonObject.optInt("MtcConfRoleKey");

                    // Same fallback as in the join list: a display name equal to the URI is
                    // replaced by the user id.
                    if (TextUtils.equals(addParticipant.partp.displayName, addParticipant.partp.uri)) {
                        addParticipant.partp.displayName = addParticipant.partp.userId;
                    }

                } else if (TextUtils.equals(name, "MtcConfDidLeaveNotification")) {
                    // Our own departure from the conference, with event and reason; other members
                    // leaving use MtcConfLeavedNotification below.
                    type = CONF_LEAVE;
                    leave = new Leave();
                    leave.confId = jsonObject.optInt("MtcConfIdKey");
                    leave.number = jsonObject.optInt("MtcConfNumberKey");
                    leave.event = jsonObject.optInt("MtcConfEventKey");
                    leave.reason = jsonObject.optInt("MtcConfReasonKey");

                } else if (TextUtils.equals(name, "MtcConfCancelReservationOkNotification")){
                    // Cancel-reservation success and failure share the Stop holder; only a failure
                    // fills reason and reasonDescription.
                    type = CONF_CANCEL_RESERVATION_Ok;
                    stop = new Stop();
                    stop.number = jsonObject.optInt("MtcConfNumberKey");
                } else if (TextUtils.equals(name, "MtcConfCancelReservationDidFailNotification")) {
                    type = CONF_CANCEL_RESERVATION_FAIL;
                    stop = new Stop();
                    stop.number = jsonObject.optInt("MtcConfNumberKey");
                    stop.reason = jsonObject.optInt("MtcConfReasonKey");
                    stop.reasonDescription = jsonObject.optString("MtcConfDetailReasonKey");

                } else if (TextUtils.equals(name, "MtcConfLeavedNotification")) {
                    //某人退出会议
                    type = CONF_REMOVE_PARTICIPANT;
                    removeParticipant = new RemoveParticipant();
                    // Only the leaving member's uri and userId are set, so displayName stays null
                    // and state and role stay 0.
                    removeParticipant.partp = new Partp();
                    removeParticipant.confId = jsonObject.optInt("MtcConfIdKey");
                    removeParticipant.number = jsonObject.optInt("MtcConfNumberKey");
                    removeParticipant.partp.uri= jsonObject.optString("MtcConfUserUriKey");
                    removeParticipant.partp.userId = MtcEngine.getInstance().userUriToUserId(removeParticipant.partp.uri);
                } else if (TextUtils.equals(name, "MtcConfParticipantChangedNotification")) {
                    // Unlike the add and remove events, the changed member's fields sit directly
                    // on participantChanged, with no Partp.
                    type = CONF_PARTICIPANT_CNANGED;
                    participantChanged = new ParticipantChanged();
                    participantChanged.confId = jsonObject.optInt("MtcConfIdKey");
                    participantChanged.number = jsonObject.optInt("MtcConfNumberKey");
                    participantChanged.uri = jsonObject.optString("MtcConfUserUriKey");
                    participantChanged.userId = MtcEngine.getInstance().userUriToUserId(participantChanged.uri);
                    participantChanged.displayName = jsonObject.optString("MtcConfDisplayNameKey");
                    participantChanged.state = jsonObject.optInt("MtcConfStateKey");
                    participantChanged.role = jsonObject.optInt("MtcConfRoleKey");
                    if (TextUtils.equals(participantChanged.displayName, participantChanged.uri)) {
                        participantChanged.displayName = participantChanged.userId;
                    }

                } else if (TextUtils.equals(name, "MtcConfVolumeChangedNotification")) {
                    //某人音量变化
                    type = CONF_VOLUME_CHANGED;
                    volumeChanged = new VolumeChanged();
                    volumeChanged.confId = jsonObject.optInt("MtcConfIdKey");
                    volumeChanged.number = jsonObject.optInt("MtcConfNumberKey");
                    volumeChanged.mapVolume = new HashMap<>();
                    // optJSONArray returns null for a missing list, and the loop condition checks
                    // for that, so the map is left empty. Keys are user ids, so two entries that
                    // map to the same id keep the later volume.
                    JSONArray jsonValue = jsonObject.optJSONArray("MtcConfPartpVolumeLstKey");

                    for (int i = 0; jsonValue != null && i < jsonValue.length(); i++) {
                        JSONObject obj = jsonValue.getJSONObject(i);
                        volumeChanged.mapVolume.put(MtcEngine.getInstance().userUriToUserId(obj.optString(
                                        "MtcConfUserUriKey")),
                                obj.optInt("MtcConfVolumeKey"));
                    }

                } else if (TextUtils.equals(name, "MtcConfErrorNotification")) {
                    type = CONF_ERROR_EVENT;
                    errorEvent = new ErrorEvent();
                    // The error is described only by event and reason ints; there is no text.
                    errorEvent.confId = jsonObject.optInt("MtcConfIdKey");
                    errorEvent.number = jsonObject.optInt("MtcConfNumberKey");
                    errorEvent.event = jsonObject.optInt("MtcConfEventKey");
                    errorEvent.reason = jsonObject.optInt("MtcConfReasonKey");


                } else if (TextUtils.equals(name, "MtcConfPropertyChangedNotfication")) {
                    type = CONF_PROP_CNANGED;
                    propChange = new PropChange();
                    propChange.confId = jsonObject.optInt("MtcConfIdKey");
                    propChange.number = jsonObject.optInt("MtcConfNumberKey");
                    propChange.title = jsonObject.optString("MtcConfTitleKey");
                    // As in JoinOk, screenUserId and screenRenderId are filled only when a screen
                    // user URI is present, and they stay null otherwise.
                    propChange.screenUserUri = jsonObject.optString("MtcConfScreenUserKey");
                    if (!TextUtils.isEmpty(propChange.screenUserUri)) {
                        propChange.screenUserId = MtcEngine.getInstance().userUriToUserId(propChange.screenUserUri);
                        propChange.screenRenderId = MtcConf.Mtc_ConfGetProp(propChange.confId, "ScreenURI");
                    }

                    try {
                        // Same custom-data handling as for JoinOk: a failure here leaves only
                        // customProperty empty and keeps the title and screen fields already set.
                        String data = jsonObject.getString("MtcConfDataKey");
                        JSONObject dataJson = new JSONObject(data);
                        Iterator<String> it = dataJson.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = (String)dataJson.get(key);
                            propChange.customProperty.put(key, value);
                        }
                    } catch (JSONException jsonException) {
                        // custom data is optional
                    }
                } else if (TextUtils.equals(name, "MtcConfDataReceivedNotification") ||
                        TextUtils.equals(name, "MtcConfBypassDataReceivedNotification") ||
                        TextUtils.equals(name, "MtcConfTextReceivedNotification")) {
                    // Data, bypass data and text messages all become CONF_MESSAGE_RECEIVED; the
                    // fields below depend on which name it was.
                    type = CONF_MESSAGE_RECEIVED;
                    messageReceived = new MessageReceived();
                    messageReceived.confId = jsonObject.optInt("MtcConfIdKey");
                    messageReceived.number = jsonObject.optInt("MtcConfNumberKey");

                    // Text messages set type "text" and take fromUserId from the sender URI. Data
                    // and bypass messages take type and content from the data keys and leave
                    // fromUserId null.
                    if (TextUtils.equals(name, "MtcConfTextReceivedNotification")) {
                        messageReceived.type = "text";
                        messageReceived.fromUserId = MtcEngine.getInstance().userUriToUserId(jsonObject.optString("MtcConfUserUriKey"));
                        messageReceived.content = jsonObject.optString("MtcConfTextKey");
                    } else{
                        messageReceived.type = jsonObject.optString("MtcConfDataTypeKey");
                        messageReceived.content = jsonObject.optString("MtcConfDataContentKey");
                    }

                } else if (TextUtils.equals(name, "MtcSgwDeliInviteOkNotification")) {
                    // SGW invite results carry no payload; only the type code is set.
                    type = CONF_SIP_INVITE_OK;

                } else if (TextUtils.equals(name, "MtcSgwDeliInviteDidFailNotification")) {
                    type = CONF_SIP_INVITE_FAIL;
                } else if ("MtcConfInviteReceivedNotification".equals(name)) {
                    // The inviter is kept as a Partp whose uri and userId are set before the
                    // participant list is read.
                    type = CONF_INVITE_RECEIVED;
                    inviteReceived = new InviteReceived();
                    inviteReceived.confUri = jsonObject.optString("MtcConfUriKey");
                    Partp partp = new Partp();
                    partp.uri = jsonObject.optString("MtcConfUserUriKey");
                    partp.userId = MtcEngine.getInstance().userUriToUserId(partp.uri);
                    inviteReceived.inviter = partp;
                    // Only the first participant entry is read, for the inviter's display name and
                    // the "CustomSerial" serial number; with an empty list both stay null. A
                    // missing list throws and ends the parse, and inviter keeps only uri and
                    // userId.
                    JSONArray partps = jsonObject.getJSONArray("MtcConfPartpLstKey");
                    if (partps.length() > 0) {
                        JSONObject obj = partps.getJSONObject(0);
                        partp.displayName = obj.optString("MtcConfDisplayNameKey");
                        if (TextUtils.equals(partp.displayName, partp.uri)) {
                            partp.displayName = partp.userId;
                        }
                        inviteReceived.serialNumber = obj.optString("CustomSerial");
                    }
                } else if ("MtcConfCancelReceivedNotification".equals(name)) {
                    // An invite cancellation sets only the type; inviteReceived stays null.
                    type = CONF_INVITE_CANCEL;
                } else if (TextUtils.equals(name, "MtcConfNetworkStatusChangedNotification")) {
                    type = CONF_NETWORK_STATUSES_CHANGED;
                    netStatus = new NetStatus();
                    netStatus.partpNetStatusList = new ArrayList<>();
                    netStatus.confId = jsonObject.optInt("MtcConfIdKey");
                    netStatus.number = jsonObject.optInt("MtcConfNumberKey");
                    // getJSONArray throws when the list is missing. partpNetStatusList was created
                    // just before, so it stays empty rather than null.
                    JSONArray jsonValue = jsonObject.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < jsonValue.length(); i++) {
                        JSONObject obj = jsonValue.getJSONObject(i);
                        PartpNetStatus partpNetStatus = new PartpNetStatus();
                        partpNetStatus.userId = MtcEngine.getInstance().userUriToUserId(obj.optString("MtcConfUserUriKey"));
                        partpNetStatus.status = obj.optInt("MtcConfNetworkStatusKey");
                        partpNetStatus.isUpstream = obj.optBoolean("MtcConfIsUpstreamKey");
                        netStatus.partpNetStatusList.add(partpNetStatus);
                    }
                }
            } catch (JSONException e) {
                // The failure is only printed. type and any fields already set stay as they were,
                // so callers can get a partly filled payload.
                e.printStackTrace();
            }
        }

        /**
         * Payload of CONF_QUERY_OK. mMembers is created in the constructor, so it is never null
         * and holds user ids.
         */
        public class QueryOk {
            public int number;
            public int capacity;
            public String title;
            public boolean video;
            public Region region;
            public List<String> mMembers;
            public int clientCount;

            public QueryOk() {
                InstallDex.stub();
                mMembers = new ArrayList<String>();
            }
        }

        public class QueryFail {
            public int reason;
            public String detailReason;

            public QueryFail() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CONF_JOIN_OK. customProperty is created in the constructor and partps by the
         * Conf constructor, so both can be read without a null check once type is CONF_JOIN_OK.
         */
        public class JoinOk {
            public int confId;
            public String confUri;
            public int number;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public String title;
            public String screenUserUri;
            public String screenUserId;
            public String screenRenderId;
            public Region region;
            public String data;

            public String deliveryUri;

            public List<Partp> partps;
            public Map<String, String> customProperty;

            public JoinOk() {
                InstallDex.stub();
                customProperty = new HashMap<String, String>();
            }

        }

        public class JoinFail {
            public int confId;
            public int number;
            public int event;
            public int reason;

            public JoinFail() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of both cancel-reservation results. reason and reasonDescription are filled only
         * on failure.
         */
        public class Stop {
            public int number;
            public int reason;
            public String reasonDescription;

            public Stop() {
                InstallDex.stub();
            }
        }

        public class Leave {
            public int confId;
            public int number;
            public int event;
            public int reason;

            public Leave() {
                InstallDex.stub();
            }
        }
        public class AddParticipant {
            public int confId;
            public int number;
            public Partp partp;

            public AddParticipant() {
                InstallDex.stub();
            }
        }

        public class RemoveParticipant {
            public int confId;
            public int number;
            public Partp partp;

            public RemoveParticipant() {
                InstallDex.stub();
            }
        }

        public class ParticipantChanged {
            public int confId;
            public int number;
            public String uri;
            public String userId;
            public String displayName;
            public int state;
            public int role;

            public ParticipantChanged() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CONF_VOLUME_CHANGED. mapVolume is created by the Conf constructor and maps
         * user id to volume.
         */
        public class VolumeChanged {
            public int confId;
            public int number;
            public Map<String, Integer> mapVolume;

            public VolumeChanged() {
                InstallDex.stub();
            }
        }

        public class ErrorEvent {
            public int confId;
            public int number;
            public int event;
            public int reason;

            public ErrorEvent() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CONF_PROP_CNANGED. customProperty is created in the constructor.
         */
        public class PropChange {
            public int confId;
            public int number;
            public String title;
            public String screenUserUri;
            public String screenUserId;
            public String screenRenderId;

            public Map<String, String> customProperty;

            public PropChange() {
                InstallDex.stub();
                customProperty = new HashMap<String, String>();
            }

        }

        public class MessageReceived {
            public int confId;
            public int number;
            public String type;
            public String fromUserId;
            public String content;

            public MessageReceived() {
                InstallDex.stub();
            }
        }

        /**
         * Region details shared by QueryOk and JoinOk: rid, name and desc come from the MtcRegion
         * keys.
         */
        public class Region {
            public int rid;
            public String name;
            public String desc;

            public Region() {
                InstallDex.stub();
            }
        }

        /**
         * One conference member as read from a JoinOk list entry, a single add or remove event, or
         * an invite.
         */
        public class Partp {
            public String uri;
            public String userId;
            public String displayName;
            public int state;
            public int role;
            public String screenRenderId;

            public Partp() {
                InstallDex.stub();
            }
        }

        public class InviteReceived {
            public String confUri;
            public Partp inviter;
            public String serialNumber;

            public InviteReceived() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of CONF_NETWORK_STATUSES_CHANGED. The Conf constructor creates its list before
         * it reads the JSON.
         */
        public class NetStatus {
            public int confId;
            public int number;
            public List<PartpNetStatus> partpNetStatusList;

            public NetStatus() {
                InstallDex.stub();
            }
        }

        public class PartpNetStatus {
            public String userId;
            public int status;
            public boolean isUpstream;

            public PartpNetStatus() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for names starting with "MtcGroup". Many names carry RidType: 0 means Rid is a
     * single group, and any other value means the caller's group list. The same name can therefore
     * map to different codes.
     */
    class Group implements MtcGroupConstants {
        @GroupType int type;
        CreateOk createOk;
        CreateFail createFail;
        FetchGroupInfoOk fetchGroupInfoOk;
        FetchGroupOk fetchGroupOk;
        FetchGroupInfoFail fetchGroupInfoFail;
        FetchGroupFail fetchGroupFail;
        DissolveOk dissolveOk;
        DissolveFail dissolveFail;
        LeaveOk leaveOk;
        LeaveFail leaveFail;
        GroupInfoChange groupInfoChange;
        GroupListChange groupListChange;
        DealMembersOk dealMembersOk;
        DealMembersFail dealMembersFail;
        ChangeGroupPropOk changeGroupPropOk;
        ChangeGroupPropFail changeGroupPropFail;

        /**
         * When info is null or fails to parse, jsonObject stays null, the first branch is taken,
         * and type remains GROUP_TYPE_NONE with every holder null.
         */
        Group(String name, String info) {
            type = GROUP_TYPE_NONE;

            JSONObject jsonObject = null;

            if (info != null) {
                try {
                    jsonObject = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject == null) {
                // nothing to parse
            } else if ("MtcGroupCreateOkNotification".equals(name)) {
                type = GROUP_TYPE_CREATE_OK;
                createOk = new CreateOk();
                createOk.groupId = jsonObject.optString("Rid");
                JSONObject properties = jsonObject.optJSONObject("Properties");
                // The group's name is read from the nested "Properties" object, not from the top
                // level.
                createOk.name = properties.optString("Name");

            } else if ("MtcGroupCreateDidFailNotification".equals(name)) {
                type = GROUP_TYPE_CREATE_FAIL;
                createFail = new CreateFail();
                // The failure keeps ReasonCode as an int and ReasonDetail as text.
                createFail.reason = jsonObject.optInt("ReasonCode");
                createFail.detail = jsonObject.optString("ReasonDetail");

            } else if ("MtcGroupRefreshOkNotification".equals(name)) {
                // A RidType other than 0 means the whole group list was refreshed; 0 means one
                // group's details were refreshed.
                int idType = jsonObject.optInt("RidType");

                // id type 0 refers to a single group, anything else to the group list
                if (idType != 0) {
                    type = GROUP_TYPE_FETCH_GROUP_OK;
                    fetchGroupOk = new FetchGroupOk();
                    fetchGroupOk.updateTime = jsonObject.optLong("UpdateTime");
                    // A missing IsPartialUpdate counts as false, so the refresh is treated as
                    // full. A full refresh lists every group in RelationList, all marked ADD; a
                    // partial one splits groups into added, updated and removed lists.
                    fetchGroupOk.fullUpdate = !jsonObject.optBoolean("IsPartialUpdate");
                    // NotifyItem does not override equals or hashCode, so each item is a distinct
                    // set element. Iteration order need not follow the JSON arrays.
                    fetchGroupOk.groupItems = new HashSet<>();

                    if (fetchGroupOk.fullUpdate) {
                        JSONArray array = jsonObject.optJSONArray("RelationList");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = obj.optString("Rid");
                                item.name = obj.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_ADD;
                                item.tag = obj.optString("Tag");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                    } else {
                        JSONArray arrayAdd = jsonObject.optJSONArray("AddedRelationList");

                        if (arrayAdd != null && arrayAdd.length() > 0) {
                            for (int i = 0; i < arrayAdd.length(); i++) {
                                JSONObject obj = arrayAdd.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = obj.optString("Rid");
                                item.name = obj.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_ADD;
                                item.tag = obj.optString("Tag");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }

                        JSONArray arrayUpdate = jsonObject.optJSONArray("UpdatedRelationList");

                        if (arrayUpdate != null && arrayUpdate.length() > 0) {
                            for (int i = 0; i < arrayUpdate.length(); i++) {
                                JSONObject obj = arrayUpdate.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = obj.optString("Rid");
                                item.name = obj.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                item.tag = obj.optString("Tag");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }

                        JSONArray arrayRemove = jsonObject.optJSONArray("RemovedRelationList");

                        if (arrayRemove != null && arrayRemove.length() > 0) {
                            for (int i = 0; i < arrayRemove.length(); i++) {
                                NotifyItem item = new NotifyItem();
                                // Removed entries are plain id strings rather than objects, so
                                // these items carry only groupId and changeType, and name and tag
                                // stay null.
                                item.groupId = arrayRemove.optString(i);
                                item.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                    }
                } else {
                    // RidType 0: the details of one group, with its members marked the same way as
                    // the list refresh above.
                    type = GROUP_TYPE_FETCH_GROUP_INFO_OK;
                    fetchGroupInfoOk = new FetchGroupInfoOk();
                    fetchGroupInfoOk.groupId = jsonObject.optString("Rid");
                    fetchGroupInfoOk.name = jsonObject.optString("DisplayName");
                    fetchGroupInfoOk.updateTime = jsonObject.optLong("UpdateTime");
                    // As for the list refresh, a missing IsPartialUpdate counts as a full member
                    // list.
                    fetchGroupInfoOk.fullUpdate = !jsonObject.optBoolean("IsPartialUpdate");
                    fetchGroupInfoOk.members = new HashSet<>();

                    if (fetchGroupInfoOk.fullUpdate) {
                        JSONArray array = jsonObject.optJSONArray("RelationList");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                NotifyMember member = new NotifyMember();
                                // memberType is the raw RelationType int for that member.
                                member.memberType = obj.optInt("RelationType");
                                member.uid = obj.optString("Rid");
                                member.displayName = obj.optString("DisplayName");
                                member.changeType = GROUP_CHANGE_TYPE_ADD;
                                member.tag = obj.optString("Tag");
                                fetchGroupInfoOk.members.add(member);
                            }
                        }
                    } else {
                        JSONArray arrayAdd = jsonObject.optJSONArray("AddedRelationList");

                        if (arrayAdd != null && arrayAdd.length() > 0) {
                            for (int i = 0; i < arrayAdd.length(); i++) {
                                JSONObject obj = arrayAdd.optJSONObject(i);
                                NotifyMember member = new NotifyMember();
                                member.memberType = obj.optInt("RelationType");
                                member.uid = obj.optString("Rid");
                                member.displayName = obj.optString("DisplayName");
                                member.changeType = GROUP_CHANGE_TYPE_ADD;
                                member.tag = obj.optString("Tag");
                                fetchGroupInfoOk.members.add(member);
                            }
                        }

                        JSONArray arrayUpdate = jsonObject.optJSONArray("UpdatedRelationList");

                        if (arrayUpdate != null && arrayUpdate.length() > 0) {
                            for (int i = 0; i < arrayUpdate.length(); i++) {
                                JSONObject obj = arrayUpdate.optJSONObject(i);
                                NotifyMember member = new NotifyMember();
                                member.memberType = obj.optInt("RelationType");
                                member.uid = obj.optString("Rid");
                                member.displayName = obj.optString("DisplayName");
                                member.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                member.tag = obj.optString("Tag");
                                fetchGroupInfoOk.members.add(member);
                            }
                        }

                        JSONArray arrayRemove = jsonObject.optJSONArray("RemovedRelationList");

                        if (arrayRemove != null && arrayRemove.length() > 0) {
                            for (int i = 0; i < arrayRemove.length(); i++) {
                                NotifyMember member = new NotifyMember();
                                // Removed members come as plain uid strings, so displayName and
                                // tag stay null and memberType stays 0.
                                member.uid = arrayRemove.optString(i);
                                member.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupInfoOk.members.add(member);
                            }
                        }
                    }
                }
            } else if ("MtcGroupRefreshDidFailNotification".equals(name)) {
                int idType = jsonObject.optInt("RidType");

                // The refresh failure is split by RidType the same way as the refresh success.
                if (idType != 0) {
                    type = GROUP_TYPE_FETCH_GROUP_FAIL;
                    fetchGroupFail = new FetchGroupFail();
                    fetchGroupFail.groupId = jsonObject.optString("Rid");
                    fetchGroupFail.reason = jsonObject.optInt("ReasonCode");
                    fetchGroupFail.details = jsonObject.optString("ReasonDetail");

                } else {
                    type = GROUP_TYPE_FETCH_GROUP_INFO_FAIL;
                    fetchGroupInfoFail = new FetchGroupInfoFail();
                    fetchGroupInfoFail.groupId = jsonObject.optString("Rid");
                    fetchGroupInfoFail.reason = jsonObject.optInt("ReasonCode");
                    fetchGroupInfoFail.details = jsonObject.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveOkNotification".equals(name)) {
                int idType = jsonObject.optInt("RidType");

                // Only RidType 0 counts as dissolving a group; any other RidType leaves type at
                // GROUP_TYPE_NONE and dissolveOk null.
                if (idType == 0) {
                    type = GROUP_TYPE_DISSOLVE_OK;
                    dissolveOk = new DissolveOk();
                    dissolveOk.groupId = jsonObject.optString("Rid");

                }
            } else if ("MtcGroupRemoveDidFailNotification".equals(name)) {
                int idType = jsonObject.optInt("RidType");

                // As with the success case, a failure with a non-zero RidType is dropped and type
                // stays NONE.
                if (idType == 0) {
                    type = GROUP_TYPE_DISSOLVE_FAIL;
                    dissolveFail = new DissolveFail();
                    dissolveFail.groupId = jsonObject.optString("Rid");
                    dissolveFail.reason = jsonObject.optInt("ReasonCode");
                    dissolveFail.details = jsonObject.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveRelationOkNotification".equals(name)) {
                // Removing a relation is reported as leaving the group, whatever the RidType is.
                type = GROUP_TYPE_LEAVE_OK;
                leaveOk = new LeaveOk();
                leaveOk.groupId = jsonObject.optString("Rid");

            } else if ("MtcGroupRemoveRelationDidFailNotification".equals(name)) {
                type = GROUP_TYPE_LEAVE_FAIL;
                leaveFail = new LeaveFail();
                leaveFail.groupId = jsonObject.optString("Rid");
                leaveFail.reason = jsonObject.optInt("ReasonCode");
                leaveFail.details = jsonObject.optString("ReasonDetail");
            } else if ("MtcGroupChangedNotification".equals(name)) {
                int idType = jsonObject.optInt("RidType");

                // RidType 0 reports that one group's details changed; any other value reports that
                // the group list changed, and that case carries no fields.
                if (idType == 0) {
                    type = GROUP_TYPE_GROUP_INFO_CHANGE;
                    groupInfoChange = new GroupInfoChange();
                    groupInfoChange.groupId = jsonObject.optString("Rid");
                } else {
                    type = GROUP_TYPE_GROUP_LIST_CHANGE;
                    groupListChange = new GroupListChange();
                }
            } else if ("MtcGroupSetRelationsOkNotification".equals(name)) {
                type = GROUP_TYPE_DEAL_MEMBERS_OK;
                // Setting members successfully carries no data; only the failure has a reason.
                dealMembersOk = new DealMembersOk();
            } else if ("MtcGroupSetRelationsDidFailNotification".equals(name)) {
                type = GROUP_TYPE_DEAL_MEMBERS_FAIL;
                dealMembersFail = new DealMembersFail();
                dealMembersFail.reason = jsonObject.optInt("ReasonCode");
                dealMembersFail.details = jsonObject.optString("ReasonDetail");
            } else if ("MtcGroupSetPropertiesOkNotification".equals(name)) {
                // The change of group properties succeeded for the group id under Rid.
                type = GROUP_TYPE_CHANGE_GROUP_PROP_OK;
                changeGroupPropOk = new ChangeGroupPropOk();
                changeGroupPropOk.groupId = jsonObject.optString("Rid");
            } else if ("MtcGroupSetPropertiesDidFailNotification".equals(name)) {
                type = GROUP_TYPE_CHANGE_GROUP_PROP_FAIL;
                changeGroupPropFail = new ChangeGroupPropFail();
                changeGroupPropFail.groupId = jsonObject.optString("Rid");
                changeGroupPropFail.reason = jsonObject.optInt("ReasonCode");
                changeGroupPropFail.details = jsonObject.optString("ReasonDetail");
            }
        }

        class CreateOk {
            String groupId;
            String name;

            CreateOk() {
                InstallDex.stub();
            }
        }

        class CreateFail {
            int reason;
            String detail;

            CreateFail() {
                InstallDex.stub();
            }
        }

        /**
         * One group in a list refresh. changeType is a GROUP_CHANGE_TYPE_ value, and for REMOVE
         * only groupId is set.
         */
        class NotifyItem {
            String groupId;
            String name;
            int changeType;
            String tag;

            NotifyItem() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of GROUP_TYPE_FETCH_GROUP_OK. updateTime is UpdateTime from info, and groupItems
         * is a HashSet that the Group constructor creates.
         */
        class FetchGroupOk {
            boolean fullUpdate;
            Collection<NotifyItem> groupItems;
            long updateTime;

            FetchGroupOk() {
                InstallDex.stub();
            }
        }

        class FetchGroupFail {
            String groupId;
            int reason;
            String details;

            FetchGroupFail() {
                InstallDex.stub();
            }
        }

        /**
         * One member in a group refresh. uid is the member's Rid, and for REMOVE only uid and
         * changeType are set.
         */
        class NotifyMember {
            String uid;
            String displayName;
            int memberType;
            int changeType;
            String tag;

            NotifyMember() {
                InstallDex.stub();
            }
        }

        /**
         * Payload of GROUP_TYPE_FETCH_GROUP_INFO_OK, for a single group with its members.
         */
        class FetchGroupInfoOk {
            boolean fullUpdate;
            String groupId;
            Collection<NotifyMember> members;
            long updateTime;
            String name;

            FetchGroupInfoOk() {
                InstallDex.stub();
            }
        }

        class FetchGroupInfoFail {
            String groupId;
            int reason;
            String details;

            FetchGroupInfoFail() {
                InstallDex.stub();
            }
        }

        class DissolveOk {
            String groupId;

            DissolveOk() {
                InstallDex.stub();
            }
        }

        class DissolveFail {
            String groupId;
            int reason;
            String details;

            DissolveFail() {
                InstallDex.stub();
            }
        }

        class LeaveOk {
            String groupId;

            LeaveOk() {
                InstallDex.stub();
            }
        }

        class LeaveFail {
            String groupId;
            int reason;
            String details;

            LeaveFail() {
                InstallDex.stub();
            }
        }

        class GroupInfoChange {
            String groupId;

            GroupInfoChange() {
                InstallDex.stub();
            }
        }

        class GroupListChange {
            GroupListChange() {
                InstallDex.stub();
            }
        }

        class DealMembersFail {
            int reason;
            String details;

            DealMembersFail() {
                InstallDex.stub();
            }
        }

        class ChangeGroupPropOk {
            String groupId;

            ChangeGroupPropOk() {
                InstallDex.stub();
            }
        }

        class ChangeGroupPropFail {
            String groupId;
            int reason;
            String details;

            ChangeGroupPropFail() {
                InstallDex.stub();
            }
        }

        class DealMembersOk {
            DealMembersOk() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for names starting with "MtcBuddy". Here info is a JSON array, not an object, and
     * each element describes one user.
     */
    public class Account implements MtcBuddyConstants {
        @AccountType int type = ACCOUNT_NONE;
        public QueryUserStatus queryUserStatus;

        public Account(String name, String info) {
            type = ACCOUNT_NONE;

            // type is set to OK and the holder created before the array is parsed. Invalid JSON is
            // printed and leaves an OK result with an empty resultList.
            if (name.equals("MtcBuddyQueryUsersStatusOkNotification")) {
                try {
                    queryUserStatus = new QueryUserStatus();
                    type = ACCOUNT_QUERY_USER_STATUS_OK;
                    JSONArray jsonArr = new JSONArray(info);

                    for (int i = 0; i < jsonArr.length(); i++) {
                        // Each array element becomes one item, in array order.
                        queryUserStatus.resultList.add(new QueryUserStatusItem(jsonArr.optJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (name.equals("MtcBuddyQueryUsersStatusDidFailNotification")) {
                // A failed status query carries nothing; queryUserStatus stays null.
                type = ACCOUNT_QUERY_USER_STATUS_FAIL;
            }
        }

        /**
         * resultList is created in the constructor, so it is empty rather than null when nothing
         * was parsed.
         */
        public class QueryUserStatus {
            public List<QueryUserStatusItem> resultList;

            public QueryUserStatus() {
                InstallDex.stub();
                resultList = new ArrayList<>();
            }
        }

        public class QueryUserStatusItem {
            public String userId;
            public int status;

            /**
             * userId is mapped from the element's "UserUri", and status is its "Status" int, or 0
             * when that is missing.
             */
            public QueryUserStatusItem(JSONObject jsonObject) {
                InstallDex.stub();
                userId = MtcEngine.getInstance().userUriToUserId(jsonObject.optString("UserUri"));
                status = jsonObject.optInt("Status");
            }
        }
    }

    /**
     * Payload for names starting with "MtcIm". Send results carry no data, and received messages
     * are copied field by field into Recv.
     */
    public class Message implements MtcImConstants {

        public @MessageType int type = MESSAGE_NONE;
        public SendOk sendOk;
        public SendFail sendFail;
        public Recv recvMessage;

        /**
         * Empty or null info becomes "{}". Invalid JSON is printed and leaves type at
         * MESSAGE_NONE, because type is set only after parsing succeeds.
         */
        public Message(String name, String info) {
            try {
                if (TextUtils.isEmpty(info)) {
                    info = "{}";
                }
                JSONObject jsonObject = new JSONObject(info);

                if (TextUtils.equals(name, "MtcImSendInfoOkNotification")) {
                    type = MESSAGE_SEND_OK;
                    sendOk = new SendOk();
                } else if (TextUtils.equals(name, "MtcImSendInfoDidFailNotification")) {
                    type = MESSAGE_SEND_FAIL;
                    sendFail = new SendFail();
                } else if (TextUtils.equals(name, "MtcImInfoDidReceiveNotification")) {
                    // groupId and messageLabel are both read from MtcImLabelKey, but groupId keeps
                    // it only when category is 2. For example, category 2 with label "g7" gives
                    // groupId "g7" and messageLabel "g7"; category 1 gives groupId null.
                    type = MESSAGE_RECV_MESSAGE;
                    recvMessage = new Recv();
                    //userId
                    String uri = jsonObject.optString("MtcImUserUriKey");
                    // The sender is stored as a user id mapped from MtcImUserUriKey. time and
                    // messageId are 0 when their keys are missing.
                    recvMessage.userId = MtcEngine.getInstance().userUriToUserId(uri);
                    //messageContent
                    recvMessage.messageContent = jsonObject.optString("MtcImInfoContentKey");
                    //time
                    recvMessage.time = jsonObject.optLong("MtcImTimeKey");
                    //displayName
                    recvMessage.displayName = jsonObject.optString("MtcImDisplayNameKey");
                    //messageType
                    recvMessage.messageType = jsonObject.optString("MtcImInfoTypeKey");
                    //messageInfo
                    recvMessage.messageInfo = jsonObject.optString("MtcImUserDataKey");
                    //category
                    recvMessage.category = jsonObject.optInt("MtcImCategoryKey");
                    //groupId, only for category 2
                    recvMessage.groupId = recvMessage.category == 2 ? jsonObject.optString("MtcImLabelKey") : null;
                    //messageLabel
                    recvMessage.messageLabel = jsonObject.optString("MtcImLabelKey");
                    //messageId
                    recvMessage.messageId = jsonObject.optLong("MtcImMsgIdKey");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public class SendOk {
            public SendOk() {
                InstallDex.stub();
            }
        }

        public class SendFail {
            public SendFail() {
                InstallDex.stub();
            }
        }

        /**
         * Received message. category decides whether groupId is set, and messageInfo holds the raw
         * user-data string.
         */
        public class Recv {
            public int category;
            public String userId;
            public String displayName;
            public String groupId;
            public String messageContent;
            public String messageInfo;
            public String messageLabel;
            public String messageType;
            public long time;
            public long messageId;

            public Recv() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for names starting with "MtcFs2", covering both upload and download results and
     * progress.
     */
    public class Storage implements MtcFs2Constants,MtcFsConstants {
        public @StorageType int type = STORAGE_NONE;
        public Progress storageProgress;
        public SendOk sendOk;
        public SendFail sendFail;
        public RecvOk recvOk;
        public RecvFail recvFail;

        /**
         * There are two separate if chains, one for upload names and one for download names. A
         * name matches at most one of them, so the second never overwrites the first. Progress
         * from either direction uses STORAGE_PROGRESS, and Progress does not record which
         * direction.
         */
        public Storage(String name, String info) {

            try {
                if (TextUtils.isEmpty(info)) {
                    info = "{}";
                }
                JSONObject jsonObject = new JSONObject(info);

                if (TextUtils.equals(name, "MtcFs2UploadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = jsonObject.optInt("MtcFsProgressKey");
                } else if (TextUtils.equals(name, "MtcFs2UploadOkNotification")) {
                    type = STORAGE_SEND_OK;
                    sendOk = new SendOk();
                    // A finished upload reports the link under MtcFsLinkUriKey, or "" when that
                    // key is absent.
                    sendOk.uri = jsonObject.optString("MtcFsLinkUriKey");
                } else if (TextUtils.equals(name, "MtcFs2UploadDidFailNotification")) {
                    type = STORAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    sendFail.statusCode = jsonObject.optInt("MtcFsStatusCodeKey");
                }

                if (TextUtils.equals(name, "MtcFs2DownloadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = jsonObject.optInt("MtcFsProgressKey");
                } else if (TextUtils.equals(name, "MtcFs2DownloadOkNotification")) {
                    type = STORAGE_RECV_OK;
                    // A finished download carries no data.
                    recvOk = new RecvOk();
                } else if (TextUtils.equals(name, "MtcFs2DownloadDidFailNotification")) {
                    type = STORAGE_RECV_FAIL;
                    recvFail = new RecvFail();
                    recvFail.statusCode = jsonObject.optInt("MtcFsStatusCodeKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * progress is the MtcFsProgressKey int, or 0 when it is missing.
         */
        public class Progress {
            public int progress;

            public Progress() {
                InstallDex.stub();
            }
        }

        public class SendOk {
            public String uri;

            public SendOk() {
                InstallDex.stub();
            }
        }

        public class SendFail {
            public int statusCode;

            public SendFail() {
                InstallDex.stub();
            }
        }

        public class RecvOk {
            public RecvOk() {
                InstallDex.stub();
            }
        }

        public class RecvFail {
            public int statusCode;

            public RecvFail() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for names starting with "MtcCc". Most results set only type; create, wait count and
     * check-out failure also fill a holder.
     */
    class CallCenter implements MtcCcConstants, MtcConfConstants {

        @CallCenterType int type = CALL_CENTER_TYPE_NONE;
        CreateOk createOk;
        QueryWaitCountOk queryWaitCountOk;
        CheckOutFail checkOutFail;

        /**
         * A parse failure is printed and leaves jsonObject null. The branches that only set type
         * do not read it.
         */
        CallCenter(String name, String info) {
            JSONObject jsonObject;

            try {
                if (info != null) {
                    jsonObject = new JSONObject(info);
                } else {
                    jsonObject = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }

            if ("MtcCcCreateOkNotification".equals(name)) {
                type = CALL_CENTER_TYPE_CREATE_OK;
                createOk = new CreateOk();
                // The created call center is identified by the URI under MtcConfUriKey.
                createOk.uri = jsonObject.optString("MtcConfUriKey");
            } else if ("MtcCcCreateDidFailNotification".equals(name)) {
                type = CALL_CENTER_TYPE_CREATE_FAIL;
            } else if ("MtcCcGetWaitCountOkNotification".equals(name)) {
                type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK;
                queryWaitCountOk = new QueryWaitCountOk();
                // The wait count is the MtcCcWaitCountKey int, or 0 when it is missing.
                queryWaitCountOk.count = jsonObject.optInt("MtcCcWaitCountKey");
            } else if ("MtcCcGetWaitCountDidFailNotification".equals(name)) {
                type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL;
            } else if ("MtcCcCheckInOkNotification".equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_IN_OK;
            } else if ("MtcCcCheckInDidFailNotification".equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_IN_FAIL;
            } else if ("MtcCcCheckOutOkNotification".equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_OUT_OK;
            } else if ("MtcCcCheckOutDidFailNotification".equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_OUT_FAIL;
                checkOutFail = new CheckOutFail();
                String error = jsonObject.optString("MtcCcErrorKey");
                // error is 1 only when MtcCcErrorKey contains the phrase "the last online
                // operator", and 0 otherwise; an empty or missing error text gives 0.
                checkOutFail.error = !TextUtils.isEmpty(error)
                                         && error.contains("the last online operator") ? 1 : 0;
            } else if ("MtcCcApplyOkNotification".equals(name)) {
                type = CALL_CENTER_TYPE_APPLY_OK;
            } else if ("MtcCcApplyDidFailNotification".equals(name)) {
                type = CALL_CENTER_TYPE_APPLY_FAIL;
            } else if ("MtcCcKeepAliveOkNotification".equals(name)) {
                type = CALL_CENTER_TYPE_KEEP_ALIVE_OK;
            } else if ("MtcCcKeepAliveDidFailNotification".equals(name)) {
                type = CALL_CENTER_TYPE_KEEP_ALIVE_FAIL;
            }
        }

        class CreateOk {
            String uri;

            CreateOk() {
                InstallDex.stub();
            }
        }

        class QueryWaitCountOk {
            int count;

            QueryWaitCountOk() {
                InstallDex.stub();
            }
        }

        class CheckOutFail {
            int error;

            CheckOutFail() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for plain "MtcFs" names. Only a successful share carries data, the link to download.
     */
    class Fs implements MtcFsConstants {
        @FsType int type = FS_TYPE_NONE;
        ShareOk shareOk;

        /**
         * A parse failure is printed and leaves jsonObject null. Only the share-OK branch reads
         * it.
         */
        Fs(String name, String info) {

            JSONObject jsonObject;

            try {
                if (info != null) {
                    jsonObject = new JSONObject(info);
                } else {
                    jsonObject = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }

            if ("MtcFsUploadOkNotification".equals(name)) {
                type = FS_TYPE_UPLOAD_OK;
            } else if ("MtcFsUploadDidFailNotification".equals(name)) {
                type = FS_TYPE_UPLOAD_FAIL;
            } else if ("MtcFsDownloadOkNotification".equals(name)) {
                type = FS_TYPE_DOWNLOAD_OK;
            } else if ("MtcFsDownloadDidFailNotification".equals(name)) {
                type = FS_TYPE_DOWNLOAD_FAIL;
            } else if ("MtcFsShareOkNotification".equals(name)) {
                type = FS_TYPE_SHARE_OK;
                shareOk = new ShareOk();
                shareOk.linkUri = jsonObject.optString("MtcFsLinkUriKey");
            } else if ("MtcFsShareDidFailNotification".equals(name)) {
                type = FS_TYPE_SHARE_FAIL;
            }
        }

        //分享成功
        class ShareOk {
            //下载的链接
            String linkUri;

            ShareOk() {
                InstallDex.stub();
            }
        }

    }

    /**
     * Payload for names starting with "Zmf". Only the two video-render events are recognised; any
     * other name leaves MEDIA_TYPE_NONE.
     */
    class Media {
        @MediaType int type = MEDIA_TYPE_NONE;
        RenderStart renderStart;
        RenderReceived renderReceived;

        Media(String name, String content) {
            JSONObject jsonObject = null;

            try {
                if (content != null) {
                    jsonObject = new JSONObject(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("ZmfVideoRenderDidReceive".equals(name)) {
                type = MEDIA_TYPE_RENDER_RECEIVED;
                renderReceived = new RenderReceived();
                // Both render events carry just the render id under "Render", or "" when it is
                // missing.
                renderReceived.renderId = jsonObject.optString("Render");
            } else if ("ZmfVideoRenderDidStart".equals(name)) {
                type = MEDIA_TYPE_RENDER_START;
                renderStart = new RenderStart();
                renderStart.renderId = jsonObject.optString("Render");
            }
        }

        class RenderStart {
            public String renderId;

            RenderStart() {
                InstallDex.stub();
            }
        }

        class RenderReceived {
            public String renderId;

            RenderReceived() {
                InstallDex.stub();
            }
        }
    }

    /**
     * Payload for names starting with "MtcConf2": the conference requests' results and the
     * conference's events. type is the index of the name in NAMES; info is a JSON object whose keys
     * are the payload's field names.
     */
    public class Conf2 {
        /**
         * Indexed by Conf2.type: the name at index i sets type to i, and the switch below uses
         * those indexes. The null entries at 0, 5 and 38 never match, because create never passes
         * a null name. Index 0 also stands for no match. Names whose index has no case in the
         * switch, for example 6 for cancel-reserve OK, keep their index in type but fill no
         * payload.
         */
        public final String[] NAMES = {null, "MtcConf2JoinOkNotification", "MtcConf2JoinDidFailNotification",
                "MtcConf2DidLeaveNotification", "MtcConf2ReserveResultNotification", null,
                "MtcConf2CancelReserveOkNotification", "MtcConf2CancelReserveDidFailNotification",
                "MtcConf2EditReserveOkNotification", "MtcConf2EditReserveDidFailNotification",
                "MtcConf2RefreshOkNotification", "MtcConf2RefreshDidFailNotification", "MtcConf2LockOkNotification",
                "MtcConf2LockDidFailNotification", "MtcConf2DelayOkNotification", "MtcConf2DelayDidFailNotification",
                "MtcConf2JoinedNotification", "MtcConf2LeavedNotification", "MtcConf2ParticipantChangedNotification",
                "MtcConf2VolumeChangedNotification", "MtcConf2InviteOkNotification",
                "MtcConf2InviteDidFailNotification", "MtcConf2ChangeChairmanOkNotification",
                "MtcConf2ChangeChairmanDidFailNotification", "MtcConf2SetMemberExtraOkNotification",
                "MtcConf2SetMemberExtraDidFailNotification", "MtcConf2MessageReceivedNotification",
                "MtcConf2InviteSipUserOkNotification", "MtcConf2InviteSipUserDidFailNotification",
                "MtcConf2PropChangedNotification", "MtcConf2CommandReceivedNotification", "MtcConf2SearchOkNotification",
                "MtcConf2SearchDidFailNotification", "MtcConf2UnlockOkNotification", "MtcConf2UnlockDidFailNotification",
                "MtcConf2SearchSingleOkNotification", "MtcConf2SearchSingleDidFailNotification",
                "MtcConf2QueryGoingResultNotification", null, "MtcConf2TerminateDidFailNotification",
                "MtcConf2MuteOkNotification", "MtcConf2MuteDidFailNotification", "MtcConf2CandidatesChangedNotification",
                "MtcConf2InviteReceivedNotification", "MtcConf2ReserveConfStartNotification",
                "MtcConf2ParticipantExpandChangedNotification", "MtcConf2NetStatusChangedNotification",
                "MtcConf2MsgJoinOkNotification"};

        /**
         * Index into NAMES, or 0 when the name is not in the table.
         */
        public int type;
        public JoinOk joinOk;
        public JoinFail joinFail;
        /**
         * leave and terminateFail reuse the JoinFail shape, since each carries only confId and
         * reason.
         */
        public JoinFail leave;
        public JoinFail terminateFail;
        public AddParticipant addParticipant;
        public RemoveParticipant removeParticipant;
        /**
         * Filled for both participant changes (18) and expand-info changes (45); candidatesChanged
         * gets only 42.
         */
        public Members participantChanged;
        public Members candidatesChanged;
        public VolumeChanged volumeChanged;
        public ReserveResult reserveResult;
        public ConfRefreshOk confRefreshOk;
        public PropChange propChange;
        public MessageReceived messageReceived;
        public SearchResult searchResult;
        public SearchSingleResult searchSingleResult;
        public CommandReceived commandReceived;
        public QueryGoingConfResult queryGoingConfResult;
        public ReceiveInvite receiveInvite;
        public ReserveConfStart reserveConfStart;
        public NetStatus netStatus;

        public Conf2(String name, String info) {
            // The scan does not break, so type ends up as the last matching index. The names are
            // distinct, so at most one index matches. NAMES is an instance field initializer and
            // is filled before this body runs.
            for (int i = 0; i < NAMES.length; i++) {
                if (TextUtils.equals(NAMES[i], name)) {
                    type = i;
                }
            }
            JSONObject json;
            try {
                // Empty or null info and unparsable info both end up as an empty object. The parse
                // error is logged through JCLog, and every opt getter then returns its default.
                json = new JSONObject(TextUtils.isEmpty(info) ? "{}" : info);
            } catch (JSONException e) {
                JCLog.error("JCNotify", "Conf2 %s: %s", name, e.getMessage());
                json = new JSONObject();
            }
            // confId and memberList are read once for every case. memberList stays the raw string
            // and is not parsed. Cases whose payload has no confId ignore it.
            int confId = json.optInt("confId");
            String memberList = json.optString("memberList");
            switch (type) {
                case 1:
                // Index 47, the message-join result, fills the same JoinOk holder as a normal
                // join.
                case 47:
                    joinOk = new JoinOk();
                    joinOk.confId = confId;
                    joinOk.confInfo = json.optString("confInfo");
                    joinOk.capacity = json.optInt("capacity");
                    joinOk.deliveryUri = json.optString("deliveryUri");
                    joinOk.deliveryExist = json.optBoolean("deliveryExist");
                    joinOk.memberList = memberList;
                    joinOk.screenUserId = json.optString("screenUserId");
                    joinOk.screenRenderId = json.optString("screenRenderId");
                    joinOk.userData = json.optString("userData");
                    break;
                case 2:
                case 3:
                case 39:
                    JoinFail fail = new JoinFail();
                    fail.confId = confId;
                    fail.reason = json.optInt("reason");
                    // Join failure (2), leave (3) and terminate failure (39) share one holder and
                    // differ only in the field it goes into; for example, type 39 puts it in
                    // terminateFail.
                    if (type == 2) joinFail = fail;
                    else if (type == 3) leave = fail;
                    else terminateFail = fail;
                    break;
                case 16:
                    addParticipant = new AddParticipant();
                    addParticipant.confId = confId;
                    addParticipant.isDelivery = json.optBoolean("isDelivery");
                    addParticipant.isJsmsNotify = json.optBoolean("isJsmsNotify");
                    addParticipant.memberList = memberList;
                    break;
                case 17:
                    removeParticipant = new RemoveParticipant();
                    removeParticipant.confId = confId;
                    removeParticipant.uri = json.optString("uri");
                    break;
                case 18:
                case 42:
                case 45:
                    Members members = new Members();
                    members.confId = confId;
                    members.memberList = memberList;
                    // Index 42 goes to candidatesChanged; 18 and 45 both go to participantChanged.
                    if (type == 42) candidatesChanged = members;
                    else participantChanged = members;
                    break;
                case 19:
                    volumeChanged = new VolumeChanged();
                    volumeChanged.confId = confId;
                    // mapVolume is a JSON object whose keys are user URIs and whose values are
                    // volumes. Each key is mapped to a user id, so two URIs that map to one id
                    // keep the later value. A missing object leaves the map empty.
                    JSONObject volumes = json.optJSONObject("mapVolume");
                    if (volumes != null) {
                        Iterator<String> it = volumes.keys();
                        while (it.hasNext()) {
                            String uri = it.next();
                            volumeChanged.mapVolume.put(MtcEngine.getInstance().userUriToUserId(uri), volumes.optInt(uri));
                        }
                    }
                    break;
                case 4:
                    reserveResult = new ReserveResult();
                    // reserveResult keeps succeed, uuid, confNumber and reason together; reason is
                    // 0 when the key is missing.
                    reserveResult.succeed = json.optBoolean("succeed");
                    reserveResult.uuid = json.optString("uuid");
                    reserveResult.confNumber = json.optString("confNumber");
                    reserveResult.reason = json.optInt("reason");
                    break;
                case 10:
                    confRefreshOk = new ConfRefreshOk();
                    confRefreshOk.lastUpdateTime = json.optLong("lastUpdateTime");
                    // strings returns an empty list for a missing array, so the three lists are
                    // never null.
                    confRefreshOk.addConfs = strings(json.optJSONArray("addConfs"));
                    confRefreshOk.updateConfs = strings(json.optJSONArray("updateConfs"));
                    confRefreshOk.removeConfs = strings(json.optJSONArray("removeConfs"));
                    break;
                case 29:
                    propChange = new PropChange();
                    propChange.confId = confId;
                    propChange.userData = json.optString("userData");
                    propChange.screenUserId = json.optString("screenUserId");
                    propChange.screenRenderId = json.optString("screenRenderId");
                    break;
                case 26:
                    messageReceived = new MessageReceived();
                    messageReceived.confId = confId;
                    messageReceived.type = json.optString("type");
                    messageReceived.content = json.optString("content");
                    // The sender is stored as a user id mapped from "fromUri".
                    messageReceived.fromUserId = MtcEngine.getInstance().userUriToUserId(json.optString("fromUri"));
                    break;
                case 31:
                    searchResult = new SearchResult();
                    // The search results stay the raw JSON strings under "jsonCount" and
                    // "jsonConfs"; they are not parsed here.
                    searchResult.jsonCount = json.optString("jsonCount");
                    searchResult.jsonConfs = json.optString("jsonConfs");
                    break;
                case 35:
                    searchSingleResult = new SearchSingleResult();
                    searchSingleResult.jsonConfData = json.optString("jsonConfData");
                    break;
                case 30:
                    commandReceived = new CommandReceived();
                    commandReceived.confId = confId;
                    commandReceived.uri = json.optString("uri");
                    commandReceived.type = json.optString("type");
                    // conference is kept as the raw string, and memberList comes from the shared
                    // read above.
                    commandReceived.conference = json.optString("conference");
                    commandReceived.memberList = memberList;
                    break;
                case 37:
                    queryGoingConfResult = new QueryGoingConfResult();
                    queryGoingConfResult.succeed = json.optBoolean("succeed");
                    queryGoingConfResult.confInfo = json.optString("confInfo");
                    queryGoingConfResult.memberList = memberList;
                    queryGoingConfResult.reason = json.optInt("reason");
                    break;
                case 43:
                    receiveInvite = new ReceiveInvite();
                    receiveInvite.confInfo = json.optString("confInfo");
                    receiveInvite.memberList = memberList;
                    receiveInvite.inviterUri = json.optString("inviterUri");
                    break;
                case 44:
                    reserveConfStart = new ReserveConfStart();
                    reserveConfStart.confInfo = json.optString("confInfo");
                    break;
                case 46:
                    netStatus = new NetStatus();
                    netStatus.confId = confId;
                    JSONArray statuses = json.optJSONArray("partpNetStatusList");
                    // The loop stops at once when the list is missing. Each entry's "uri" is
                    // mapped to a user id and its "status" kept as an int.
                    for (int i = 0; statuses != null && i < statuses.length(); i++) {
                        PartpNetStatus status = new PartpNetStatus();
                        status.userId = MtcEngine.getInstance().userUriToUserId(statuses.optJSONObject(i).optString("uri"));
                        status.status = statuses.optJSONObject(i).optInt("status");
                        netStatus.partpNetStatusList.add(status);
                    }
                    break;
                // Names with no case, and unknown names (type 0), leave every payload field null.
                default:
                    break;
            }
        }

        /**
         * Copies a JSON array into a list of strings. A null array gives an empty list, and each
         * entry goes through optString, so non-string values are stored as their text.
         */
        private List<String> strings(JSONArray array) {
            List<String> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }

        /**
         * Payload of indexes 1 and 47. confInfo, memberList and userData are raw strings as
         * received.
         */
        public class JoinOk {
            public int confId;
            public String confInfo;
            public int capacity;
            public String deliveryUri;
            public boolean deliveryExist;
            public String memberList;
            public String screenUserId;
            public String screenRenderId;
            public String userData;
        }

        /** A join that failed, a leave, or a stop that failed. */
        public class JoinFail {
            public int confId;
            public int reason;
        }

        public class AddParticipant {
            public int confId;
            public boolean isDelivery;
            public boolean isJsmsNotify;
            public String memberList;
        }

        public class RemoveParticipant {
            public int confId;
            public String uri;
        }

        /** Members changed, their expand info changed, or the candidates changed. */
        public class Members {
            public int confId;
            public String memberList;
        }

        /**
         * The map is created with the holder, so case 19 can put into it without a null check.
         */
        public class VolumeChanged {
            public int confId;
            public Map<String, Integer> mapVolume = new HashMap<>();
        }

        public class ReserveResult {
            public boolean succeed;
            public String uuid;
            public String confNumber;
            public int reason;
        }

        /**
         * Payload of index 10. The conference lists hold the raw strings from the arrays.
         */
        public class ConfRefreshOk {
            public long lastUpdateTime;
            public List<String> addConfs;
            public List<String> updateConfs;
            public List<String> removeConfs;
        }

        public class PropChange {
            public int confId;
            public String userData;
            public String screenUserId;
            public String screenRenderId;
        }

        public class MessageReceived {
            public int confId;
            public String type;
            public String content;
            public String fromUserId;
        }

        public class SearchResult {
            public String jsonCount;
            public String jsonConfs;
        }

        public class SearchSingleResult {
            public String jsonConfData;
        }

        public class CommandReceived {
            public int confId;
            public String uri;
            public String type;
            public String conference;
            public String memberList;
        }

        public class QueryGoingConfResult {
            public boolean succeed;
            public String confInfo;
            public String memberList;
            public int reason;
        }

        public class ReceiveInvite {
            public String confInfo;
            public String memberList;
            public String inviterUri;
        }

        public class ReserveConfStart {
            public String confInfo;
        }

        public class NetStatus {
            public int confId;
            /**
             * Created with the holder, so case 46 can add to it directly.
             */
            public List<PartpNetStatus> partpNetStatusList = new ArrayList<>();
        }

        public class PartpNetStatus {
            public String userId;
            public int status;
        }
    }

    /**
     * Payload for names starting with "MtcPush": 0 check-in done, 1 check-out failed, 2 push info
     * updated (update.stub), 3 update failed (update.reason).
     */
    public class Push {
        /**
         * -1 when the name is none of the four; otherwise the name's index in names.
         */
        public int type = -1;
        /**
         * update is created and filled from info whatever type is, so callers must check type to
         * know whether stub or reason means anything.
         */
        public Update update = new Update();

        public Push(String name, String info) {
            String[] names = {"MtcPushCheckInOkNotification", "MtcPushCheckOutDidFailNotification",
                    "MtcPushUpdateInfoOkNotification", "MtcPushUpdateInfoDidFailNotification"};
            // No break, so the last match wins; the four names are distinct, so there is at most
            // one match.
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    type = i;
                }
            }
            try {
                // Empty info becomes "{}". A parse failure is logged and leaves stub null and
                // reason 0.
                JSONObject json = new JSONObject(TextUtils.isEmpty(info) ? "{}" : info);
                update.stub = json.optString("stub");
                update.reason = json.optInt("reason");
            } catch (JSONException e) {
                JCLog.error("JCNotify", "Push %s: %s", name, e.getMessage());
            }
        }

        public class Update {
            public String stub;
            public int reason;
        }
    }
}
