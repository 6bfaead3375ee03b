package com.zenrimex.cloud;

/**
 * What MtcEngine answers to a request: whether the engine took it, the cookie that its notification
 * will carry, and a number or text result where the request has one.
 */
class JCResult {
    public boolean succ;
    public int cookie;
    public long longValue;
    public String strValue;

    JCResult(boolean succ, int cookie) {
        this.succ = succ;
        this.cookie = cookie;
    }
}
