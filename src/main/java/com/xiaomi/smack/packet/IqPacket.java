package com.xiaomi.smack.packet;

import com.xiaomi.smack.PacketSender;

/** An iq request from a user; its markup is PacketSender.IqPacket's. */
public class IqPacket extends PacketSender.IqPacket {
    public enum IqType { SET }

    public IqPacket(IqType type) {
    }

    public void setUser(String user) {
        setFrom(user);
    }
}
