/*
 * Holds the settings a connection is built from: host, port, user, resource and a secure flag,
 * plus the collector passed to the constructor. The user starts as the default name and the secure
 * flag starts as AbstractConnection.debugMode. XmlPacketReader can replace the host when the
 * server names another one.
 */
package com.xiaomi.smack;

import java.util.Map;

import app.ui.ResultCollector;

public class ConnectionConfig
        implements Cloneable {
    private static final byte[] encodedStrings = {2, -75, 91, 1,
            22, 2, 56, -62,
            3, 65, -69, 17,
            -12, 1, 69, 3,
            4, -50, -6, -13,
            2, 68, -51, -3,
            9, -17, 72, -72,
            17, 10, -12, 4,
            6, 61, -62, 11,
            -13};
    private static int decodeKey = 192;
    public static String defaultName;
    public static String overrideName;

    // Rebuilds an obfuscated string from the encoded table.
    private static String decodeString(int offset, int len, short b2) {
        // The result has b2 * 3 + 16 bytes; the first is offset * 22 + 97 and each later byte
        // subtracts the table entry, read from index len + 5 onward, then adds two. For example b2
        // = 0 gives 16 bytes.
        int j = len + 4;
        int i = -1;
        int b = offset * 22 + 97;
        int size = b2 * 3 + 16;
        byte[] data = encodedStrings;
        byte[] result = new byte[size];
        int last = size - 1;
        if (data == null) {
            b = last - b + 2;
        }
        while (true) {
            i++;
            j++;
            result[i] = (byte) b;
            if (i == last) {
                return new String(result, 0);
            }
            b = b - data[j] + 2;
        }
    }

    private String host;

    private int port;
    private ResultCollector socketFactory;
    private String resource;
    private String user;
    /**
     * The field initializer runs for each new instance, so each config copies whatever debugMode
     * holds at the moment it is created.
     */
    private boolean secure = AbstractConnection.debugMode;

    private boolean enabled = true;

    static {
        // Computed once, when the class is first loaded.
        byte b = encodedStrings[3];
        byte negated = (byte) -b;
        defaultName = decodeString(b, negated, (byte) (negated + 1)).intern();
        overrideName = null;
    }

    /**
     * A non-null overrideName takes priority; otherwise the name is rebuilt and interned, so
     * repeated calls return the same instance.
     */
    public static final String getDefaultName() {
        if (overrideName != null) {
            return overrideName;
        }
        byte b0 = (byte) (encodedStrings[3] - 1);
        return decodeString(b0, (byte) (b0 | 14), encodedStrings[3]).intern();
    }

    public ConnectionConfig(Map<String, Integer> paramHashMap, int paramInt, String paramString1, ResultCollector paramSocketFactory) {
        initialize(paramHashMap, paramInt, paramString1, paramSocketFactory);
    }

    private void initialize(Map<String, Integer> paramHashMap, int paramInt, String paramString, ResultCollector paramResultCollector) {
        user = getDefaultName();
        port = paramInt;
        host = paramString;
        socketFactory = paramResultCollector;

    }

    public void setHost(String paramString) {
        host = paramString;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getHost() {
        return this.host;
    }

    public void setResource(String paramString) {
        this.resource = paramString;
    }

    public String getResource() {
        return this.resource;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getPort() {
        return this.port;
    }

    public String getUser() {
        return this.user;
    }

    public boolean isSecure() {
        return this.secure;
    }
}
