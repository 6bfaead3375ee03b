/*
 * Holds the shared state of one push connection: a numeric state (0 disconnected, 1 connected, 2
 * the starting value), the config, the reader/writer pair and two maps of packet handlers.
 * Subclasses supply connect, login and packet writing, while updateState is the only code that
 * assigns the state and it notifies the registered ConnectionListeners. setSessionId drives the
 * move to state 1 once the server sends a session. XmlPacketReader dispatches inbound packets to
 * the handlers in listeners, and dispatchPacket runs the handlers in sendListeners. applyExtension
 * needs reader and writer already set, because it replaces both with wrapped streams.
 */
package com.xiaomi.smack;

import android.util.Pair;

import app.ui.ConnectionListener;
import app.ui.PacketHandler;
import app.ui.PacketMatcher;
import app.ui.StreamFactory;
import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.channel.commonutils.network.NetworkUtils;
import com.xiaomi.channel.commonutils.string.StringUtils;
import com.xiaomi.measite.smack.LoggingConnection;
import com.xiaomi.push.service.ChannelRegistry;
import com.xiaomi.push.service.ReasonCodes;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.smack.packet.IqPacket;
import com.xiaomi.smack.packet.Packet;

import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractConnection {

    /**
     * Pairs a handler with an optional filter; a null filter lets every packet reach the handler.
     */
    protected static class ListenerEntry {
        private PacketHandler listener;
        private PacketMatcher filter;

        public ListenerEntry(PacketHandler packetListener,
                             PacketMatcher packetFilter) {
            this.listener = packetListener;
            this.filter = packetFilter;
        }

        public void dispatch(Packet packet) {
            if ((filter == null) || filter.matches(packet)) {
                listener.handle(packet);
            }
        }
    }

    private static final byte[] encodedStrings = {90, 84, -95, -51, -1, 8, -88, 84, -13, 16, -83, 68, 13, 0, 1, -8, -1, 18, -10, 6, -6, -70, 88, -14, 2, 4, -6, -68, 79, 2, 6, -83, 69, 6, 11, -15, 13, 0, 1, -8, -1, 18, -14, 0, -53, -6, -2, 4, 2, 9, -8, -13, 16, -48, 38, -6, 12, 1, -6, 10, -6, -1, -68, 73, -6, 19, -10, -71, 30, -28, -5, -11, 3, 9, -60, 55, 2, -2, 20, -13, -33, 42, -12, 2, 11, -6, 0, -5, -11, 3, 9, -60, 55, 2, -2, 20, -13, 1, -1, 14, -46, 42, -10, 19, 1, -1, 8, -88, 84, -13, 16, -83, 68, 13, 0, 1, -8, -1, 18, -14, 0, -67, 88, -14, 2, 4, -6, -68, 79, 2, 6, -83, 68, 13, 0, 1, -8, -1, 18, -10, 6, -6, -56, 6, 11, -15, 13, 0, 1, -8, -1, 18, -14, 0, 31, 14, -70, 78, -83, 74, 6, -4, 12, -10, -7, 12, -2, 18, -20, -68, 85, -11, -2, -68, 68, 13, 0, -7, 4, -1, 15, -2, -12, 0, -67, 69, 2, -2, 20, -13, 1, -1, 14, -80, 13, 0, 1, -8, -1, 18, -14, 0, -4, -11, -2, 20, -14, -68, 85, -11, -2, -68, 68, 13, 0, 1, -8, -1, 18, -10, 7, 0, -77, 84, 2, -18, 20, 2, -1, -68, -13, 6, 13, -12, 80, -82, 14, 18, -29, 6, 14, -13, 80, -82, 27, -25, 6, 15, -14, 80, -82, 13, 0, 1, -8, -1, 18, -10, 6, -6, 6, 11, -15, 13, 0, 1, -8, -1, 18, -83, 88, -14, 2, 4, -6, -68, 68, 13, 0, 1, -8, -1, 18, -10, 6, -6, 18, 3, 9, -5, 16, -83, 77, -2, 11, 2, -14, 10, -8, 14, -81, 74, 11, -82, 79, 8, -8, 1, -61};

    private static int decodeKey = 105;

    /**
     * Gives each connection a distinct instanceId starting at 0, which XmlPacketReader puts into
     * its thread name.
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);

    /**
     * Set once by the static initializer from a system property, and copied by ConnectionConfig as
     * the default for its secure flag.
     */
    public static boolean debugMode = false;

    // Rebuilds an obfuscated string from the encoded table.
    private static String decodeString(int i, byte b0, int i1) {
        // The result has (50 - i1) bytes: the first is 117 - b0, and each later byte adds the
        // table entry at the running index, starting at 286 - i, minus one; for example i1 = 47
        // gives three bytes.
        int index = 286 - i;
        int length = 50 - i1;
        int pos = 0;
        byte[] abyte0 = encodedStrings;
        int value = 117 - b0;
        byte[] result = new byte[length];
        int last = length - 1;
        if (abyte0 == null) {
            value = last + value - 1;
            index++;
        }
        while (true) {
            result[pos] = (byte) value;
            if (pos++ == last) {
                // The hibyte constructor with 0 maps each byte to a char in 0..255 without a
                // charset, and interning returns one shared instance for equal results.
                return new String(result, 0).intern();
            }
            value = value + abyte0[index] - 1;
            index++;
        }
    }

    protected ConnectionConfig config;
    protected XMPushService service;
    protected int errorCount = 0;
    /**
     * -1 means no ping time is recorded; resetLastPingTime restores it.
     */
    protected long lastPingTime = -1L;
    /**
     * Holds at most six (state, timestamp) pairs and is guarded by synchronizing on the list
     * itself, both in recordState and in clearStateHistory.
     */
    private LinkedList<Pair<Integer, Long>> stateHistory = new LinkedList();
    /**
     * A copy-on-write list lets listeners be added or removed while updateState is iterating over
     * them.
     */
    private final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList();
    /**
     * Keyed by handler, so registering the same handler again replaces its filter instead of
     * adding a second entry.
     */
    protected final Map<PacketHandler, ListenerEntry> listeners = new ConcurrentHashMap();
    protected final Map<PacketHandler, ListenerEntry> sendListeners = new ConcurrentHashMap();
    protected StreamFactory extension = null;
    protected String sessionId = "";
    private int state = 2;
    protected final int instanceId;
    protected Reader reader;
    protected Writer writer;
    /**
     * Starts at 0, so isRecentlyActive is false until updateActivityTime is first called.
     */
    private long lastActivityTime = 0L;

    protected AbstractConnection(XMPushService pushService, ConnectionConfig connConfig) {
        instanceId = instanceCounter.getAndIncrement();
        config = connConfig;
        service = pushService;
    }

    /**
     * Produces the display text used in the transition log; every state other than 0, 1 and 2
     * shares one text.
     */
    private String stateName(int connState) {

        if (connState == 1) {
            byte b0 = encodedStrings[17];
            return decodeString(92, b0, decodeKey & 191);
        } else if (connState == 0) {
            byte b0 = encodedStrings[17];
            return decodeString(35, b0, decodeKey & 190);
        } else if (connState == 2) {
            byte b0 = encodedStrings[17];
            return decodeString(143, (byte) (b0 - 1), encodedStrings[54]);
        } else {
            byte b0 = encodedStrings[13];
            return decodeString(241, b0, b0 | 43);
        }
    }

    /**
     * Entering state 1 wipes the history; any other state is appended with the current time, and
     * the oldest entry is dropped once the size passes six, so a seventh add goes 7 -> 6.
     */
    private void recordState(int connState) {
        synchronized (stateHistory) {
            if (connState == 1) {
                stateHistory.clear();
            } else {
                stateHistory.add(new Pair(Integer.valueOf(connState), Long.valueOf(System.currentTimeMillis())));
                if (stateHistory.size() > 6) {
                    stateHistory.remove(0);
                }

            }
        }

    }

    public abstract void onPacketFailed(IqPacket iqPacket, int i, Exception exception);

    public abstract void onBindResult(ChannelRegistry.PushMessageParams pushMessageParams);

    public abstract void connect() throws XmppException;

    public ConnectionConfig getConfig() {
        return config;
    }

    /**
     * Runs only the handlers registered through addPacketSendListener, each subject to its own
     * filter, not the receive handlers in listeners.
     */
    protected void dispatchPacket(Packet packet) {

        for (ListenerEntry listenerEntry : sendListeners.values()) {
            listenerEntry.dispatch(packet);
        }
    }

    public abstract void login(String username, String password) throws XmppException;

    /**
     * Logs only a real change, but listeners are still called when the state repeats, for example
     * a second call with 1 fires onConnected again. Values other than 0, 1 and 2 are logged and
     * recorded but leave the state unchanged and call no listener.
     */
    public void updateState(int connState, int reason, Exception exception) {
        if (connState != state) {
            byte b0 = encodedStrings[1];
            byte b1 = encodedStrings[13];
            CommonLogger.log(String.format(decodeString(b0, b1, b1), stateName(state), stateName(connState), ReasonCodes.describe(reason)));
        }

        // History is kept only while the device has a network connection, so transitions caused by
        // being offline are left out.
        if (NetworkUtils.isNetworkConnected(service)) {
            recordState(connState);
        }

        if (connState == 1) {
            service.removeJobs(10);

            if (state != 0) {
                byte b16 = encodedStrings[14];
                CommonLogger.log(decodeString(181, b16, (byte)
                        encodedStrings[34]));
            }

            // The state is set before the callbacks, so a listener that calls isConnected or
            // getState already sees the new state.
            state = connState;

            Iterator iterator = connectionListeners.iterator();


            while (iterator.hasNext()) {
                ConnectionListener connectionListener = (ConnectionListener) iterator.next();
                connectionListener.onConnected(this);
            }

        } else {
            if (connState == 0) {
                // The service is told before the state and listeners change, so at that point
                // getState still returns the old value.
                service.onConnectionStateChanged();

                if (state != 2) {
                    byte b14 = encodedStrings[14];
                    CommonLogger.log(decodeString(282, b14, (byte)
                            encodedStrings[5]));
                }

                state = connState;
                Iterator iterator = connectionListeners.iterator();

                while (iterator.hasNext()) {
                    ConnectionListener connectionListener = (ConnectionListener) iterator.next();
                    connectionListener.onClosed(this);
                }

            } else {
                if (connState == 2) {
                    service.removeJobs(10);

                    // Leaving state 0 reports onFailure and substitutes a CancellationException
                    // for a null exception, so those listeners always get one. Leaving state 1
                    // reports onError with the exception as given, which may be null. Staying in 2
                    // calls nothing.
                    if (state == 0) {
                        ConnectionListener connectionListener;

                        for (Iterator iterator = this.connectionListeners.iterator(); iterator.hasNext(); connectionListener.onFailure(this, exception == null ? new CancellationException(decodeString((short) (decodeKey >>> 2), (byte) (encodedStrings[17] - 1), encodedStrings[17] - 1 | 6)) : exception)) {
                            connectionListener = (ConnectionListener) iterator.next();
                        }

                    } else if (state == 1) {
                        ConnectionListener connectionListener;

                        for (Iterator iterator = this.connectionListeners.iterator(); iterator.hasNext(); connectionListener.onError(this, reason, exception)) {
                            connectionListener = (ConnectionListener) iterator.next();
                        }

                    }

                    // Unlike the 0 and 1 branches, the state is set after the callbacks here, so
                    // onFailure and onError listeners still see the previous state.
                    state = connState;
                }

            }
        }
    }

    public abstract void writePacket(Packet packet);

    /**
     * Only the first eight characters of a digest of the id are logged, not the id itself. The
     * call then moves the connection to state 1 with reason 0.
     */
    public void setSessionId(String sessionID) {
        byte b13 = encodedStrings[24];
        CommonLogger.log(decodeString((short) (decodeKey | 130), b13, (byte) encodedStrings[68]) + StringUtils.digest(sessionID).substring(0, 8));
        sessionId = sessionID;
        updateState(1, 0, null);
    }

    public abstract void writePackets(Packet[] packets);

    /**
     * A null listener is ignored, and a listener that is already present (by equals) is not added
     * a second time.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }

        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    /**
     * Compares against the last activity time; before any activity that value is 0, so only a time
     * of 0 or less returns true.
     */
    public boolean isActiveSince(long time) {
        return lastActivityTime >= time;
    }

    /**
     * A null handler is rejected with a NullPointerException; a null filter is allowed and means
     * every inbound packet.
     */
    public void addPacketListener(PacketHandler packetHandler, PacketMatcher packetFilter) {
        if (packetHandler == null) {
            byte b0 = encodedStrings[13];
            throw new NullPointerException(decodeString(b0, (byte) (b0 | 37), decodeKey >>> 2));
        } else {

            ListenerEntry listenerEntry = new ListenerEntry(packetHandler, packetFilter);
            listeners.put(packetHandler, listenerEntry);

        }
    }

    public String getHost() {

        return config.getHost();
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {

        connectionListeners.remove(connectionListener);
    }

    /**
     * Same rules as addPacketListener, but the entry goes to sendListeners and is run by
     * dispatchPacket.
     */
    public void addPacketSendListener(PacketHandler packetHandler, PacketMatcher packetFilter) {
        if (packetHandler == null) {
            byte b0 = encodedStrings[13];
            throw new NullPointerException(decodeString(b0, (byte) (b0 | 37),
                    decodeKey >>> 2));
        } else {
            ListenerEntry listenerEntry = new ListenerEntry(packetHandler, packetFilter);

            sendListeners.put(packetHandler, listenerEntry);

        }
    }

    public String getUserName() {

        return config.getUser();
    }

    public String getToken() {
        return config.getResource();
    }

    /**
     * Acts only when both streams exist and the config is secure. The first call picks a
     * StreamFactory class named by a system property, or LoggingConnection when none is given or
     * it fails to load, and replaces reader and writer with the factory's streams. Later calls
     * reuse the same factory and wrap the new streams, so the fresh streams of a reconnect go
     * through it too.
     */
    protected void applyExtension() {
        if ((reader != null) && (writer != null)) {
            if (config.isSecure()) {
                if (extension == null) {
                    String className = null;

                    try {
                        byte b0 = encodedStrings[24];
                        // Any Throwable from the property lookup, such as a security refusal,
                        // leaves className null and leads to the default factory.
                        className = System.getProperty(decodeString(199, b0, encodedStrings[154]));
                    } catch (Throwable throwable) {
                    }

                    Class clazz = null;

                    if (className != null) {
                        try {
                            clazz = Class.forName(className);
                        } catch (Exception exception) {
                            // A class that fails to load is only printed; clazz stays null and the
                            // default factory is used.
                            exception.printStackTrace();
                        }
                    }

                    if (clazz == null) {
                        extension = new LoggingConnection(this, writer, reader);
                        reader = extension.openReader();
                        writer = extension.openWriter();
                    } else {
                        try {
                            // The custom class needs a public constructor taking
                            // (AbstractConnection, Writer, Reader) in that order; any failure
                            // becomes an IllegalArgumentException and the streams are left
                            // unwrapped.
                            extension = (StreamFactory) clazz.getConstructor(new Class[]{AbstractConnection.class, Writer.class, Reader.class}).newInstance(new Object[]{this, writer, reader});
                        } catch (Exception exception) {

                            throw new IllegalArgumentException(decodeString(132, (byte) 50, encodedStrings[49]), exception);
                        }

                        reader = extension.openReader();
                        writer = extension.openWriter();
                    }
                } else {
                    reader = extension.wrapReader(reader);
                    writer = extension.wrapWriter(writer);
                }
            }
        }
    }

    /**
     * State 2 counts as neither disconnected nor connected.
     */
    public boolean isDisconnected() {

        return state == 0;
    }

    public boolean isConnected() {

        return state == 1;
    }

    public int getErrorCount() {

        return errorCount;
    }

    public void resetErrorCount() {
        errorCount = 0;
    }

    public long getLastPingTime() {
        return lastPingTime;
    }

    public void resetLastPingTime() {
        lastPingTime = -1L;
    }

    public int getState() {

        return state;
    }

    public void updateActivityTime() {
        lastActivityTime = System.currentTimeMillis();
    }

    public boolean isRecentlyActive() {

        // True while less than ConfigLoader's read timeout has elapsed since the last
        // updateActivityTime call.
        return System.currentTimeMillis() - lastActivityTime < ConfigLoader.getReadTimeout();
    }

    public void clearStateHistory() {
        synchronized (stateHistory) {
            stateHistory.clear();
        }

    }

    static {
        // Boolean.getBoolean is true only when the named property equals "true", ignoring case; a
        // failure leaves debugMode false. ConfigLoader.init runs once, when this class is first
        // loaded.
        try {

            byte b0 = encodedStrings[24];
            debugMode = Boolean.getBoolean(decodeString(216, b0, decodeKey & 176));
        } catch (Exception exception) {
        }

        ConfigLoader.init();
    }
}
