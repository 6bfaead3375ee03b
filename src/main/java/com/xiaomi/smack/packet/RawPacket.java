package com.xiaomi.smack.packet;

/** A stream error from the server, named by its first child element. */
public class RawPacket {
    private final String condition;

    public RawPacket(String condition) {
        this.condition = condition;
    }

    @Override
    public String toString() {
        return condition;
    }
}
