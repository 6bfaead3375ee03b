/*
 * Turns a received conference command notification into a typed record. The private constructor is
 * reached only through create. It converts the operator uri to a user id, parses the conference
 * text as a JSON object and the member list as a JSON array, then picks a COMMANDINFO_ code from
 * the command name. Only the nested holder that matches that code is filled, so callers read type
 * first and then the one holder it implies. Codes 5 to 8 are never produced by this constructor,
 * and a JSON parse failure is printed, keeping whatever was already set.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcConf2Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCConferenceCommandInfo implements MtcConf2Constants {
    /**
     * 未知的
     */
    public static final int COMMANDINFO_NONE = 0;
    /**
     * 会议上锁、解锁
     */
    public static final int COMMANDINFO_LOCK = 1;
    /**
     * 与会者静音恢复
     */
    public static final int COMMANDINFO_MUTE = 2;
    /**
     * 会议静音
     */
    public static final int COMMANDINFO_ALLMUTE = 3;
    /**
     * 主持人变更
     */
    public static final int COMMANDINFO_CHANGE_CHAIRMAN = 4;
    /**
     * 通知与会者自定义属性变更
     */
    public static final int COMMANDINFO_CUSTOM_PROPERTY_CHANGED = 5;
    /**
     * 共享屏幕开始
     */
    public static final int COMMANDINFO_SCREEN_SHARE_START = 6;
    /**
     * 共享屏幕结束
     */
    public static final int COMMANDINFO_SCREEN_SHARE_STOP = 7;
    /**
     * 信息投递入会通知，信息投递入会方式特有的命令
     */
    public static final int COMMANDINFO_DELIVERY_JOIN = 8;
    /**
     * 会议时长延长提醒通知
     */
    public static final int COMMANDINFO_DELAY_REMIND = 9;
    /**
     * 会议时长延长
     */
    public static final int COMMANDINFO_DELAY = 10;
    /**
     * 获取焦点或者取消焦点
     */
    public static final int COMMANDINFO_FOCUS = 11;
    /**
     * 举手或者放下
     */
    public static final int COMMANDINFO_HANDUP = 12;

    /**
     * Marks int values meant to hold one of the COMMANDINFO_ codes; with source retention it is
     * dropped at compile time and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface JCConferenceCommandType {
    }

    /**
     * Set from notify.uri before any parsing, so it is filled even when the constructor returns
     * early or hits a JSON error.
     */
    public String operatorUserId;
    /**
     * Stays COMMANDINFO_NONE for an unrecognised command name or when both the conference and
     * member texts are empty.
     */
    @JCConferenceCommandType
    public int type = COMMANDINFO_NONE;

    /**
     * commandLock is set for LOCK, commandMute for both MUTE and ALLMUTE, and
     * commandChangeChairman for CHANGE_CHAIRMAN. commandDelay is set for DELAY but not
     * DELAY_REMIND, commandFocus for FOCUS and commandHandUp for HANDUP; the rest stay null.
     */
    public CommandLock commandLock;
    public CommandMute commandMute;
    public CommandChangeChairman commandChangeChairman;
    public CommandDelay commandDelay;
    public CommandFocus commandFocus;
    public CommandHandUp commandHandUp;

    JCConferenceCommandInfo() {
        InstallDex.stub();
    }

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing
     * JCConferenceCommandInfo.
     */
    public class CommandChangeChairman {
        public String previousChairmanUserId;
        public String currentChairmanUserId;

        public CommandChangeChairman() {
            InstallDex.stub();
        }
    }

    /**
     * Shared by MUTE and ALLMUTE; userId is filled only for MUTE, and the parser sets result to
     * true in both cases.
     */
    public static class CommandMute {
        public String userId;
        public boolean mute;
        public boolean result;

        public CommandMute() {
            InstallDex.stub();
        }
    }

    public class CommandLock {
        public boolean lock;

        public CommandLock() {
            InstallDex.stub();
        }
    }

    public class CommandDelay {

        public int duration;

        public CommandDelay() {
            InstallDex.stub();
        }
    }

    public class CommandFocus {
        /**
         * Both lists are created on first use, so a list is null rather than empty when no member
         * falls into that group.
         */
        public List<String> focusParticipantUserId;
        public List<String> cancelFocusParticipantUserId;

        public CommandFocus() {
            InstallDex.stub();
        }
    }

    public class CommandHandUp {
        public List<String> handUpParticipantUserId;
        public List<String> cancelHandUpParticipantUserId;

        public CommandHandUp() {
            InstallDex.stub();
        }
    }

    private JCConferenceCommandInfo(JCNotify.Conf2.CommandReceived notify) {
        operatorUserId = MtcEngine.getInstance().userUriToUserId(notify.uri);
        JSONObject jsonConf = null;
        JSONArray jsonMembers = null;
        try {
            // With no payload at all there is nothing to parse, so type stays COMMANDINFO_NONE.
            if (TextUtils.isEmpty(notify.conference) && TextUtils.isEmpty(notify.memberList)) {
                return;
            }
            if (!TextUtils.isEmpty(notify.conference)) {
                jsonConf = new JSONObject(notify.conference);
            }
            if (!TextUtils.isEmpty(notify.memberList)) {
                jsonMembers = new JSONArray(notify.memberList);
            }

            // Command names are matched exactly and case-sensitively; an unmatched name leaves
            // every holder null.
            if (notify.type.equals("lock")) {
                type = COMMANDINFO_LOCK;
                commandLock = new CommandLock();
                // optInt yields 0 for a missing key, so only an explicit 1 means locked.
                commandLock.lock = jsonConf.optInt("isConfLock") == 1;
            } else if (notify.type.equals("mute")) {
                type = COMMANDINFO_MUTE;
                commandMute = new CommandMute();
                // Only the first member in the array is read; any further members are ignored.
                JSONObject memberInfo = jsonMembers.getJSONObject(0);
                commandMute.mute = memberInfo.optInt("isMemberMute") == 1;
                commandMute.userId = MtcEngine.getInstance().userUriToUserId(memberInfo.optString("userIdentity"));
                commandMute.result = true;
            } else if (notify.type.equals("allMute")) {
                type = COMMANDINFO_ALLMUTE;
                commandMute = new CommandMute();
                commandMute.mute = jsonConf.optInt("isAllMute") == 1;
                commandMute.result = true;
            } else if (notify.type.equals("changeChairman")) {
                type = COMMANDINFO_CHANGE_CHAIRMAN;
                commandChangeChairman = new CommandChangeChairman();
                // A member with isChairman 1 becomes current and every other member becomes
                // previous, with the last one winning in each group. Example: [A isChairman 0, B
                // isChairman 1] gives previous A and current B.
                for (int i = 0; i < jsonMembers.length(); i++) {
                    if (jsonMembers.getJSONObject(i).optInt("isChairman") == 1) {
                        commandChangeChairman.currentChairmanUserId = MtcEngine.getInstance().
                                userUriToUserId(jsonMembers.getJSONObject(i).optString("userIdentity"));
                    } else {
                        commandChangeChairman.previousChairmanUserId = MtcEngine.getInstance().
                                userUriToUserId(jsonMembers.getJSONObject(i).optString("userIdentity"));
                    }
                }
            } else if (notify.type.equals("delayRemind")) {
                // A reminder carries no payload, so no holder is created.
                type = COMMANDINFO_DELAY_REMIND;
            } else if (notify.type.equals("delay")) {
                type = COMMANDINFO_DELAY;
                commandDelay = new CommandDelay();
                // Defaults to 0 when keepDuration is absent.
                commandDelay.duration = jsonConf.optInt("keepDuration");
            } else if (notify.type.equals("focus")) {
                type = COMMANDINFO_FOCUS;
                commandFocus = new CommandFocus();

                // Each member goes to exactly one list by its isFocus flag. Example: [A isFocus 1,
                // B isFocus 0, C isFocus 1] gives focus [A, C] and cancel [B].
                for (int i = 0; i < jsonMembers.length(); i++) {
                    JSONObject memberInfo = jsonMembers.getJSONObject(i);
                    String userId = MtcEngine.getInstance().userUriToUserId(memberInfo.optString("userIdentity"));
                    if (memberInfo.optInt("isFocus") == 1) {
                        if (commandFocus.focusParticipantUserId == null) {
                            commandFocus.focusParticipantUserId = new ArrayList<>();
                        }
                        commandFocus.focusParticipantUserId.add(userId);
                    } else {
                        if (commandFocus.cancelFocusParticipantUserId == null) {
                            commandFocus.cancelFocusParticipantUserId = new ArrayList<>();
                        }
                        commandFocus.cancelFocusParticipantUserId.add(userId);
                    }
                }
            } else if (notify.type.equals("handsUp")) {
                type = COMMANDINFO_HANDUP;
                commandHandUp = new CommandHandUp();

                // Same split as focus, keyed on isHandsUp: 1 goes to the hand-up list, anything
                // else to the cancel list.
                for (int i = 0; i < jsonMembers.length(); i++) {
                    JSONObject memberInfo = jsonMembers.getJSONObject(i);
                    String userId = MtcEngine.getInstance().userUriToUserId(memberInfo.optString("userIdentity"));
                    if (memberInfo.optInt("isHandsUp") == 1) {
                        if (commandHandUp.handUpParticipantUserId == null) {
                            commandHandUp.handUpParticipantUserId = new ArrayList<>();
                        }
                        commandHandUp.handUpParticipantUserId.add(userId);
                    } else {
                        if (commandHandUp.cancelHandUpParticipantUserId == null) {
                            commandHandUp.cancelHandUpParticipantUserId = new ArrayList<>();
                        }
                        commandHandUp.cancelHandUpParticipantUserId.add(userId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only way code outside this class reaches the parsing constructor.
     */
    static JCConferenceCommandInfo create(JCNotify.Conf2.CommandReceived notify) {
        return new JCConferenceCommandInfo(notify);
    }
}
