/*
 * Reads a TcpConnection's inbound XML stream with an XmlPullParser on a separate reader thread.
 * Tags matched against fixed names select PacketParser.parseMessage, parseStanza, parseIq or
 * parseIqHeader, and each resulting packet goes to every handler in connection.listeners. The
 * stream-opening tag instead updates the host, the session id, the stats upload interval or a
 * command packet, and then calls setSessionId. The constructor only creates the thread, so start
 * must be called, and stopping works through a volatile flag checked after each parser event.
 */
package com.xiaomi.smack;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.smack.packet.CommandPacket;
import com.xiaomi.smack.packet.Packet;
import com.xiaomi.smack.util.PacketParser;
import com.xiaomi.stats.StatsManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class XmlPacketReader {
	private static final byte[] encodedStrings = { 122, 116, -27, 1, -12,
            0, 4, 54, 11, 0,
            -73, 11, 1, -4,
            -5, 9, 0, 62,
            -65, -3, 11, 56,
            -71, 69, 2, -53,
            -11, 12, 52, -55,
            1, 4, -19, -1,
            3, 13, -14, 69,
            -58, -12, 7, 1,
            73, -77, -2, 3,
            12, -2, -14, 0,
            70, -65, 13, -12,
            8, -14, 3, 15,
            -2, -2, -14, 13,
            4, -3, -1, -13,
            82, -73, -10, 83,
            -83, 11, -13, 1,
            16, -11, -8, 9,
            66, 12, -73, 2,
            -7, -1, -3, 13,
            69, -84, 12, 3,
            69, -69, -19, 21,
            -2, -11, -4, 11,
            -6, 1, 64, 8,
            -14, 0, 18, -6,
            2, -7, -5, 10,
            22, -17, 4, 5,
            -5, 7, 6, 12,
            -2, -8, 17, 26,
            -83, 14, -13, -4,
            17, -13, 82, -67,
            -9, -3, -4, 14,
            69, -84, 12, 3,
            69, -67, -12, 1,
            0, 9, 2, -17,
            11, -6, 1, 78,
            -79, -3, 82, -84,
            11, -4, 8, -10,
            -6, 1, 84, -72,
            7, -15, 0, 11,
            -9, 9, 1, 56,
            12, -76, 11, -18,
            -1, 84, -69, -7,
            7, -8, 8, -9,
            -6, 84, -78, 13,
            -12, 8, 40, -12,
            3, 2, -8, -11,
            -5, -8, 9, -8,
            11, 60, -63, -3,
            8, -2, -5, -26,
            12, -2, -8, 75,
            -48, -17, -2, -8,
            6, -15, 84, -50,
            -19, 4, -3, -1,
            -13, 82, -8, -5,
            7, -11, 0, 7,
            -9, 7, 2, -2,
            13, -14, 14, -9,
            11, -2, -3, -1,
            2, 13, 4, -12,
            -72, -7, -4, -1,
            55, -13, 0, 3,
            -3 };
	private static int decodeKey = 151;

	// Rebuilds an obfuscated string from the encoded table.
	private static String decodeString(short paramInt1, int paramInt2,
			int paramInt3) {
        // The result has 74 - paramInt2 bytes; the first is paramInt3 + 32 and each later byte
        // subtracts the table entry, read from index paramInt1 + 5 onward.
        int i = paramInt1 + 4;
        int size = 74 - paramInt2;
        int k = 0;
        byte abyte0[] = encodedStrings;
        int j = paramInt3 + 32;
        byte[] result = new byte[size];
        int last = size - 1;
        if (abyte0 == null)
            j -= i;
        while (true) {
            i++;
            result[k] = (byte) j;
            if (k == last) {
                return (new String(result, 0)).intern();
            }
            k++;
            j -= abyte0[i];
        }
    }

	/**
	 * The thread is created but not started, so nothing is read until start is called.
	 */
	protected XmlPacketReader(TcpConnection paramTcpConnection) {
        this.connection = paramTcpConnection;
        createReaderThread();
    }

	/**
	 * A null result from a parser is dropped; otherwise every registered entry gets the packet and
	 * its filter decides.
	 */
	private void dispatchPacket(Packet paramPacket) {
        if (paramPacket == null) {
            return;
        }
        for (AbstractConnection.ListenerEntry localListenerEntry : this.connection.listeners.values()) {
            localListenerEntry.dispatch(paramPacket);
        }
    }

	/**
	 * The parser binds to whatever connection.reader holds when the loop begins, so any wrapping
	 * done by applyExtension must already have happened.
	 */
	private void initParser() throws XmlPullParserException {
        XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
        this.parser = localXmlPullParserFactory.newPullParser();
        this.parser.setFeature(decodeString((short) encodedStrings[33], encodedStrings[74], (byte) (-encodedStrings[161])), true);
        this.parser.setInput(this.connection.reader);
    }

	/**
	 * Event 2 is START_TAG, 3 is END_TAG and 1 is END_DOCUMENT in XmlPullParser, and the activity
	 * time is refreshed on every event.
	 */
	final void readLoop() {
		try {
			initParser();
			int j = this.parser.getEventType();
			String tag = "";
			while (true) {
				this.connection.updateActivityTime();
				if (j == 2) {
					tag = this.parser.getName();

					if (this.parser.getName().equals(decodeString((short) 96, (byte) (-encodedStrings[129]), (byte) (-encodedStrings[43]))))
                        dispatchPacket(PacketParser.parseMessage(this.parser));
                    else if (this.parser.getName().equals(decodeString((short) 187, (byte)(-encodedStrings[161]), (byte)(encodedStrings[42]))))
                        dispatchPacket(PacketParser.parseStanza(this.parser, this.connection));
                    else if (this.parser.getName().equals(decodeString((short) 228, encodedStrings[78], (byte) 80)))
                        dispatchPacket(PacketParser.parseIq(this.parser));
                    else if (this.parser.getName().equals(decodeString((short) 236, 68, encodedStrings[69]))) {
                        // Stays empty when the attribute is absent; setSessionId is called only
                        // after all attributes, so the host and interval updates land before the
                        // connection moves to state 1.
                        String sessionId = "";
                        for (int i = 0; i < this.parser.getAttributeCount(); i++) {

                            if (this.parser.getAttributeName(i).equals(decodeString((short) 184, (byte) encodedStrings[50], encodedStrings[50])))
                                this.connection.config.setHost(this.parser.getAttributeValue(i));
                            else if (this.parser.getAttributeName(i).equals(decodeString((short) 220, (byte)(-encodedStrings[18]), (byte)(-encodedStrings[129]))))
                                sessionId = this.parser.getAttributeValue(i);
                            else if (decodeString((short) 188, (byte)(-encodedStrings[22]), (byte)(-encodedStrings[22] - 3)).equals(this.parser.getAttributeName(i))) {
                                String value = this.parser.getAttributeValue(i);
                                // A non-numeric interval is ignored and the previous interval is
                                // kept.
                                try {
                                    StatsManager.getInstance().setUploadInterval(Integer.parseInt(value));
                                } catch (NumberFormatException nfe) { }
                            }else if (decodeString((short) 235, (byte)(-encodedStrings[161]), (byte) 80).equals(this.parser.getAttributeName(i))) {
                                String v = this.parser.getAttributeValue(i);
                                // One command packet is built for each matching attribute and
                                // delivered to the receive handlers as if the server had sent it,
                                // with the attribute value stored as a property.
                                CommandPacket cmd = new CommandPacket();
                                cmd.setFrom(decodeString((short) encodedStrings[33], encodedStrings[42], encodedStrings[74]));
                                cmd.setTo(decodeString((short) encodedStrings[33], encodedStrings[42], encodedStrings[74]));
                                cmd.putProperty(decodeString((short) 235, (byte)(-encodedStrings[161]), (byte) 80), v);
                                cmd.setType(CommandPacket.PacketType.TYPE_TWO);
                                dispatchPacket(cmd);
                            }
                        }
		                    this.connection.setSessionId(sessionId);
                }else if (this.parser.getName().equals(decodeString((short) 246, encodedStrings[23], encodedStrings[23])))
					throw new XmppException(PacketParser
                                    .parseRawPacket(this.parser));
                    else if (this.parser.getName().equals(decodeString((short) 105, (byte)(-encodedStrings[129]), (byte)(-encodedStrings[129] | 20)))) {
                        // Advances one event so the name of the following element decides whether
                        // to stop with state 6.
                        this.parser.next();
                        if (this.parser.getName().equals(decodeString((short) 190, (byte)(-encodedStrings[200]), (byte)(-encodedStrings[43]))))
                            stopWithState(6, null);
                    }else if (this.parser.getName().equals(decodeString((short) 102, encodedStrings[50], encodedStrings[78])))
					dispatchPacket(PacketParser.parseIqHeader(this.parser));
                } else { if (j == 3 && this.parser.getName().equals(decodeString((short) 236, 68, encodedStrings[69])))
					stopWithState(13, null);}
				// The stop flag is checked only after next returns, so a stop takes effect once
				// the next event arrives.
				j = this.parser.next();
				if (!this.stopped) {
					if (j == 1)
						break;
				} else {
					break;
				}
			}
			// Reaching the end of the document is turned into an exception naming the last start
			// tag and the user, so it is reported as state 9 like other read errors.
			if (j == 1)
				throw new Exception(decodeString((short) 111, encodedStrings[5],(byte)(encodedStrings[5] | 51)) + tag
						+ decodeString((short) 241, (byte)(encodedStrings[23] - 1), encodedStrings[5])
						+ this.connection.getUserName());
		} catch (Exception localException) {
			CommonLogger.logException(localException);
			// Once stopped, errors are only logged, so notifyError is not called a second time.
			if (!this.stopped) {
				stopWithState(9, localException);
			} else {
                CommonLogger.logInfo(decodeString((short) encodedStrings[21], 33, encodedStrings[66]));
			}
		}
	}

	protected void createReaderThread() {
		this.stopped = false;
		// The thread name includes the connection's instanceId, which tells the readers of
		// different connections apart.
		this.readerThread = new PacketReaderThread(this, (decodeString((short) 200, (byte)(-encodedStrings[25]), (byte)(-encodedStrings[25] - 2))+ this.connection.instanceId +decodeString((short) encodedStrings[33], encodedStrings[42], encodedStrings[15])));
	}

	/**
	 * The flag is set before notifying, so the loop ends and any error thrown afterwards is only
	 * logged.
	 */
	void stopWithState(int state, Exception paramException) {
		this.stopped = true;
		this.connection.notifyError(state, paramException);
	}

	/**
	 * Volatile because stop and stopWithState write it from other threads while the reader thread
	 * reads it.
	 */
	private volatile boolean stopped;

	private Thread readerThread;

	private XmlPullParser parser;

	private TcpConnection connection;

	public void start() {
		this.readerThread.start();
	}

	public void stop() {
		this.stopped = true;
	}

	/**
	 * Empties the connection's receive-handler map itself, which removes every handler registered
	 * through addPacketListener.
	 */
	void clearListeners() {
		this.connection.listeners.clear();
	}

}
