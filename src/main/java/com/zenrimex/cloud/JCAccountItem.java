/*
 * Result row of a status query: a user id and its translated status, -1 when unrecognized.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

/**
 * 用户信息
 */
public class JCAccountItem {
    static {
        InstallDex.stub();
    }

    static final String TAG = JCAccountItem.class.getSimpleName();

    /** 用户账号 */
    public String userId;
    /** 用户状态 */
    public int status;
}
