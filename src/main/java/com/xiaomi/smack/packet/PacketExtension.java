package com.xiaomi.smack.packet;

/** Markup that a packet carries beside its child elements. */
public interface PacketExtension {
    String toXml();
}
