package com.xiaomi.push.service;

/** The reason codes that a connection's state changes carry, with their names for the log. */
public class ReasonCodes {
    public static final int NONE = 0;
    public static final int CONNECT_FAILED = 3;
    public static final int STREAM_ERROR = 6;
    public static final int READ_ERROR = 9;
    public static final int STREAM_END = 13;
    public static final int PING_FAILED = 17;
    public static final int PING_TIMEOUT = 22;

    public static String describe(int reason) {
        switch (reason) {
            case NONE: return "none";
            case CONNECT_FAILED: return "connect failed";
            case STREAM_ERROR: return "stream error";
            case READ_ERROR: return "read error";
            case STREAM_END: return "stream end";
            case PING_FAILED: return "ping failed";
            case PING_TIMEOUT: return "ping timeout";
            default: return String.valueOf(reason);
        }
    }
}
