/*
 * Writes outbound XML to the writer taken from a TcpConnection: serialized packets, connection
 * stats, one fixed decoded stanza, and a client-info string. Packets and stats are followed by the
 * same decoded suffix. Once a packet is flushed, its traffic is recorded under its package name
 * and it is passed to connection.dispatchPacket. A stats write restarts the connection's start
 * time. The packet, stats and fixed-stanza paths lock the writer so their output does not
 * interleave, and all literal text comes from a decode routine over a byte table.
 */
package com.xiaomi.smack;

import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.smack.packet.Packet;
import com.xiaomi.smack.util.StringCodec;
import com.xiaomi.smack.util.SystemInfo;
import com.xiaomi.smack.util.TrafficUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

class PacketWriter {
    private static final byte[] STRING_TABLE = {57, 57, 118, -121, 70, -3, -18, -8, 5, -13, -46, -33, 71, -4, -17, -5, 1, -53, -33,
            -19, 62, -5, -8, -19, -10, 6, -57, 51, -5, -8, -19, -10, 6, -53, -9, 49, -5, -8, -19, -10, 6, -57, 51, -5,
            -8, -19, -10, 6, 73, -2, -60, -33, 82, -17, -7, -4, -1, -63, 51, -5, -8, -19, -10, 6, -54, -33, 80, -17,
            -81, 80, -23, 7, -5, -16, 0, -7, -55, -33, 9, -7, -1, -25, 78, -11, -56, -33, 61, 6, -7, -6, -4, -2, -61,
            -33, 79, -18, -11, -45, -33, 66, 1, -2, -5, -61, -33, 77, -21, 1, -52, -33, 82, -17, -7, -4, -1, -60, -33,
            80, -17, -81};
    private static int stringSeed = 232;
    private Writer writer;
    private TcpConnection connection;

    protected PacketWriter(TcpConnection tcpConnection) {
        this.connection = tcpConnection;
        // The reference is copied once, so a writer the connection installs later is not seen by
        // this object.
        this.writer = tcpConnection.writer;
    }

    private void writePacket(Packet packet) throws XmppException {
        synchronized (this.writer) {
            try {
                // The serialized form is kept so that traffic is counted on the packet XML alone,
                // not on the suffix appended on write.
                String xml = packet.toXml();
                this.writer.write(xml + decode(STRING_TABLE[16], STRING_TABLE[35], (byte) 30));
                this.writer.flush();
                String packageName = packet.getPackageName();
                // Traffic is recorded only for packets with a non-empty package name, and only
                // after the flush succeeds. An IOException skips the recording and is rethrown
                // wrapped in XmppException.
                if (!TextUtils.isEmpty(packageName)) {
                    TrafficUtils.recordTraffic(this.connection.service, packageName, TrafficUtils.getByteCount(xml), false, System.currentTimeMillis());
                }
            } catch (IOException e) {
                throw new XmppException(e);
            }
        }
    }

    // Decodes a string from the encoded table.
    private static String decode(short length, short start, byte offset) {
        byte[] table = STRING_TABLE;
        int outIndex = 0;
        int tableIndex = offset + 4;
        int size = length + 1;
        // The output length is length+1, and the first character is 62 minus start. Each later
        // character is the previous one plus the next table byte plus 6, reading from offset+4.
        // For example, length 1 gives two characters: 62-start, then
        // 62-start+STRING_TABLE[offset+4]+6.
        int value = 62 - start;
        byte[] out = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = value + tableIndex++ + 6;
        }
        while (true) {
            out[outIndex] = (byte) value;
            if (outIndex == last) {
                // Bytes become chars with a zero high byte, and interning lets repeated fixed
                // arguments share one instance.
                return new String(out, 0).intern();
            }
            outIndex++;
            byte delta = table[tableIndex];
            tableIndex++;
            value = value + delta + 6;
        }
    }

    void clearSendListeners() {
        // Clears the listener collection held by the connection, not by this writer.
        this.connection.sendListeners.clear();
    }

    public void sendPacket(Packet packet) throws XmppException {
        // Dispatch happens only after the write has succeeded; if writePacket throws
        // XmppException, dispatch is skipped.
        writePacket(packet);
        this.connection.dispatchPacket(packet);
    }

    public void writeFixedStanza() throws IOException {
        synchronized (this.writer) {
            Writer writer = this.writer;
            byte key = (byte) (-STRING_TABLE[49]);
            // Writes one fixed decoded string of 16 characters (length 15 plus 1). Unlike
            // writePacket, a failure surfaces as a raw IOException.
            writer.write(decode((short) 15, key, (byte) (key | 13)));
            this.writer.flush();
        }
    }

    public void writeStats() throws XmppException {
        synchronized (this.writer) {
            try {
                this.writer.write(this.connection.getStatsString() + decode(STRING_TABLE[16], STRING_TABLE[35], (byte) 30));
                this.writer.flush();
                // recordStartTime runs only after a successful flush, so a failed stats write
                // leaves the start time unchanged.
                this.connection.recordStartTime();
            } catch (IOException e) {
                throw new XmppException(e);
            }
        }
    }

    void writeClientInfo() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        byte key = (byte) (-STRING_TABLE[9]);
        byte seed = (byte) (-STRING_TABLE[49]);
        // Builds one string by alternating decoded fragments with values: host, device model,
        // build incremental, optional extra info, the literal 5, token, user name and default
        // locale. Model, incremental, token and locale pass through StringCodec.encode, while
        // host, extra info and user name are appended unchanged.
        stringBuilder.append(decode(key, seed, (byte) (seed | 29)));
        key = (byte) (-STRING_TABLE[24]);
        stringBuilder.append(decode(key, (byte) (key | 20), (byte) 106));
        stringBuilder.append(decode((byte) (-STRING_TABLE[14]), (short) 30, (byte) (STRING_TABLE[35] - 1)));
        key = (byte) (-STRING_TABLE[13]);
        stringBuilder.append(decode(key, (byte) (key | 26), STRING_TABLE[82])).append(this.connection.getHost());
        key = STRING_TABLE[74];
        // The same decode arguments follow each value, so they yield one shared separator fragment
        // each time.
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        stringBuilder.append(decode((byte) (-STRING_TABLE[9]), (short) 30, (byte) (STRING_TABLE[99] - 1)));
        key = (byte) (-STRING_TABLE[7]);
        stringBuilder.append(decode((byte) STRING_TABLE[71], (short) 30, key)).append(StringCodec.encode(Build.MODEL));
        key = STRING_TABLE[74];
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        key = (byte) (-STRING_TABLE[13]);
        stringBuilder.append(decode(key, (byte) (key | 26), (byte) 44)).append(StringCodec.encode(Build.VERSION.INCREMENTAL));
        key = STRING_TABLE[74];
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        String extraInfo = SystemInfo.getExtraInfo();
        // When SystemInfo returns null, the whole extra-info field is left out, both its label and
        // its separator.
        if (extraInfo != null) {
            key = STRING_TABLE[74];
            stringBuilder.append(decode((byte) STRING_TABLE[8], (short) 30, (byte) 90)).append(extraInfo);
            stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        }
        key = STRING_TABLE[74];
        stringBuilder.append(decode((byte) STRING_TABLE[8], (short) 30, (byte) 101)).append(5);
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        key = (byte) (-STRING_TABLE[7]);
        stringBuilder.append(decode(key, (byte) (key | 22), STRING_TABLE[52])).append(StringCodec.encode(this.connection.getToken()));
        key = STRING_TABLE[74];
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        key = STRING_TABLE[25];
        stringBuilder.append(decode(key, (byte) (key | 24), (byte) (key | 24 | 65))).append(this.connection.getUserName());
        key = STRING_TABLE[74];
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        key = (byte) (-STRING_TABLE[7]);
        stringBuilder.append(decode(key, (byte) (key | 22), STRING_TABLE[74])).append(StringCodec.encode(Locale.getDefault().toString()));
        key = STRING_TABLE[74];
        stringBuilder.append(decode(key, (byte) (key | 28), STRING_TABLE[74]));
        key = STRING_TABLE[74];
        stringBuilder.append(decode(key, key, key));
        // The message is written in one call and flushed, and an IOException reaches the caller
        // unwrapped.
        this.writer.write(stringBuilder.toString());
        this.writer.flush();
    }
}
