/*
 * Declares the conference API as an abstract class with one process-wide instance kept in
 * sConference. create builds a JCConferenceImpl only when none exists and otherwise returns the
 * current one. destroy calls destroyObj on that instance before clearing the slot, so the next
 * create builds a fresh one. The int constants hold the reason, state, picture size, participant,
 * media, resolution, id type, conference state, network and volume codes. The CONFIG_ strings are
 * keys for the Map<String, String> given to join.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public abstract class JCConference {

    static {
        // Runs once, when the class is first initialized, for example on the first create or
        // destroy call. Reading the static final int and String constants does not trigger it,
        // because they are compile-time constants that javac copies into the calling code.
        InstallDex.stub();
    }

    /**
     * Reason codes run from 0 to 16 without gaps, with REASON_OTHER set apart at 100.
     */
    public static final int REASON_NONE = 0;// 无异常
    public static final int REASON_NOT_LOGIN = 1; // 未登录
    public static final int REASON_TIMEOUT = 2;// 请求超时
    public static final int REASON_NETWORK = 3;// 本地request引擎处于inactive网络状态
    public static final int REASON_CALL_FUNCTION_ERROR = 4; //调用接口返回错误？
    public static final int REASON_ALREADY_JOINED = 5;//  已在会议中
    public static final int REASON_KICKED = 6;  //你被踢出会议

    public static final int REASON_OFFLINE = 7;// 网络异常
    public static final int REASON_QUIT = 8;// 会议结束
    public static final int REASON_OVER = 9;// 会议结束(通过vbws的end_time字段)
    public static final int REASON_FULL = 10;// 会议结束(会议人数已满)

    public static final int REASON_INVALID_PASSWORD = 11; // 密码不对

    public static final int REASON_LOCK = 12;

    public static final int REASON_GROUP_CONF_EXIST = 13; //该组已存在会议,无法创建
    public static final int REASON_NO_CONF_IN_GROUP = 14; //该组未存在会议
    public static final int REASON_CONF_NUMBER_NOT_FOUND = 15;
    public static final int REASON_CONF_NUMBER_EXIST = 16; //该会议号已存在会议,无法预定


    public static final int REASON_OTHER = 100;// 未知


    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceReason {
    }

    /**
     * getState returns one of these four values, per its doc.
     */
    public static final int STATE_IDLE = 0; // 未加入
    public static final int STATE_JOINING = 1; // 加入请求中
    public static final int STATE_JOINED = 2; // 已加入(仍有可能在创建会议)
    public static final int STATE_LEAVING = 3; // 离开请求中

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceState {
    }

    /**
     * The hex literals equal plain ints: sizes rise from MIN 1 to MAX 4, with NONE at 0 below them
     * all.
     */
    public static final int PICTURESIZE_MIN = 0x00000001;
    public static final int PICTURESIZE_SMALL = 0x00000002;
    public static final int PICTURESIZE_LARGE = 0x00000003;
    public static final int PICTURESIZE_MAX = 0x00000004;
    public static final int PICTURESIZE_NONE = 0x00000000;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferencePictureSize {
    }

    /**
     * Since join's config map holds strings, a type for CONFIG_PART_TYPE goes in as text; for
     * example, String.valueOf(PARTICIPANT_TYPE_AUDIENCE) gives "1".
     */
    public static final int PARTICIPANT_TYPE_NORMAL = 0; // 普通参会者
    public static final int PARTICIPANT_TYPE_AUDIENCE = 1; // 音视频观众


    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceParticipantType {
    }

    public static final int MEDIA_TYPE_AUDIO = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceMediaType {
    }

    /**
     * A larger value means a higher resolution cap.
     */
    public static final int MAX_RESOLUTION_360p = 0;   // 最大分辨率360p
    public static final int MAX_RESOLUTION_720p = 1;   // 最大分辨率720p
    public static final int MAX_RESOLUTION_1080p = 2;   // 最大分辨率1080p

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceMaxResolution {
    }

    /**
     * Zero is the username type, so an int field left unset, such as
     * JCConferenceCandidate.userIdType, already means username.
     */
    public static final int Id_TYPE_USERNAME = 0;
    public static final int Id_TYPE_EMAIL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceUserIdType {
    }

    public static final String QUERY_BY_GROUP_ID = "groupId:";

    /**
     * Package-private, so only classes in com.zenrimex.cloud can use this tag.
     */
    static final String TAG = "JCConference";

    /**
     * Keys match as exact strings, and their case is mixed: SmoothMode and CreateAndJoin start
     * upper-case, while maxResolution and partType do not. Passing the constants avoids retyping
     * mistakes.
     */
    public static final String CONFIG_MAX_RESOLUTION = "maxResolution"; // 最大分辨率配置项
    public static final String CONFIG_CDN = "cdn"; // CDN
    public static final String CONFIG_RECORD = "record"; // 录制
    public static final String CONFIG_SMOOTH_MODE = "SmoothMode"; // 顺畅模式
    public static final String CONFIG_CREATE_AND_JOIN = "CreateAndJoin"; // 自动加入
    public static final String CONFIG_CONF_MORE_INFO = "ConfMoreInfo"; // 查询getConferenceInfo返回的JCConferenceInfo是否携带更多Reserve信息
    public static final String CONFIG_CONF_CLOSE_WHEN_ALONE = "ConfCloseWhenAlone"; // 只剩自己时是否关闭会议
    public static final String CONFIG_PART_UPLOAD_VIDEO = "partUploadVideo"; // 是否禁视，不上传本地视频（设置后接到的远端视频流不受影响）
    public static final String CONFIG_PART_UPLOAD_AUDIO = "partUploadAudio"; // 是否禁音，不上传本地音频（设置后接到的远端音频流不受影响）
    public static final String CONFIG_PART_EXPAND = "partExpand"; // 会议是否支持参会者更新扩展字段

    public static final String CONFIG_PART_DISPLAYNAME = "partDisplayName"; // 入会时设置参会者displayName
    public static final String CONFIG_PART_TYPE = "partType"; // 入会时设置参会者类型，见type JCConferenceParticipantType

    public static final String CONFIG_VIDEO_SQUARE = "VideoSquare";

    public static final String CONFIG_PASSWORD = "password"; // 入会时设置会议密码
    /**
     * Numeric settings such as capacity and maxSender also go in as strings; a capacity of 50 is
     * put as "50".
     */
    public static final String CONFIG_CAPACITY = "capacity"; // 入会时设置会议容量
    public static final String CONFIG_MAX_SENDER = "maxSender"; // 入会时设置最大发送者数
    public static final String CONFIG_CONF_EXPAND = "confExpand"; // 入会时设置会议是否支持修改扩展字段
    public static final String CONFIG_TITLE = "title"; // 入会时设置会议标题

    /* ------- 创建及相关操作 -------- */

    /**
     * 创建Conference
     *
     * @param client        JCClient
     * @param mediaDevice   JCMediaDevice
     * @param callback      JCConferenceCallback
     * @return JCConferenceImpl
     */
    public static JCConference create(JCClient client, JCMediaDevice mediaDevice, JCConferenceCallback callback) {
        // A second create returns the existing instance and drops its own client, media device and
        // callback, so the instance stays bound to what the first create gave it. Call destroy
        // first to bind new ones.
        if (sConference != null) {
            return sConference;
        }
        sConference = new JCConferenceImpl(client, mediaDevice, callback);
        return sConference;
    }

    /**
     * Both overloads share sConference, so whichever runs first picks the JCConferenceImpl
     * constructor. A later call to the other overload returns that instance unchanged.
     */
    public static JCConference create(JCConferenceCallback callback) {
        if (sConference != null) {
            return sConference;
        }
        sConference = new JCConferenceImpl(callback);
        return sConference;
    }

    /**
     * 销毁Conference
     */
    public static void destroy() {
        // destroyObj runs before the slot is cleared, so the instance is torn down through its own
        // method while still referenced. Calling destroy again with the slot empty does nothing.
        if (sConference != null) {
            sConference.destroyObj();
            sConference = null;
        }
    }

    /**
     * Written only by create and destroy.
     */
    private static JCConference sConference;

    /* ------- 切换模块时调用 -------- */

    /**
     * 切换模块时销毁conference
     */
    protected abstract void destroyObj();


    /* ------- 操作接口 -------- */


    /**
     * 加入会议
     *
     * @param confId 会议标识
     * @param video  否默认开启视频
     * @param config 参考CONFIG_开头配置项
     * @return 是否合法调用（非法调用返回false，不会有Callback返回）
     */
    public abstract boolean join(String confId, boolean video, Map<String, String> config);

    /**
     * Takes the same video flag and string config map as join, with a contact string in place of
     * the conference id.
     */
    public abstract boolean start(String contact, boolean video, Map<String, String> configs);

    /**
     * 离开会议，正常退出会议后responseTerminateConf返回的reason为REASON_NONE
     *
     * @return 是否合法调用（非法调用返回false，不会有Callback返回）
     */
    public abstract boolean leave();

    /**
     * 离开会议，正常退出会议后responseTerminateConf返回的reason为REASON_OVER
     *
     * @return 是否合法调用
     */
    public abstract boolean leave2();

    public abstract boolean stop();

    /**
     * 邀请，有则创建参会者、无则忽略，接到callback#dealNotify
     *
     * @param list 需要邀请的账号列表
     * @return result code参考返回码文档
     */
    public abstract int invite(List<String> list);

    /**
     * 邀请SIP，接到callback#dealNotify
     *
     * @param inviteInfo JCConferenceSipInviteInfo
     * @return result code参考返回码文档
     */
    public abstract int inviteSipUser(JCConferenceSipInviteInfo inviteInfo);

    /**
     * 邀请
     *
     * @param inviteInfos 需要邀请的账户信息
     * @return result code参考返回码文档
     */
    public abstract int inviteEx(List<JCConferenceInviteInfo> inviteInfos);

    /**
     * 踢人，接到callback#dealNotify
     *
     * @param list 踢人列表
     * @return 是否合法调用
     */
    public abstract boolean kick(List<JCConferenceParticipant> list);

    /**
     * 关/开麦，禁/开视，音视频观众不能发/停视频，接到callback#dealNotify
     *
     * @param video       true代表禁视，false代表开视
     * @param participant 如果不为null，控制指定参会者；如果为null，控制自己
     * @return 是否合法调用
     */
    public abstract boolean mute(boolean video, JCConferenceParticipant participant);

    /**
     * 全员关/开麦，禁/开视，音视频观众不能发/停视频，接到callback#dealNotify
     *
     * @param video true代表禁视，false代表开视
     * @return 是否合法调用
     */
    public abstract boolean muteAll(boolean video);

    /**
     * 锁定会议，接到callback#dealNotify
     *
     * @return 是否合法调用
     */
    public abstract boolean lock();

    // -- 数据通道 --(非实时信息发送接口，服务器还能保持)

    /**
     * 发消息
     *
     * @param uid     指定uid发给个人，from自己(自己也能收到)（!!!只支持纯数字username）
     * @param type    若不指定，使用默认的text/plain
     * @param content 消息内容
     * @return 是否合法调用
     */
    public abstract boolean sendMessage(String uid, String type, String content);

    /**
     * 发送命令，通过命令通道发送，不保存数据，自己不能收到，接到callback#onReceiveCommand
     *
     * @param verb    命令
     * @param content 内容
     * @return 是否合法调用
     */
    public abstract boolean sendCommand(String verb, String content);


    /**
     * 获取两种数据通道信息，状态，CDN地址，录制地址，cid等
     *
     * @return JCConferenceInfo
     */
    public abstract JCConferenceInfo getConferenceInfo();

    /**
     * 设置自定义属性，如果已存在就覆盖，服务器保存，所有人都能收到变化由callback#dealNotify通知，最后一个人退出后将被会议服务器回收
     *
     * @param key   键，传""为删除
     * @param value 值，可传null或传""以删除
     * @return 是否合法调用
     */
    public abstract boolean setCustomProperty(String key, String value);


    /**
     * 获取属性，若值存在则返回json string，否则返回null
     *
     * @param key 键
     * @return 属性值，不存在时为null
     */
    public abstract String getCustomProperty(String key);


    /**
     * 改变参会者之间的伪单播，接到callback#dealNotify
     *
     * @return 是否合法调用
     */
    public abstract boolean focusParticipant(List<String> uids);


    /**
     * 请求参会者视频
     *
     * @param participant         参会者
     * @param JCConferencePictureSize 对应请求视频分辨率，显示小视窗请求PICTURESIZE_SMALL，大视窗请求PICTURESIZE_LARGE
     * @return 是否合法调用
     */
    public abstract boolean requestVideo(JCConferenceParticipant participant, int JCConferencePictureSize);


    /**
     * Identifies the participant by an id string and the screen source by an int client id.
     * requestVideo, by contrast, takes a participant object and a size.
     */
    public abstract boolean requestScreenVideo(String participantId, int clientId);


    public abstract boolean subscribeUserAudio(String participantId, boolean bSubscribe);

    public abstract boolean setVideoStream(String clientId);


    /**
     * 设置参会者角色
     *
     * @param role 角色: 0 - 普通用户, 1 - 主持人, 2 - 管理员
     * @return 是否合法调用
     */
    public abstract boolean setParticipantRole(String userId, int role);

    /**
     * Extends setParticipantRole with an int duration. The role is also a plain int, so nothing
     * here limits it to the 0 to 2 listed for setParticipantRole.
     */
    public abstract boolean setParticipantRoleEx(String uid, int role, int duration);

    public abstract boolean handUpParticipant(List<String> uids, boolean handUp);

    /**
     * Returns an int code, while kick and mute return a boolean.
     */
    public abstract int changeChairman(JCConferenceParticipant participant);

    /**
     * 更新参会者扩展字段
     *
     * @param expand 参会者扩展字段
     */
    public abstract int updateParticipantExpandInfo(String expand);

    /**
     * 激活，网络恢复时调用
     *
     * @param countdown 倒计时(1-120秒)
     * @return code
     */
    public abstract int delay(int countdown);


    // -- 其他 --

    /**
     * 获取status.user_audio和status.user_video表中所有信息，调试使用
     *
     * @return json，格式同统计信息中入会列表
     */
    public abstract String getStatistics();

    /**
     * 获取状态，参考返回码文档 JCConferenceState
     *
     * @return state code
     */
    public abstract int getState();

    /**
     * 服务器处理notify
     *
     * @param contact  发生变化后的contact.toString()
     * @param jcRosterCategory 参考contact 枚举定义
     * @param notify   参考 contact notify定义
     */
    public abstract void dealNotify(String contact, int jcRosterCategory, String notify);

    /**
     * The enable group mixes parameter shapes: most take a boolean, enableLocalRecord takes a file
     * name, and enableRecord and enableCdn take nothing.
     */
    public abstract void enableParticipantVolumeChangedNotify(boolean bEnable);

    public abstract boolean enableAudioOutput(boolean bEnable);

    public abstract boolean enableLocalRecord(String fileName);

    public abstract boolean enableScreenShare(boolean enable);

    public abstract boolean enableUploadAudioStream(boolean enable);

    public abstract boolean enableUploadVideoStream(boolean enable);

    public abstract boolean enableRecord();

    public abstract boolean enableCdn();

    // --  预定  ---

    public abstract int reserve(JCConferenceReserveInfo reserveInfo);

    /**
     * Reservation calls return int codes. cancelReserve, querySingleConf and queryGoingConf
     * identify a conference by its number string.
     */
    public abstract int cancelReserve(String conferenceNumber);

    public abstract int editReserve(JCConferenceReserveInfo reserveInfo);

    public abstract int refreshReservedConf(long timerAySeconds);

    public abstract int queryReservedConf(int offset, int limit, int state);

    public abstract int querySingleConf(String conference_number);

    public abstract int queryGoingConf(String conference_number);

    // -- IIS --

    public abstract int importCandidates(List<JCConferenceCandidate> candidates, String inviteWords);

    /**
     * Takes only the reject words, with no candidate list, unlike importCandidates.
     */
    public abstract int rejectCandidate(String rejectWords);

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceConfigKey {
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceConfState {

    }

    /**
     * ALL is the only negative value; the single states run from 0 to 3, from reserved through
     * started and canceled to ended.
     */
    public static final int CONF_STATE_ALL = -1;
    public static final int CONF_STATE_RESERVE = 0;
    public static final int CONF_STATE_STARTED = 1;
    public static final int CONF_STATE_CANCELED = 2;
    public static final int CONF_STATE_ENDED = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetStatus {

    }

    /**
     * Network quality rises with the value, from DISCONNECTED 0 to VERY_GOOD 5, so a test such as
     * status >= NET_STATUS_NORMAL selects normal or better.
     */
    public static final int NET_STATUS_DISCONNECTED = 0;
    public static final int NET_STATUS_VERY_BAD = 1;
    public static final int NET_STATUS_BAD = 2;
    public static final int NET_STATUS_NORMAL = 3;
    public static final int NET_STATUS_GOOD = 4;
    public static final int NET_STATUS_VERY_GOOD = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface VolumeStatus {
    }

    /**
     * NONE 0 and ZERO 1 are distinct codes, and the levels then rise to HIGH 4.
     */
    public static final int VOLUME_STATUS_NONE = 0;
    public static final int VOLUME_STATUS_ZERO = 1;
    public static final int VOLUME_STATUS_LOW = 2;
    public static final int VOLUME_STATUS_MID = 3;
    public static final int VOLUME_STATUS_HIGH = 4;
}
