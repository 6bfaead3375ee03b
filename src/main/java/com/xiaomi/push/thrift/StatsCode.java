package com.xiaomi.push.thrift;

/**
 * The event types of the stats. A connect or request error is its base plus the reason code of
 * NetworkErrorClassifier (101-110, 199, 499); channel and push errors carry that code too.
 */
public enum StatsCode {
    UPLOAD_EVENT(1),
    CONNECT(10000),
    CONNECT_ERROR_OTHER(10001),
    CONNECT_UNKNOWN_HOST(10107),
    CONNECT_NETWORK_ERROR(10199),
    CONNECT_FAILED(10499),
    REQUEST_ERROR(20000),
    REQUEST_ERROR_OTHER(20001),
    CHANNEL_CONNECTED(30000),
    CHANNEL_ERROR_OTHER(30001),
    CHANNEL_ERROR_21(30021),
    CHANNEL_ERROR_105(30105),
    CHANNEL_ERROR_109(30109),
    CHANNEL_ERROR_110(30110),
    CHANNEL_ERROR_199(30199),
    CHANNEL_ERROR_499(30499),
    CHANNEL_ERROR_499_MATCHED(30500),
    PUSH_ERROR_OTHER(40001),
    PUSH_ERROR_105(40105),
    PUSH_ERROR_109(40109),
    PUSH_ERROR_110(40110),
    PUSH_ERROR_199(40199),
    PUSH_ERROR_499(40499),
    PUSH_ERROR_499_MATCHED(40500);

    private final int value;

    StatsCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The code of the value, or null when none has it. */
    public static StatsCode findByValue(int value) {
        for (StatsCode c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
