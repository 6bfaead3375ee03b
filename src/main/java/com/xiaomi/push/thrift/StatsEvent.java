package com.xiaomi.push.thrift;

import lib.Protocol;
import lib.ProtocolException;

/** One stats event: channel, event type (a StatsCode), value, network, user, time and more. */
public class StatsEvent {
    public byte channelId;
    public int type;
    public int value;
    public String network;
    public String user;
    public int time;
    public String description;
    public String messageId;

    public void setChannelId(byte channelId) {
        this.channelId = channelId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** Writes the struct; network is required, the other strings only when set. */
    public void write(Protocol p) throws ProtocolException {
        p.writeFieldBegin(Protocol.BYTE, 1);
        p.writeByte(channelId);
        p.writeFieldBegin(Protocol.I32, 2);
        p.writeI32(type);
        p.writeFieldBegin(Protocol.I32, 3);
        p.writeI32(value);
        p.writeFieldBegin(Protocol.STRING, 4);
        p.writeString(network);
        writeOptional(p, 5, user);
        p.writeFieldBegin(Protocol.I32, 6);
        p.writeI32(time);
        writeOptional(p, 7, description);
        writeOptional(p, 8, messageId);
        p.writeFieldStop();
    }

    static void writeOptional(Protocol p, int id, String s) throws ProtocolException {
        if (s != null) {
            p.writeFieldBegin(Protocol.STRING, id);
            p.writeString(s);
        }
    }
}
