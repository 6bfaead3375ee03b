package com.xiaomi.push.thrift;

import java.util.List;

import lib.Protocol;
import lib.ProtocolException;

/** A batch of stats events of one session, with the network detail on mobile. */
public class StatsBundle {
    private final String session;
    private final List<StatsEvent> events;
    private String networkDetail;

    public StatsBundle(String session, List<StatsEvent> events) {
        this.session = session;
        this.events = events;
    }

    public void setNetworkDetail(String networkDetail) {
        this.networkDetail = networkDetail;
    }

    /** The header only: the events follow, written one by one by the caller. */
    public void write(Protocol p) throws ProtocolException {
        StatsEvent.writeOptional(p, 1, session);
        StatsEvent.writeOptional(p, 3, networkDetail);
    }

    /** The whole struct: header, then the events as a list. */
    public void writeAll(Protocol p) throws ProtocolException {
        write(p);
        p.writeFieldBegin(Protocol.LIST, 2);
        p.writeListBegin(Protocol.STRUCT, events.size());
        for (StatsEvent e : events) {
            e.write(p);
        }
        p.writeFieldStop();
    }
}
