package com.xiaomi.smack.packet;

import com.xiaomi.smack.PacketSender;

/** An iq request of a type, from a user; its markup is PacketSender.IqPacket's. */
public class IqPacket extends PacketSender.IqPacket {
    public enum IqType { GET, SET, RESULT, ERROR }

    private final IqType type;

    public IqPacket(IqType type) {
        this.type = type;
    }

    public void setUser(String user) {
        setFrom(user);
    }
}
