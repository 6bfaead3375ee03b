/*
 * Pairs an integer cookie with the kind of conference operation it was issued for and the user ids
 * it concerns. JCConferenceInfo.handleCookie creates, looks up and removes these records by cookie
 * value.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

class JCConferenceCookie {

    /**
     * 操作全员静音
     */
    public static final int COOKIE_TYPE_CONFERENCE_MUTEALL = 0;
    /**
     * 操作全员解禁
     */
    public static final int COOKIE_TYPE_CONFERENCE_UNMUTEALL = 1;
    /**
     * 操作与会者禁音
     */
    public static final int COOKIE_TYPE_CONFERENCE_MUTE = 2;
    /**
     * 操作与会者解禁
     */
    public static final int COOKIE_TYPE_CONFERENCE_UNMUTE = 3;
    /**
     * 导入候选人
     */
    public static final int COOKIE_TYPE_CONFERENCE_IMPORTCANDIDATES = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JCCookieType {
    }

    /**
     * Holds one of the COOKIE_TYPE_ codes; it is not set by either constructor.
     */
    @JCCookieType
    public int type;
    public List<String> userIds = new ArrayList<>();

    private int mCookie;

    JCConferenceCookie() {
        InstallDex.stub();
    }

    /**
     * The cookie value is the record's identity: handleCookie matches on getCookie.
     */
    JCConferenceCookie(int cookie) {
        mCookie = cookie;
    }

    public int getCookie() {
        return mCookie;
    }
}
