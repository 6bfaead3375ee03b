/*
 * Manages one TCP session for the push service. connectIfIdle sets state 0 and passes the
 * configuration's user value and port to connectToHosts. connectToHosts tries each fallback host
 * in turn, records the timing of each success or failure, and persists the host data. On the first
 * host that connects, startSession opens buffered streams, builds the packet writer and reader,
 * logs in when the config is secure, and starts reading. connect then writes stats and schedules a
 * ConnectionCheckJob 15 s later. disconnect tears everything down, and onPacketFailed can count
 * the failure against the current host.
 */
package com.xiaomi.smack;

import android.os.SystemClock;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.channel.commonutils.network.NetworkUtils;
import com.xiaomi.network.Fallback;
import com.xiaomi.network.Host;
import com.xiaomi.network.HostManager;
import com.xiaomi.push.service.ChannelRegistry;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.smack.packet.IqPacket;
import com.xiaomi.smack.packet.Packet;
import com.xiaomi.stats.StatsReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

public class TcpConnection extends AbstractConnection {
    private static final byte[] ENCODED = {113, 104, 116, 114, 53, -51, 73, 5, -78, -22, 17, -4, -5, 5, -7, -13, -26, 67, 18, -3, 0, -13, 9, 6, -84, 88, -11, 3, 0, -80, 72, -7, 18, -83, 67, 12, -1, 0, -9, -2, 17, -15, -1, -13, 66, -51, -12, -3, -69, 87, -5, -9, 11, -15, 13, -82, 73, 10, -83, 78, 7, -9, 0, -62, -6, -12, 2, 8, -17, -26, 35, 44, 6, -9, -8, -68, 78, 1, 5, -84, 67, 12, -1, 0, -9, -2, 17, -84, 84, -5, -53, -12, 23, -88, 83, -11, 7, 3, 2, -84, 67, 12, -1, 0, -78, 84, -11, 4, -8, -69, 82, -13, -4, 2, 5, -3, -1, -56, -12, 83, -10, 5, -3, -75, 68, 11, 8, -9, -78, 67, 18, -3, 0, -13, 9, 6, -84, 72, 7, 4, 1, -58, -6, -12, 2, 8, -17, -26, 35, 44, 6, -9, -8, -68, 78, 1, 5, -84, 67, 12, -1, 0, -9, -2, 17, -84, 84, -5, -79, 3, 2, 2, 5, -78, 84, -5, -79, 67, 12, -1, 0, -9, -2, 17, -84, 84, -5, -79, -12, -3, -69, 80, -15, 2, 8, -6, 15, 3, -5, -9, 11, -15, 13, -82, 73, 10, -83, 78, 7, -9, 0, -62, -1, -14, -25, 11, 52, -10, -40, -2, 52, -50, 54, -58, -21, 12, -13, 64, -40, -13, 65, -50, -2, -13, 65, -10, -40, 80, -1, 3, 2, -58, 1, 12, 1, 3, -5, -12, 11, -76, 69, 19, -21, 2, 11, 4, -11, 6, -1, 45, 0, -3, 3, -82, 84, -5, -79, 73, 5, -5, 11, -84, 82, -13, -4, 3, 1, 13, -82, 65, 13, -10, -68, 87, -5, -9, 11, -15, 13, -2, 15, -84, 66, 19, -18, 8, -6, 15, -84, 70, 9, 3, -82, 72, 7, 4, 1, -84, 26, -26, 12, -1, 0, -9, -2, 17, -15, -1, -68, 84, -5, -79};
    protected Socket socket;
    private static int stringSeed = 176;
    /**
     * Set only after a socket connects, and returned by getUserName. disconnect does not clear it,
     * so it keeps the last host that succeeded.
     */
    private String currentHost;
    /**
     * Counts failures that occur within five minutes of the last successful connect. It is reset
     * to 0 once it reaches the threshold, or when the window has already passed.
     */
    private int failCount;
    PacketWriter packetWriter;
    XmlPacketReader packetReader;
    private String statsFormat = "";
    /**
     * startTime and endTime are uptime marks. getStatsString reports their difference only when
     * both are non-zero, and disconnect zeroes both.
     */
    private volatile long startTime = 0;
    private volatile long endTime = 0;
    private final String statsTag;
    XMPushService service2;
    /**
     * Holds the elapsedRealtime of the last successful connect. A value of 0 makes onPacketFailed
     * skip the retry accounting.
     */
    private volatile long lastConnectTime = 0;
    public Exception lastException = null;
    String errorMessage = null;
    private String lastFallbackHost = null;

    public TcpConnection(XMPushService service, ConnectionConfig connectionConfig) {
        super(service, connectionConfig);
        this.statsTag = decode((short) 30, 94, (byte) (-ENCODED[221]));
        this.service2 = service;
    }

    // Decodes an obfuscated string constant stored in ENCODED.
    private static String decode(short lengthKey, int offsetKey, int valueKey) {
        // The result has 52 - lengthKey bytes and is interned. Reading starts at table index 310 -
        // offsetKey, and each byte after the first adds the next table entry to the running value.
        int index = 0;
        int value = valueKey + 10;
        byte[] data = ENCODED;
        int length = 52 - lengthKey;
        int position = 309 - offsetKey;
        byte[] result = new byte[length];
        if (data == null) {
            value = position + length;
        }
        while (true) {
            int current = index;
            position++;
            index++;
            result[current] = (byte) value;
            if (index == length) {
                return new String(result, 0).intern();
            }
            value += data[position];
        }
    }

    private void onBindResult(ConnectionConfig config) throws XmppException {
        // The configuration's user value is used as the host to connect to.
        connectToHosts(config.getUser(), config.getPort());
    }

    private void retryAfterFailure(Exception error) {
        // Only failures within 300000 ms of the last connect are counted; an older connect falls
        // through and resets the count. When the network is down, the count is left unchanged. For
        // example, the second failure inside the window while online makes failCount 2, logs the
        // host, reports it with zero cost, and then resets the count to 0.
        if (SystemClock.elapsedRealtime() - this.lastConnectTime < 300000) {
            if (!NetworkUtils.isNetworkConnected(this.service2)) {
                return;
            }
            this.failCount++;
            if (this.failCount < 2) {
                return;
            }
            String name = getUserName();
            byte logKey = (byte) ENCODED[20];
            CommonLogger.log(decode(logKey, (short) (logKey | 0xdb), 99) + name);
            reportFallbackFailure(name, 0L, error);
        }
        this.failCount = 0;
    }

    private void reportFallbackFailure(String name, long costMillis, Exception error) {
        // The failure is recorded on the fallback entry for the default config name, not the
        // host's own entry. It is persisted only when that entry exists.
        Fallback fallback = HostManager.getInstance().getFallbacksByHost(ConnectionConfig.getDefaultName());
        if (fallback != null) {
            fallback.recordFailure(name, costMillis, 0L, error);
            HostManager.getInstance().persist();
        }
    }

    private void connectToHosts(String host, int port) throws XmppException {
        ArrayList<String> hosts;
        boolean result = false;
        // Cleared so that any exception left after the loop belongs to this attempt.
        lastException = null;
        hosts = new ArrayList<String>();
        short timerKey = (short) -ENCODED[224];
        int timer = CommonLogger.startTimer(decode((short) 30, timerKey, (byte) (timerKey | 0x48)) + host);
        Fallback fallbacksByHost = getFallback(host);
        CommonLogger.stopTimer(Integer.valueOf(timer));

        // Hosts come from the fallback when one exists. If that list is empty, the given host is
        // tried on its own.
        if (fallbacksByHost != null) { //get host
            hosts = fallbacksByHost.getHosts(true);
        }
        if (hosts.isEmpty()) {
            hosts.add(host);
        }
        // Reset so that onPacketFailed ignores failures until a host succeeds in this call.
        lastConnectTime = 0L;

        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> i = hosts.iterator();

        while (i.hasNext()) {
            String ip = i.next();
            long startConnTime = System.currentTimeMillis();
            // Incremented for every host tried, whether it succeeds or fails.
            errorCount++;
            try {
                CommonLogger.log(decode((byte) (stringSeed & 0x68), 141, (byte) (ENCODED[25])) + ip);
                socket = createSocket();
                // Binding to null picks an ephemeral local port before connecting.
                socket.bind(null);

                InetSocketAddress address = Host.toSocketAddress(ip, port);
                // Each host gets a 10000 ms connect timeout, so three unreachable hosts can spend
                // up to 30 s in connect calls alone.
                socket.connect(address, 10000);
                socket.setTcpNoDelay(true);
                currentHost = ip;
                // The session must start before result is set. If it throws, the finally block
                // still sees result as false and closes this socket.
                startSession();
                result = true;
                // The time is measured from before the socket was created to the end of session
                // start, and the fallback records this cost for the host.
                lastPingTime = System.currentTimeMillis() - startConnTime;

                if (fallbacksByHost != null) {
                    fallbacksByHost.recordSuccess(ip, lastPingTime, 0L);
                }
                lastConnectTime = SystemClock.elapsedRealtime();
                short prefixKey = (short) ENCODED[20];
                String prefix = decode((short) 39, prefixKey, (byte) (prefixKey | 0x59));
                byte separatorKey = (byte) (stringSeed & 0x7c);
                CommonLogger.log(prefix
                        + ip + decode(separatorKey, (short) (separatorKey | 0x100), (byte) (-ENCODED[9])) + lastPingTime);
                break;

            } catch (IOException ioe) {
                long failedTime = System.currentTimeMillis() - startConnTime;
                if (fallbacksByHost != null) {
                    fallbacksByHost.recordFailure(ip, failedTime, 0L, ioe);
                }
                lastException = ioe;
                String msg = ioe.getMessage();
                CommonLogger.warn(decode((byte) (1 + ENCODED[92]), (short) (stringSeed | 0x46), (byte) (ENCODED[6])) + ip);
                stringBuilder.append(decode((byte) (1 + ENCODED[92]), 168, (byte) (ENCODED[6])));
                stringBuilder.append(ip);
                stringBuilder.append(decode((byte) (1 + ENCODED[259]), (short) ENCODED[6], (byte) (-ENCODED[9])));
                stringBuilder.append(port);
                stringBuilder.append(decode((byte) (-ENCODED[5]), 301, (byte) (-ENCODED[9])));
                stringBuilder.append(msg);
                stringBuilder.append(decode((byte) (-ENCODED[5]), 306, (byte) (ENCODED[20])));
            } catch (XmppException xep) {
                long lastConnectSuccTime = System.currentTimeMillis() - startConnTime;
                if (fallbacksByHost != null) {
                    fallbacksByHost.recordFailure(ip, lastConnectSuccTime, 0L, xep);
                }
                lastException = xep;
                String msg = xep.getMessage();
                CommonLogger.warn(decode((byte) (1 + ENCODED[92]), (short) (stringSeed | 0x46), (byte) (ENCODED[6])) + ip);
                stringBuilder.append(decode((byte) (1 + ENCODED[92]), 168, (byte) (ENCODED[6])));
                stringBuilder.append(ip);
                stringBuilder.append(decode((byte) (1 + ENCODED[259]), (short) ENCODED[6], (byte) (-ENCODED[9])));
                stringBuilder.append(port);
                stringBuilder.append(decode((byte) (-ENCODED[5]), 301, (byte) (-ENCODED[9])));
                stringBuilder.append(msg);
                stringBuilder.append(decode((byte) (-ENCODED[5]), 306, (byte) (ENCODED[20])));
            } catch (Throwable e5) {
                lastException = new Exception(decode((byte) (-1 + ENCODED[70]), (short) ENCODED[124], (byte) (ENCODED[49])), e5);
                CommonLogger.logException(e5);
            } finally {
                // On failure, the error is reported for this host and its socket is closed before
                // the next host is tried. After a success, result stays true, so the connected
                // socket is kept.
                if (!result) {
                    StatsReporter.recordError(ip, lastException);
                    // Closing the socket also releases any streams opened on it.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Throwable th) {
                        }
                    }
                }
            }
        }
        // Host statistics are persisted whether or not any host succeeded.
        HostManager.getInstance().persist();
        if (!result) {
            // The message is empty when every failure was a throwable other than IOException or
            // XmppException.
            throw new XmppException(stringBuilder.toString());
        }
    }

    private synchronized void startSession() throws XmppException, IOException {
        // The streams are opened before the writer and reader objects are built from this
        // connection.
        openStreams();
        packetWriter = new PacketWriter(this);
        packetReader = new XmlPacketReader(this);

        // In secure mode, login sends a set-IQ through the new writer before the client info is
        // written.
        if (config.isSecure()) {
            login(config.getUser(), null);
            if (extension.getSendHandler() != null) {
                addPacketSendListener(extension.getSendHandler(), null);
            }
        }

        packetWriter.writeClientInfo();
        // The reader starts only after the client info has been written.
        packetReader.start();
    }

    private void openStreams() throws XmppException {
        try {
            // Both directions use the same charset name from decode, and the reader buffers 4096
            // chars.
            this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), decode((short) 47, 98, (byte) (-ENCODED[123]))), 4096);
            this.writer = new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream(), decode((short) 47, 98, (byte) (-ENCODED[123]))));
            // Any failure here, including an unsupported charset name, is rethrown as an
            // XmppException.
            if (!(this.reader == null || this.writer == null)) {
                applyExtension();
            }
        } catch (Exception e) {
            throw new XmppException(decode((byte) (-ENCODED[224]), (short) (-ENCODED[5]), (byte) (-ENCODED[5]) | 8), e);
        }
    }

    public Fallback getFallback(String host) {
        return HostManager.getInstance().getFallbacksByHost(host);
    }

    @Override
    public String getUserName() {
        return this.currentHost;
    }

    @Override
    public void connect() throws XmppException {
        // Requires a session that has started. Once disconnect has cleared the writer, this
        // throws.
        if (this.packetWriter == null) {
            throw new XmppException(decode((byte) (1 + ENCODED[308]), 122, 106));
        }

        packetWriter.writeStats();
        long ts = System.currentTimeMillis();
        // The job runs 15000 ms later. If nothing has been active since ts by then, the service
        // disconnects with reason 22.
        this.service2.scheduleJob(new ConnectionCheckJob(this, 13, ts), 15000L);
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public synchronized void connectIfIdle() {
        try {
            // A connect is attempted only when the connection reports neither connected nor
            // disconnected. In both of those cases, it only logs.
            if (isConnected() || isDisconnected()) {
                CommonLogger.log(decode((byte) (ENCODED[10]), 301, (byte) (ENCODED[59] - 1)));
            } else {
                updateState(0, 0, null);
                this.onBindResult(config);
            }
        } catch (XmppException e) {
            // The checked XmppException escapes unchanged, even though this method declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    protected synchronized void disconnect(IqPacket unbindIq, int reason, Exception e) {
        // State 2 means the connection is already torn down, so repeated calls return at once.
        // Because the method is synchronized, two calls cannot both pass this check.
        if (this.getState() == 2) {
            return;
        }

        // The state moves to 2 before any teardown, so a call that re-enters during teardown
        // returns at the check above.
        updateState(2, reason, e);
        this.sessionId = "";

        if (this.packetReader != null) {
            this.packetReader.stop();
            this.packetReader.clearListeners();
            this.packetReader = null;
        }

        if (this.packetWriter != null) {
            try {
                // If the final stanza fails to write, the error is logged and the rest of the
                // teardown still runs.
                this.packetWriter.writeFixedStanza();
            } catch (IOException i) {
                CommonLogger.logException(i);
            }

            this.packetWriter.clearSendListeners();
            this.packetWriter = null;
        }

        try {
            // Errors from close are swallowed, including those from a null socket.
            this.socket.close();
        } catch (Throwable th) {
        }
        if (reader != null) {
            try {
                this.reader.close();
            } catch (Throwable th2) {
            }
            this.reader = null;
        }
        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (Throwable th3) {
            }
            this.writer = null;
        }
        // Zeroing both marks makes getStatsString leave out the duration until both are recorded
        // again.
        startTime = 0;
        endTime = 0;
    }

    public String getStatsString() {
        String statsInfo;
        String statsString = "";
        // For example, start 1000 and end 1250 give 250, which is formatted into the duration
        // template.
        if (endTime != 0 && startTime != 0) {
            statsString = String.format(decode((short) 30, 94, (byte) (-ENCODED[221])), Long.valueOf(endTime - startTime));
        }
        String trafficString = StatsReporter.getUploadContent();
        if (trafficString != null) {
            statsInfo = decode((short) 49, 306, (byte) (-ENCODED[221])) + trafficString + decode((byte) (stringSeed & 0x7c), 267, (byte) (-ENCODED[221]));
        } else {
            statsInfo = "";
        }
        // The format receives the duration part and the traffic part. With the default empty
        // format, the result is empty.
        return String.format(this.statsFormat, statsString, statsInfo);
    }

    public void setStatsFormat(String statsFormat) {
        this.statsFormat = statsFormat;
    }

    public Socket createSocket() {
        // connectToHosts calls this once per host attempt, and a subclass can override it to
        // supply a different socket.
        return new Socket();
    }

    @Override
    public synchronized void onBindResult(ChannelRegistry.PushMessageParams messageReceived) {
        // The message goes out with the current session id. After disconnect, that id is the empty
        // string.
        new PacketSender().sendPacket(messageReceived, this.getSessionId(), this);
    }

    @Override
    public void writePacket(Packet packet) {
        try {
            // A null writer means there is no session. That exception, like any from sendPacket,
            // is rethrown without being wrapped.
            if (this.packetWriter == null) {
                throw new XmppException(decode((short) 33, 264, 106));
            }
            this.packetWriter.sendPacket(packet);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void writePackets(Packet[] packets) {
        // Stops at the first packet that throws. Packets before it have already been handed to the
        // writer.
        for (Packet packet : packets) {
            writePacket(packet);
        }
    }

    @Override
    public void onPacketFailed(IqPacket packet, int reason, Exception e) {
        disconnect(packet, reason, e);
        // Failures are counted only when they carry an exception and a connect has succeeded since
        // the last connectToHosts call.
        if (e != null && lastConnectTime != 0) {
            retryAfterFailure(e);
        }
    }

    public void recordStartTime() {
        // uptimeMillis does not advance during deep sleep, so the measured duration leaves out
        // time spent asleep.
        startTime = SystemClock.uptimeMillis();
    }

    public void recordEndTime() {
        endTime = SystemClock.uptimeMillis();
    }

    @Override
    public synchronized void login(String user, String userId) throws XmppException {
        IqPacket iqPacket = new IqPacket(IqPacket.IqType.SET);
        iqPacket.setUser(user);
        iqPacket.setUserId(userId);
        // Without a writer, the IQ is dropped silently.
        if (this.packetWriter != null) {
            this.packetWriter.sendPacket(iqPacket);
        }
    }

    public void notifyError(int reason, Exception e) {
        // The disconnect runs as a service job of type 2, not directly on the caller's thread.
        this.service2.executeJob(new ErrorNotifyJob(this, 2, reason, e));
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler accepts the checked
        // throwable. The return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
