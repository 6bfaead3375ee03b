package com.xiaomi.smack.util;

import com.xiaomi.smack.AbstractConnection;
import com.xiaomi.smack.PacketSender;
import com.xiaomi.smack.packet.CommandPacket;
import com.xiaomi.smack.packet.IqPacket;
import com.xiaomi.smack.packet.Packet;
import com.xiaomi.smack.packet.PushMessage;
import com.xiaomi.smack.packet.RawPacket;
import com.xiaomi.smack.packet.XmlElement;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds packets from the stanzas that XmlPacketReader meets. The parser sits on a stanza's start
 * tag and is left on its end tag. The attribute names are util/c.java's (the same parser written
 * against short class names), hidden strings that stay blank here.
 */
public class PacketParser {

    private static String id(XmlPullParser parser) {
        return parser.getAttributeValue("", cmb.StringDecoder.toString(""));
    }

    /** Reads the addresses that every stanza carries: id, to, channel and from. */
    private static <T extends Packet> T addresses(T packet, XmlPullParser parser) {
        String id = id(parser);
        if (id != null) {
            packet.setPacketId(id);
        }
        packet.setTo(parser.getAttributeValue("", cmb.StringDecoder.toString("")));
        packet.setChannelId(parser.getAttributeValue("", cmb.StringDecoder.toString("")));
        packet.setFrom(parser.getAttributeValue("", cmb.StringDecoder.toString("")));
        return packet;
    }

    private static String type(XmlPullParser parser) {
        return parser.getAttributeValue("", cmb.StringDecoder.toString(""));
    }

    /** Reads the children of the current element as XmlElements into the packet, up to its end tag. */
    private static void children(Packet packet, XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                packet.addElement(element(parser));
            } else if (event == XmlPullParser.END_DOCUMENT
                    || event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return;
            }
        }
    }

    /** The element the parser sits on, with its attributes, text and children. */
    private static XmlElement element(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        int n = parser.getAttributeCount();
        String[] keys = new String[n];
        String[] values = new String[n];
        for (int i = 0; i < n; i++) {
            keys[i] = parser.getAttributeName(i);
            values[i] = parser.getAttributeValue(i);
        }
        List<XmlElement> children = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                children.add(element(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        XmlElement element = new XmlElement(name, namespace, keys, values, null, children.isEmpty() ? null : children);
        element.setText(text.length() == 0 ? null : text.toString());
        return element;
    }

    /** A message stanza: its addresses, and its children as elements. */
    public static Packet parseMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        PushMessage message = addresses(new PushMessage(), parser);
        children(message, parser);
        return message;
    }

    /** A command stanza: its addresses and type, every attribute as a property, its children as elements. */
    public static Packet parseStanza(XmlPullParser parser, AbstractConnection connection) throws IOException, XmlPullParserException {
        CommandPacket command = addresses(new CommandPacket(), parser);
        command.setType(CommandPacket.PacketType.fromValue(type(parser)));
        HashMap<String, String> properties = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            properties.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        command.putAllProperties(properties);
        children(command, parser);
        return command;
    }

    /** An iq stanza: its addresses, and its children as elements. */
    public static Packet parseIq(XmlPullParser parser) throws IOException, XmlPullParserException {
        IqPacket iq = addresses(new IqPacket(IqPacket.IqType.SET), parser);
        children(iq, parser);
        return iq;
    }

    /** A stanza with an action (PacketSender.IqPacket): its addresses and action. */
    public static Packet parseIqHeader(XmlPullParser parser) throws IOException, XmlPullParserException {
        PacketSender.IqPacket packet = addresses(new PacketSender.IqPacket(), parser);
        packet.setAction(PacketSender.IqPacket.Action.fromString(type(parser)));
        children(packet, parser);
        return packet;
    }

    /** A stream error: named by its first child element. */
    public static RawPacket parseRawPacket(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        String condition = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && condition == null) {
                condition = parser.getName();
            } else if (event == XmlPullParser.END_DOCUMENT
                    || event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return new RawPacket(condition);
            }
        }
    }
}
