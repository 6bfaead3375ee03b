/*
 * Turns XML read from an XmlPullParser into packet objects: com.xiaomi.smack.packet.b, d and its
 * subclass c, f, k.b, g and h. The fixed element and attribute names it matches all come from
 * decodeString, which rebuilds text from the encodedBytes step table. Each public parser reads the
 * current start tag's attributes, then pulls events until a matching end tag, sending one known
 * child to e for an h extension and other children to a(String, String, XmlPullParser) for
 * provider-built extensions. The d parser can also turn a child's text into bytes with ab, load
 * them into the static parser through a(byte[]), and parse that input again with itself; that
 * static parser is the only state kept between calls.
 */
package com.xiaomi.smack.util;

import android.text.TextUtils;

import com.xiaomi.push.service.ab;
import com.xiaomi.push.service.v;
import com.xiaomi.smack.k;
import com.xiaomi.smack.o;
import com.xiaomi.smack.packet.d;
import com.xiaomi.smack.packet.f;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.EmptyTextPacket;
import app.ui.NullTextPacket;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, and the lazily built parser in a is the only mutable state, so every
 * caller shares it.
 */
public class c {

    /**
     * Step table for decodeString: a start offset picks where reading begins, and each later entry
     * shifts the previous character. Entries are also read directly as call arguments below, such
     * as encodedBytes[11] or encodedBytes[55], so editing or reordering any entry changes both the
     * rebuilt strings and those arguments.
     */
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

    /**
     * Combined with | and & to form start offsets: keySeed | 19 is 223, keySeed | 16 is 220,
     * keySeed & 951 is 132 and keySeed & 959 is 140. It is never reassigned in this class, so
     * those offsets stay fixed.
     */
    private static int keySeed = 204;

    /**
     * Parser shared by all calls. a(byte[]) creates it on first use and points it at new input on
     * each call; the d parser then reads nested input from it.
     */
    private static XmlPullParser a = null;

    // Rebuilds an obfuscated string from the steps stored in encodedBytes.
    private static String decodeString(short start, int seed, short lastIndex) {
        int pos = 0;
        byte[] data = encodedBytes;
        // The result has lastIndex + 1 characters, so a lastIndex of 0 yields one character and
        // reads no table entry.
        int length = lastIndex + 1;
        // The first character is 120 - seed; for example, seed 20 gives 100.
        int value = 120 - seed;
        // The cursor sits one before the first entry read, which is index 447 - start. The last
        // entry read is 446 - start + lastIndex, and it must lie inside the table, or an
        // ArrayIndexOutOfBoundsException is thrown.
        int cursor = 446 - start;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = cursor - value + 1;
        }
        while (true) {
            // Each value is cut to 8 bits. The next value is the previous one minus the step plus
            // one, so from 100 a step of 3 gives 98 and a step of -2 gives 103.
            result[pos] = (byte) value;
            if (pos == last) {
                // The String constructor with hibyte 0 maps each byte to the char with those low 8
                // bits. intern returns one shared instance per distinct text, but callers still
                // compare with equals.
                return new String(result, 0).intern();
            }
            cursor++;
            byte step = data[cursor];
            pos++;
            value = value - step + 1;
        }
    }

    // The provider is looked up by fixed keys; elementName and namespace are not used.
    public static com.xiaomi.smack.packet.a a(String elementName, String namespace, XmlPullParser parser) throws IOException, XmlPullParserException {
        // Both lookup keys are rebuilt on every call; nothing is cached.
        Object provider = com.xiaomi.smack.provider.c.a().a(
                decodeString((short) 259, (byte) (encodedBytes[2] + 1), (byte) encodedBytes[44]),
                decodeString((short) 241, (byte) encodedBytes[20], (byte) encodedBytes[7]));
        // A missing provider, or one of any other type, makes this return null, and every caller
        // hands that null on to its packet or list unchanged.
        if ((provider != null) && (provider instanceof com.xiaomi.push.service.c)) {
            return ((com.xiaomi.push.service.c) provider).b(parser);
        }
        return null;
    }

    /**
     * Parses a com.xiaomi.smack.packet.b element; the parser must be on its start tag. When no
     * extension child appears and the type maps to b.a.a or b.a.b, it answers through connection
     * and returns null. Otherwise it returns the filled packet.
     */
    public static com.xiaomi.smack.packet.b a(XmlPullParser parser, com.xiaomi.smack.a connection) {
        try {
            com.xiaomi.smack.packet.b commandPacket;
            // Attributes are read before the first call to next, while the parser still sits on
            // the start tag that carries them.
            String id = parser
                    .getAttributeValue("", decodeString((short) 217, (byte) encodedBytes[55], (byte) encodedBytes[5]));
            String to = parser
                    .getAttributeValue("", decodeString((short) 157, (byte) encodedBytes[15], (byte) encodedBytes[5]));
            String channelId = parser
                    .getAttributeValue("", decodeString((short) (keySeed | 19), (byte) encodedBytes[270], (byte) encodedBytes[26]));
            String from = parser
                    .getAttributeValue("", decodeString((short) 135, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26]));
            String type = parser
                    .getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]));

            com.xiaomi.smack.packet.b.a commandType = com.xiaomi.smack.packet.b.a.a(type);
            HashMap<String, String> metaInfo = new HashMap<String, String>();
            // Copies all start-tag attributes, keyed by name, into the map attached at the end; a
            // repeated name keeps its later value.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                String value = parser.getAttributeValue("", key);
                metaInfo.put(key, value);
            }

            com.xiaomi.smack.packet.h raw = null;

            boolean done = false;
            commandPacket = null;
            // Only start and end tags are handled, so text between children is skipped.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    String namespace = parser.getNamespace();
                    if (elementName.equals(decodeString((short) encodedBytes[20], (byte) encodedBytes[50], (byte) encodedBytes[15]))) {
                        // A later raw child replaces an earlier one, so only the last is attached.
                        raw = e(parser);
                    } else {
                        // One packet is made for the first unrecognised child, and every such
                        // child's extension is added to it.
                        if (commandPacket == null) {
                            commandPacket = new com.xiaomi.smack.packet.b();
                        }
                        commandPacket.a(a(elementName, namespace, parser));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Stops at the first end tag with this decoded name, whatever its depth.
                    if (parser.getName().equals(decodeString((short) 216, (byte) encodedBytes[55], (byte) encodedBytes[5]))) {
                        done = true;
                    }
                }
            }
            // No extension child was seen, so the packet kind now depends only on the type
            // attribute.
            if (commandPacket == null) {
                if (com.xiaomi.smack.packet.b.a.a == commandType
                        || com.xiaomi.smack.packet.b.a.b == commandType) {
                    // This reply gets type b.a.d and an h extension of kind h.a.e. It is sent
                    // through connection.a before the method returns null, so callers must accept
                    // a null result.
                    commandPacket = new EmptyTextPacket();
                    commandPacket.k(id);
                    // Here m gets channelId and n gets to, while the common path below gives m to
                    // and n channelId.
                    commandPacket.m(channelId);
                    commandPacket.n(to);
                    commandPacket.a(com.xiaomi.smack.packet.b.a.d);
                    commandPacket.l(from);
                    commandPacket.a(new com.xiaomi.smack.packet.h(com.xiaomi.smack.packet.h.a.e));
                    connection.a(commandPacket);
                    com.xiaomi.channel.commonutils.logger.b.d(decodeString((short) 376, (byte) encodedBytes[55], (byte) (encodedBytes[322] - 1)));
                    return null;
                }
                // Any other type still yields a packet of this subclass, with no extensions.
                commandPacket = new NullTextPacket();
            }
            // Addressing fields, type, raw extension (null if none was read) and the attribute map
            // are set only after the element has been read in full.
            commandPacket.k(id);
            commandPacket.m(to);
            commandPacket.l(from);
            commandPacket.n(channelId);
            commandPacket.a(commandType);
            commandPacket.a(raw);
            commandPacket.a(metaInfo);
            return commandPacket;
        } catch (Throwable thrown) {
            // Any failure, including IOException and XmlPullParserException, is rethrown unchanged
            // even though this method declares neither.
            throw sneakyThrow(thrown);
        }
    }

    public static d a(XmlPullParser parser) throws o, IOException, XmlPullParserException {
        // When the decoded attribute holds the decoded constant, the element's children carry text
        // that is either wrapped as-is or turned into bytes and parsed again. Otherwise the plain
        // path below builds a c.
        if (decodeString((short) 376, (byte) encodedBytes[161], (byte) encodedBytes[20]).equals(parser
                .getAttributeValue("", decodeString((short) 275, (byte) encodedBytes[11], (byte) encodedBytes[20])))) {
            String from = parser.getAttributeValue("", decodeString((short) 135, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26]));
            String id = parser.getAttributeValue("", decodeString((short) 217, (byte) encodedBytes[55], (byte) encodedBytes[5]));
            String channelId = parser.getAttributeValue("", decodeString((short) (keySeed | 19), (byte) encodedBytes[270], (byte) encodedBytes[26]));
            String to = parser.getAttributeValue("", decodeString((short) 157, (byte) encodedBytes[15], (byte) encodedBytes[5]));
            String type = parser.getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]));

            // The lookup tries from with to first, then from with channelId. If both miss, o is
            // thrown before any child is read.
            v.b params = v.a().b(from, to);
            if (params == null) {
                params = v.a().b(from, channelId);
            }
            d packet = null;
            if (params == null) {
                throw new o(decodeString((short) encodedBytes[341], (byte) encodedBytes[15], (byte) encodedBytes[329]));
            }
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Each child must have the name produced by the same decodeString call as the
                    // attribute checked above, and text must follow directly; anything else throws
                    // o.
                    if (!decodeString((short) 275, (byte) encodedBytes[11], (byte) encodedBytes[20]).equals(elementName)) {
                        throw new o(decodeString((short) 434, (byte) encodedBytes[50], (byte) encodedBytes[329]));
                    }
                    if (parser.next() != XmlPullParser.TEXT) {
                        throw new o(decodeString((short) 434, (byte) encodedBytes[50], (byte) encodedBytes[329]));
                    }
                    String data = parser.getText();
                    // For two decoded from values, the text is not transformed. It becomes the
                    // text of an extension in a c marked b(true), and the method returns at once
                    // without reading further.
                    if (decodeString((short) 376, (byte) (encodedBytes[341] - 1), (byte) encodedBytes[20]).equals(from)
                            || decodeString((short) 376, (byte) encodedBytes[35], (byte) encodedBytes[20]).equals(from)) {

                        com.xiaomi.smack.packet.c msg = new com.xiaomi.smack.packet.c();
                        msg.l(from);
                        msg.b(true);
                        msg.n(channelId);
                        msg.m(to);
                        msg.k(id);
                        msg.f(type);
                        com.xiaomi.smack.packet.a extension = new com.xiaomi.smack.packet.a(
                                decodeString((short) 275, (byte) encodedBytes[11], (byte) encodedBytes[20]), null, null, null);
                        extension.b(data);
                        msg.a(extension);
                        return msg;
                    }
                    // Otherwise ab.b turns the text into bytes, using a value that ab.a derives
                    // from params.i and the id. The bytes become the input of the shared parser a,
                    // which is moved one event past the document start and parsed by this same
                    // method. A later child replaces an earlier result.
                    a(ab.b(ab.a(params.i, id), data));
                    a.next();
                    packet = a(a);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(decodeString((short) 257, (byte) encodedBytes[89], (byte) encodedBytes[7]))) {
                        done = true;
                    }
                }
            }
            // A loop that ends without a transformed child leaves packet null, and o is thrown.
            if (packet == null) {
                throw new o(decodeString((short) 434, (byte) encodedBytes[50], (byte) encodedBytes[329]));
            }
            return packet;
        }

        com.xiaomi.smack.packet.c msg = new com.xiaomi.smack.packet.c();

        String id = parser.getAttributeValue("", decodeString((short) 217, (byte) encodedBytes[55], (byte) encodedBytes[5]));
        // A missing id gets a fixed decoded default; b(XmlPullParser) uses the same default.
        if (id == null)
            id = decodeString((short) 179, 47, (byte) encodedBytes[55]);
        msg.k(id);
        msg.m(parser.getAttributeValue("", decodeString((short) 157, (byte) encodedBytes[15], (byte) encodedBytes[5])));
        msg.n(parser.getAttributeValue("", decodeString((short) (keySeed | 19), (byte) encodedBytes[270], (byte) encodedBytes[26])));
        msg.l(parser.getAttributeValue("", decodeString((short) 135, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26])));
        msg.a(parser.getAttributeValue("", decodeString((short) 443, (byte) (encodedBytes[2] + 1), (byte) encodedBytes[15])));

        String chatId = null;

        // Each optional attribute is read in its own try block, so a failure in one leaves the
        // others unaffected, and empty values are never set.
        try {
            chatId = parser.getAttributeValue("", decodeString((short) 148, (byte) encodedBytes[15], (byte) encodedBytes[6]));
        } catch (Exception e) {
        }

        try {
            String kind = parser.getAttributeValue("", decodeString((short) 251, (byte) encodedBytes[11], (byte) encodedBytes[44]));
            if (!TextUtils.isEmpty(kind))
                msg.b(kind);
        } catch (Exception e) {
        }

        try {
            String cmd = parser.getAttributeValue("", decodeString((short) (keySeed | 16), (byte) encodedBytes[89], (byte) encodedBytes[26]));
            if (!TextUtils.isEmpty(cmd))
                msg.c(cmd);
        } catch (Exception e) {
        }
        try {
            String seq = parser.getAttributeValue("", decodeString((short) 265, (byte) encodedBytes[270], (byte) encodedBytes[26]));
            if (!TextUtils.isEmpty(seq))
                msg.d(seq);
        } catch (Exception e) {
        }
        try {
            String mseq = parser.getAttributeValue("", decodeString(encodedBytes[11], encodedBytes[11], encodedBytes[11]));
            if (!TextUtils.isEmpty(mseq))
                msg.e(mseq);
        } catch (Exception e) {
        }
        // True only when chatId is non-empty and equals a decoded constant, ignoring case.
        msg.a(!TextUtils.isEmpty(chatId)
                && chatId.equalsIgnoreCase(decodeString((short) 229, (byte) encodedBytes[15], (byte) encodedBytes[26])));
        msg.f(parser.getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26])));

        // g returns the first matching attribute value or null. Only text that is non-blank after
        // trim is stored; otherwise the static d.u is called.
        String defaultContent = g(parser);

        if (defaultContent != null && !"".equals(defaultContent.trim())) {
            msg.j(defaultContent);
        } else {
            d.u();
        }

        String language = null;

        boolean done = false;
        // Children are read until the end tag with the same decoded name that ends the loop in the
        // branch above.
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if (TextUtils.isEmpty(namespace))
                    namespace = decodeString((short) 187, (byte) encodedBytes[20], (byte) encodedBytes[5]);
                if (elementName.equals(decodeString((short) 235, (byte) encodedBytes[11], (byte) encodedBytes[7]))) {
                    g(parser);
                    // f gathers the child's text up to its closing tag, and g on the message
                    // receives it.
                    msg.g(f(parser));
                } else if (elementName.equals(decodeString((short) 275, (byte) encodedBytes[2], (byte) encodedBytes[26]))) {

                    // With a non-empty lang attribute the text is stored through a(text, lang);
                    // without one it is stored through h.
                    String lang = parser.getAttributeValue("", decodeString((short) encodedBytes[41], (byte) encodedBytes[50], (byte) encodedBytes[11]));

                    String text = f(parser);

                    if (!TextUtils.isEmpty(lang)) {
                        msg.a(text, lang);

                    } else {
                        msg.h(text);
                    }
                } else if (elementName.equals(decodeString((short) 439, (byte) encodedBytes[15], (byte) encodedBytes[11]))) {
                    // Only the first such child sets language. Later ones are not read here, so
                    // their text events pass through the loop unused.
                    if (language == null) {
                        language = parser.nextText();
                    }
                } else if (elementName.equals(decodeString((short) encodedBytes[20], (byte) encodedBytes[50], (byte) encodedBytes[15]))) {
                    msg.a(e(parser));
                } else {
                    msg.a(a(elementName, namespace, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(decodeString((short) 257, (byte) encodedBytes[89], (byte) encodedBytes[7]))) {
                    done = true;
                }
            }
        }
        // language stays null when no such child appeared.
        msg.i(language);
        return msg;
    }

    /**
     * Points the shared parser a at input, creating it on first use with a decoded feature turned
     * on. The bytes are read through InputStreamReader with the platform default charset.
     */
    private static void a(byte[] input)
            throws XmlPullParserException {
        if (a == null) {
            try {
                a = XmlPullParserFactory.newInstance().newPullParser();
                a.setFeature(decodeString((short) 332, (byte) encodedBytes[19], (byte) encodedBytes[132]), true);
            } catch (XmlPullParserException e) {
                // If creation fails, the error is printed and a stays null, so the next call tries
                // again.
                e.printStackTrace();
            }
        }
        InputStreamReader in = new InputStreamReader(
                new ByteArrayInputStream(input));
        a.setInput(in);
    }

    /**
     * Builds an f from the current start tag. Attributes give the type, addressing fields and id,
     * and known children set the other fields until the decoded closing tag.
     */
    public static f b(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // f.b.a is kept when the type attribute is missing, empty or not an exact constant name,
        // since valueOf is case-sensitive; an unknown name is also printed to standard error.
        f.b type = f.b.a;

        String typeString = parser.getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]));
        if (typeString != null && !typeString.equals("")) {
            try {
                type = f.b.valueOf(typeString);
            } catch (IllegalArgumentException iae) {
                System.err.println(decodeString((short) 95, (byte) (encodedBytes[263] - 1), (byte) (encodedBytes[0] + 1)) + typeString);
            }
        }
        f iqPacket = new f(type);
        iqPacket.m(parser.getAttributeValue("", decodeString((short) 157, (byte) encodedBytes[15], (byte) encodedBytes[5])));
        iqPacket.n(parser.getAttributeValue("", decodeString((short) (keySeed | 19), (byte) encodedBytes[270], (byte) encodedBytes[26])));
        iqPacket.l(parser.getAttributeValue("", decodeString((short) 135, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26])));
        String id = parser.getAttributeValue("", decodeString((short) 217, (byte) encodedBytes[55], (byte) encodedBytes[5]));
        if (id == null)
            id = decodeString((short) 179, 47, (byte) encodedBytes[55]);
        iqPacket.k(id);
        boolean done = false;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();

                if (elementName.equals(decodeString(encodedBytes[11], encodedBytes[11], encodedBytes[11]))) {
                    iqPacket.a(parser.nextText());
                } else if (elementName.equals(decodeString((short) 272, (byte) encodedBytes[6], (byte) encodedBytes[95]))) {
                    try {
                        // NumberFormatException is a subclass of IllegalArgumentException and is
                        // caught first, so non-numeric text such as "12a" leaves this field
                        // untouched. a(0) runs only for other IllegalArgumentExceptions.
                        iqPacket.a(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException e) {
                    } catch (IllegalArgumentException e) {
                        iqPacket.a(0);
                    }
                } else if (elementName.equals(decodeString((short) (encodedBytes[1] + 1), (byte) encodedBytes[11], (byte) encodedBytes[26]))) {
                    String gm = parser.nextText();
                    try {
                        // The text must match an f.a constant name exactly; otherwise it is
                        // printed to standard error and nothing is set.
                        iqPacket.a(f.a.valueOf(gm));
                    } catch (IllegalArgumentException iae) {
                        System.err.println(decodeString((short) 215, (byte) (encodedBytes[263] - 1), (byte) (encodedBytes[0] + 1)) + gm);
                    }
                } else if (elementName.equals(decodeString((short) encodedBytes[20], (byte) encodedBytes[50], (byte) encodedBytes[15]))) {
                    iqPacket.a(e(parser));
                } else {
                    iqPacket.a(a(elementName, namespace, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(decodeString((short) 164, (byte) encodedBytes[6], (byte) encodedBytes[95]))) {
                    done = true;
                }
            }
        }
        return iqPacket;
    }

    /**
     * Builds a k.b from the start tag's attributes, with the action taken from k.b.a.a(type).
     * Among the children only the raw element is parsed; the rest are stepped over event by event
     * until the decoded closing tag.
     */
    public static k.b c(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        k.b packet = new k.b();

        String id = parser.getAttributeValue("", decodeString((short) 217, (byte) encodedBytes[55], (byte) encodedBytes[5]));
        String to = parser.getAttributeValue("", decodeString((short) 157, (byte) encodedBytes[15], (byte) encodedBytes[5]));
        String channelId = parser.getAttributeValue("", decodeString((short) (keySeed | 19), (byte) encodedBytes[270], (byte) encodedBytes[26]));
        String from = parser.getAttributeValue("", decodeString((short) 135, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26]));
        String type = parser.getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]));
        k.b.a action = k.b.a.a(type);

        packet.k(id);
        packet.m(to);
        packet.n(channelId);
        packet.l(from);
        packet.a(action);
        boolean done = false;
        com.xiaomi.smack.packet.h rawExtension = null;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals(decodeString((short) encodedBytes[20], (byte) encodedBytes[50], (byte) encodedBytes[15]))) {
                    // A later raw child replaces an earlier one; rawExtension stays null when none
                    // appears.
                    rawExtension = e(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(decodeString((short) 249, (byte) encodedBytes[2], (byte) encodedBytes[26]))) {
                    done = true;
                }
            }
        }
        packet.a(rawExtension);
        return packet;
    }

    /**
     * Steps through events until an end tag whose name matches the element that other methods
     * route to e. It returns a g named after the last start tag met, or null if none was met, so
     * each nested element replaces the earlier result.
     */
    public static com.xiaomi.smack.packet.g d(XmlPullParser parser) throws IOException, XmlPullParserException {
        com.xiaomi.smack.packet.g raw = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                raw = new com.xiaomi.smack.packet.g(parser.getName());
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(decodeString((short) encodedBytes[20], (byte) encodedBytes[50], (byte) encodedBytes[15]))) {
                    done = true;
                }
            }
        }
        return raw;
    }

    /**
     * Parses a raw element into h. Attributes give version, type and kind, text gives data,
     * children in one decoded namespace give childName, and all other children become provider
     * extensions.
     */
    public static com.xiaomi.smack.packet.h e(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        decodeString((short) (keySeed & 951), (byte) encodedBytes[26], (short) 34);
        // version starts from a decoded default and is replaced by the attribute when present.
        // Integer.parseInt at the end throws NumberFormatException if the final text is not a
        // decimal integer.
        String version = decodeString((short) 188, (byte) (encodedBytes[153] + 1), (byte) encodedBytes[5]);
        String type = null;
        String data = null;
        String childName = null;
        String kind = null;
        List<com.xiaomi.smack.packet.a> els = new ArrayList<com.xiaomi.smack.packet.a>();

        // Each attribute name is compared with three decoded names; a name that matches none is
        // ignored.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(decodeString((short) 262, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26]))) {
                version = parser.getAttributeValue("", decodeString((short) 262, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[26]));
            }
            if (parser.getAttributeName(i).equals(decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]))) {
                type = parser.getAttributeValue("", decodeString((short) 226, (byte) encodedBytes[15], (byte) encodedBytes[26]));
            }
            if (parser.getAttributeName(i).equals(decodeString((short) 246, (byte) encodedBytes[7], (byte) encodedBytes[11]))) {
                kind = parser.getAttributeValue("", decodeString((short) 246, (byte) encodedBytes[7], (byte) encodedBytes[11]));
            }
        }
        boolean done = false;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals(decodeString((short) 151, (byte) encodedBytes[15], (byte) encodedBytes[26]))) {
                    // nextText returns this child's text and leaves the parser on its end tag, so
                    // continue skips the checks below.
                    data = parser.nextText();
                    continue;
                }
                String elementName = parser.getName();
                String ns = parser.getNamespace();

                if (decodeString((short) (keySeed & 951), (byte) encodedBytes[26], (short) 34).equals(ns)) {
                    // A child in this namespace only records its name, with the last one winning;
                    // its own text then reaches data through the TEXT branch.
                    childName = elementName;
                } else {
                    els.add(a(elementName, ns, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(decodeString((short) encodedBytes[20], (byte) encodedBytes[50], (byte) encodedBytes[15]))) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // Any TEXT event, including text between or after children, overwrites data, so
                // data holds the last text seen before the closing tag.
                data = parser.getText();
            }
        }

        // A missing type gets a decoded default. kind, childName and data stay null when absent,
        // and els may be empty.
        if (type == null) {
            type = decodeString((short) 156, (byte) (encodedBytes[2] - 1), (byte) encodedBytes[11]);
        }
        return new com.xiaomi.smack.packet.h(Integer.parseInt(version), type, kind, childName, data, els);
    }

    /**
     * The parser must be on a START_TAG. Text is gathered until the END_TAG that closes that
     * element. A start tag at depth 3 closes with an end tag that also reports depth 3, while
     * nested tags report 4. So for a child holding "hi", the loop appends "hi" and then returns;
     * an empty element returns "".
     */
    private static String f(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        int parentDepth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if ((eventType == XmlPullParser.END_TAG) && (parser.getDepth() == parentDepth))
                return result;
            result += parser.getText();
        }
    }

    private static String g(XmlPullParser parser) {
        // Attributes are checked in document order. The first one whose name is one decoded value,
        // or whose name is a second decoded value with a decoded prefix, wins; null is returned
        // when none matches or there are no attributes.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String key = parser.getAttributeName(i);
            if (decodeString((short) 186, (byte) encodedBytes[20], (byte) encodedBytes[95]).equals(key)
                    || (decodeString((short) 138, (byte) encodedBytes[38], (byte) encodedBytes[26]).equals(key)
                    && decodeString((short) (keySeed & 959), (byte) encodedBytes[20], (byte) encodedBytes[44])
                    .equals(parser.getAttributePrefix(i)))) {
                String value = parser.getAttributeValue(i);
                return value;
            }
        }
        return null;
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The call site infers T as RuntimeException, so the compiler accepts checked throwables.
        // This method never returns, so the throw around its call only satisfies the compiler.
        throw (T) thrown;
    }
}
