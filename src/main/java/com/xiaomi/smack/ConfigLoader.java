/*
 * Loads client settings from XML resources and exposes them through static getters. The loading
 * happens once, in the static initializer, using up to two class loaders. Every resource with one
 * encoded name is streamed through an XmlPullParser. Start tags matching four encoded names force
 * a named class to load, replace the reply timeout, replace the keep-alive interval, or append
 * their text to a shared Vector. Tag names, the parser feature, the input encoding and the error
 * prefix all come from decode over a byte table. Calling any static member, including the empty
 * init(), triggers this loading first, and exceptions are printed rather than thrown.
 */
package com.xiaomi.smack;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ConfigLoader {
    private static final byte[] STRING_TABLE = {3, -113, 71, -125, 15, -2, -8, 6, -15, 34, -19, -11, 4, -13, 37, -21, -4, 8, -10,
            -6, 1, 5, -3, 3, -2, -12, 0, 4, 54, 11, 0, -73, 11, 1, -4, -5, 9, 0, 62, -65, -3, 11, 56, -71, 69, 2, -53,
            -11, 12, 52, -55, 1, 4, -19, -1, 3, 13, -14, 69, -58, -12, 7, 1, 73, -77, -2, 3, 12, -2, -14, 0, 70, -65,
            13, -12, 8, -14, 3, 15, -2, -2, -14, -45, 0, 3, -3, 81, 1, -33, 33, -83, -1, 19, -17, -2, -1, 5, 80, -67,
            -9, 11, -18, 0, 83, -83, 3, 11, 2, -6, 3, -3, 4, 1, 68, -73, -5, 78, -83, 6, 12, -2, -8, 62, -54, -12, 1, 8,
            -3, 2, 57, -74, 11, 1, 76, -67, -12, -6, 9, 8, 68, -78, -1, -5, 84, -66, -3, 69, -76, -3, 14, -3, -1, 1, 42,
            26, 8, 2, -5, 26, -19, -12, 8, 1, 14, 25, -11, -9, 11, -18, 0, 37, -19, -12, 8, 6, 0, -11, 47, -43, 3, -13,
            17, 28, -37, -6, 15, -13, -4, 21, -11, 8, -15, 19, 20, -28, -5, 8, 23, -68, 6, 12, -2, -8, 62, -54, -12, 1,
            8, -3, 2, 57, -74, 11, 1};
    private static int stringSeed = 108;
    /**
     * These defaults apply whenever no resource supplies a valid value for the setting.
     */
    private static int replyTimeout = 5000;
    private static int keepAliveInterval = 330000;
    private static int pingInterval = 300000;
    private static int defaultInterval = 330000;
    /**
     * Collects the text of every matching element across all resources, in the order the loaders
     * return them.
     */
    private static Vector<String> entries = new Vector();

    // Decodes a string from the encoded table.
    private static String decode(int lengthKey, byte valueKey, short offsetKey) {
        byte[] table = STRING_TABLE;
        int tableIndex = offsetKey + 4;
        int outIndex = 0;
        // The output length is 74 minus lengthKey, and the first character is valueKey plus 51.
        // Every later character is the previous one minus the next table byte, read from
        // offsetKey+5 onward because tableIndex advances before each read. For example, lengthKey
        // 72 gives two characters: valueKey+51, then that value minus STRING_TABLE[offsetKey+5].
        int size = 74 - lengthKey;
        int value = valueKey + 51;
        byte[] out = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = last - value;
        }
        while (true) {
            out[outIndex] = (byte) value;
            if (outIndex++ == last) {
                // The hibyte String constructor turns each byte into one char with a zero high
                // byte. Interning means repeated decodes with the same arguments share one
                // instance.
                return new String(out, 0).intern();
            }
            tableIndex++;
            value -= table[tableIndex];
        }
    }

    // Parses every matching resource visible to the class loaders and applies its settings.
    static {
        // The field initializers above run before this block, so the defaults are already set and
        // parsed values overwrite them. When several resources set the same value, the last one
        // read wins.
        try {
            for (ClassLoader loader : getClassLoaders()) {
                // Each loader is asked for every resource with this name, so all matches are
                // parsed, including a resource reached through both loaders.
                Enumeration resources = loader.getResources(decode(49, STRING_TABLE[154], (short) 185));
                while (resources.hasMoreElements()) {
                    InputStream inputStream = null;
                    try {
                        inputStream = ((URL) resources.nextElement()).openStream();
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        parser.setFeature(decode((byte) (STRING_TABLE[181] - 1), (byte) (-STRING_TABLE[46]), (short) STRING_TABLE[193]), true);
                        parser.setInput(inputStream, decode(STRING_TABLE[44], STRING_TABLE[9], (short) 157));
                        int eventType = parser.getEventType();
                        do {
                            // The values 2 and 1 are XmlPullParser START_TAG and END_DOCUMENT.
                            // Only start tags are inspected, and tags with other names are passed
                            // over.
                            if (eventType == 2) {
                                if (parser.getName().equals(decode((byte) (-STRING_TABLE[39]), (byte) (STRING_TABLE[177] + 1), (short) 161))) {
                                    initializeClass(parser);
                                } else if (parser.getName().equals(decode((byte) STRING_TABLE[42], (byte) (STRING_TABLE[42] + 5), (short) STRING_TABLE[54]))) {
                                    replyTimeout = parseIntOrDefault(parser, replyTimeout);
                                } else if (parser.getName().equals(decode(STRING_TABLE[129], STRING_TABLE[42], (short) 169))) {
                                    keepAliveInterval = parseIntOrDefault(parser, keepAliveInterval);
                                } else if (parser.getName().equals(decode((byte) (-STRING_TABLE[144]), (byte) (-STRING_TABLE[59]), (short) 150))) {
                                    // nextText consumes through the matching end tag, so the
                                    // following next() moves past this element.
                                    entries.add(parser.nextText());
                                }
                            }
                            eventType = parser.next();
                        } while (eventType != 1);
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ex) {
                        // An exception in one resource is printed and the loop goes on to the next
                        // resource. Values already applied from the failing resource are kept.
                        ex.printStackTrace();
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    } catch (Throwable th) {
                        // An Error, which none of the Exception handlers catch, closes the stream
                        // and is rethrown out of the static block, so class initialization fails.
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                        throw th;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ConfigLoader() {
    }

    /**
     * Reads the element text as a decimal int. Text such as "" or "abc" is printed and the current
     * value is returned, so a bad entry leaves the setting unchanged. Parser and IO exceptions
     * propagate to the per-resource handler.
     */
    private static int parseIntOrDefault(XmlPullParser xmlPullParser, int defaultValue) throws IOException, XmlPullParserException {
        try {
            return Integer.parseInt(xmlPullParser.nextText());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * The arguments are fixed and derived from the table, so every call returns the same interned
     * string.
     */
    public static String getIdentifier() {
        byte key = STRING_TABLE[44];
        byte seed = STRING_TABLE[26];
        return decode(key, seed, (short) (seed | 16));
    }

    /**
     * Class.forName loads and initializes the named class, running its static initializers. An
     * unknown name is reported on standard error after a decoded prefix, and parsing continues.
     */
    private static void initializeClass(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        String className = xmlPullParser.nextText();
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            System.err.println(decode(STRING_TABLE[26], (byte) (-STRING_TABLE[101]), (short) (-STRING_TABLE[64])) + className);
        }
    }

    /** Loads the settings (the class's static initializer) if that has not happened yet. */
    public static void init() {
    }

    /** The configured reply timeout, which also bounds how long a connection counts as recently active. */
    public static int getReadTimeout() {
        return replyTimeout;
    }

    /**
     * Returns the parsed keep-alive value, or 330000 when no resource set a valid one.
     */
    public static int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    /**
     * Nothing assigns this field after its initializer, so this always returns 300000.
     */
    public static int getPingInterval() {
        return pingInterval;
    }

    /**
     * Gathers this class's own loader and the context loader of the thread running the static
     * initializer, dropping nulls. The result holds zero to two entries, and one loader found in
     * both slots is kept twice.
     */
    private static ClassLoader[] getClassLoaders() {
        ClassLoader[] loaders = new ClassLoader[]{ConfigLoader.class.getClassLoader(), Thread.currentThread().getContextClassLoader()};
        List list = new ArrayList();
        for (int i = 0; i < 2; i++) {
            ClassLoader loader = loaders[i];
            if (loader != null) {
                list.add(loader);
            }
        }
        return (ClassLoader[]) list.toArray(new ClassLoader[list.size()]);
    }
}
