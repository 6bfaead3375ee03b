package com.xiaomi.smack.packet;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A stanza of the push protocol: its id, addresses, channel, package, user and server, and child
 * elements; it carries no extension. Subclasses write their markup in toXml.
 */
public abstract class Packet {
    private static final String PREFIX = Long.toString(System.nanoTime() % 100000, 36) + "-";
    private static final AtomicLong ids = new AtomicLong();

    private String packetId = PREFIX + ids.incrementAndGet();
    private String to;
    private String from;
    private String channelId;
    private String packageName;
    private String userId;
    private String server;
    private final List<XmlElement> elements = new ArrayList<>();

    public Packet() {
    }

    public Packet(Bundle bundle) {
        packetId = bundle.getString("id");
        to = bundle.getString("to");
        from = bundle.getString("from");
        channelId = bundle.getString("chid");
        packageName = bundle.getString("package");
        userId = bundle.getString("user");
        server = bundle.getString("server");
        Parcelable[] children = bundle.getParcelableArray("elements");
        if (children != null) {
            for (Parcelable child : children) {
                elements.add(XmlElement.fromBundle((Bundle) child));
            }
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", packetId);
        bundle.putString("to", to);
        bundle.putString("from", from);
        bundle.putString("chid", channelId);
        bundle.putString("package", packageName);
        bundle.putString("user", userId);
        bundle.putString("server", server);
        if (!elements.isEmpty()) {
            bundle.putParcelableArray("elements", XmlElement.toParcelableArray(elements));
        }
        return bundle;
    }

    public abstract String toXml();

    /** The packet as written on the wire. */
    public String getContent() {
        return toXml();
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /** Only PushMessage keeps a reg id. */
    public void setRegId(String regId) {
    }

    public String getXmlns() {
        return null;
    }

    public void addElement(XmlElement element) {
        elements.add(element);
    }

    public List<XmlElement> getElements() {
        return elements;
    }

    public PacketExtension getPacketExtension() {
        return null;
    }

    /** The markup of the child elements, in order. */
    public String getExtensionsXml() {
        StringBuilder sb = new StringBuilder();
        for (XmlElement e : elements) {
            sb.append(e.getText());
        }
        return sb.toString();
    }
}
