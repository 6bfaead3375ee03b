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
 * against short class names), kept in its table.
 */
public class PacketParser {

    private static final byte[] encodedBytes = {26, 97, 22, 82, -14, 1, 8, 6, 13, -9, 14, 5, -2, -12, 1, 4, -2, 83, -86, 16, 0, -2,
            8, 70, -81, 14, 3, -1, -3, -12, 14, -4, 8, 72, -64, 66, -68, -8, 12, -14, -6, 10, -3, 16, 2, 69, -76, 9,
            -13, 1, 19, -5, 3, 70, -86, 15, -10, 13, 73, -86, 6, 4, 2, 8, 72, -69, -8, -2, 6, 13, -18, -7, 82, -84, 3,
            19, -5, 3, 70, -68, -12, 1, 4, -2, 69, 15, -82, 15, -8, 11, 69, -79, 16, -1, -7, 7, -14, 85, -72, -4, 79,
            -79, 16, -1, -7, 7, -14, 85, -79, 16, -16, 0, 15, -12, 69, -11, 1, 5, 55, 12, 1, -72, 12, 2, -3, -4, 10, 1,
            63, -64, -2, 12, 57, -70, 70, 3, -52, -10, 13, 53, -54, 2, 5, -18, 0, 4, 14, -13, 70, -57, -11, 8, 2, 74,
            -76, -1, 4, 13, -1, -13, 1, 71, -64, 14, -11, 9, -13, 4, 16, -1, -1, -13, -12, 12, -20, -1, 10, -5, -2, 10,
            -10, -4, -12, 15, -11, -11, 12, 0, -10, 1, 9, -13, 1, 19, -5, 3, 15, -11, -6, -4, 11, 14, 5, -17, 5, 2, 12,
            52, -40, -4, 8, -18, -1, 20, -7, 6, 3, -16, 3, -2, 17, -4, 10, 12, -11, 4, 3, -5, 15, -11, 6, -7, -40, -5,
            8, 11, 69, -72, -4, -7, 22, -10, 4, 6, 69, -79, -1, 14, -13, 15, -8, 12, -1, 70, -76, -1, 12, 0, 70, -3, 12,
            12, 2, 51, -49, 12, -12, 8, 6, -26, 18, 0, -4, -10, 31, -20, 22, -7, -2, 12, 0, -9, 8, -1, 14, -13, 15, -8,
            12, -1, 6, 3, -12, 12, -1, -6, 16, -18, 5, 3, 18, -12, -4, 11, 5, -8, -5, 12, 2, 12, -12, 8, -4, 0, 6, 4, 5,
            53, -46, 5, -14, 15, 45, -53, 16, -16, 18, -11, -5, 58, -61, 12, 2, 51, -51, -4, 58, -61, 12, -2, 1, 68,
            -69, 0, 20, -12, -11, 26, -17, 12, -6, -7, -40, -5, 8, 11, 69, -72, -4, -7, 22, -10, 4, 6, 69, -79, -1, 14,
            -13, 15, -8, 12, -1, 70, -83, -4, 10, 12, 70, 13, 4, 70, -66, -4, 8, -12, 1, 10, -6, 77, -72, 6, 69, -72,
            -9, 84, -86, 6, 4, 2, 8, 72, -86, 16, 0, -2, 8, 70, -81, 14, 3, -1, -3, -12, 14, -4, 8, 72, -64, 66, -68,
            -8, 12, -14, -6, 10, -3, 16, 2, 69, -76, 9, -13, 1, 19, -5, 3, -8, 12, -11, 12, 0, 0, 20, -18, 0, 3, -12, 1,
            4, -2};

    private static int keySeed = 204;

    private static String decodeString(short start, int seed, short lastIndex) {
        int pos = 0;
        byte[] data = encodedBytes;
        // lastIndex must be 0 or more: the result has lastIndex + 1 bytes, and the first byte is
        // written before any length check.
        int length = lastIndex + 1;
        int value = 120 - seed;
        // cursor is incremented before each read, so the first step comes from data[447 - start].
        // A result of n bytes reads n - 1 entries, up to data[445 - start + n].
        int cursor = 446 - start;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = cursor - value + 1;
        }
        while (true) {
            result[pos] = (byte) value;
            if (pos == last) {
                // The hibyte constructor gives each char the value (hibyte << 8) | (byte & 0xff).
                // A byte of -1 becomes char 255, not a two-byte UTF-8 sequence. intern() makes
                // equal results share one instance.
                return new String(result, 0).intern();
            }
            cursor++;
            byte step = data[cursor];
            pos++;
            // Each byte is the previous byte minus the step plus one. For example, a previous
            // value of 100 with a step of 3 gives 98.
            value = value - step + 1;
        }
    }

    private static String id(XmlPullParser parser) {
        return parser.getAttributeValue("", decodeString((short) 217, (byte) encodedBytes[55], (byte) encodedBytes[5]));
    }

    /** Reads the addresses that every stanza carries: id, to, channel and from. */
    private static <T extends Packet> T addresses(T packet, XmlPullParser parser) {
        String id = id(parser);
        if (id != null) {
            packet.setPacketId(id);
        }
        packet.setTo(parser.getAttributeValue("", decodeString((short) 157, (byte) encodedBytes[15], (byte) encodedBytes[5])));
        packet.setChannelId(parser.getAttributeValue("", decodeString((short) (keySeed | 19), (byte) encodedBytes[270], (byte) encodedBytes[26])));
        packet.setFrom(parser.getAttributeValue("", decodeString((short) 135, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26])));
        return packet;
    }

    private static String type(XmlPullParser parser) {
        return parser.getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]));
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

    /** An iq stanza of the given type (SET when the type is missing or unknown). */
    public static Packet parseIq(XmlPullParser parser) throws IOException, XmlPullParserException {
        IqPacket.IqType type = IqPacket.IqType.SET;
        String value = type(parser);
        for (IqPacket.IqType t : IqPacket.IqType.values()) {
            if (t.name().equalsIgnoreCase(value)) {
                type = t;
            }
        }
        IqPacket iq = addresses(new IqPacket(type), parser);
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
