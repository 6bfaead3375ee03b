package com.xiaomi.push.service;

/** Intent actions of the push service. */
public class ServiceConstants {
    /** The heartbeat alarm's broadcast; its receiver has the service ping. */
    public static final String ACTION_TIMER = "com.xiaomi.push.timer";
}
