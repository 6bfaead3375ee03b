/*
 * Keeps a bounded in-memory queue of StatsEvent records and turns it into a size-limited
 * StatsBundle for upload. One instance is created lazily through InstanceHolder. init must run
 * before recordEvent, newPacket or buildUploadPacket, because those read sessionId or the
 * listener's service. Events arrive through recordEvent, which holds timed results from
 * StatsReporter, and through enqueue, which takes prebuilt packets. Uploads are gated by
 * setUploadInterval: once the interval has passed since the timer started, checkTimeout closes the
 * gate and takeUploadPacket returns null.
 */
package com.xiaomi.stats;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.channel.commonutils.network.NetworkUtils;
import com.xiaomi.push.service.PushServiceUtils;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.StatsBundle;
import com.xiaomi.push.thrift.StatsEvent;
import com.xiaomi.smack.TcpConnection;
import com.xiaomi.smack.util.ContextHolder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import lib.Buffer;
import lib.Protocol;
import lib.ProtocolException;
import app.ui.WireReader;

public class StatsManager {
    private static final byte[] encoded = {50, -89, 87, 29, 20, -12, 75, -30, 28, 17, -12, -9, 83, -30, 28, -8, -5, -2, 83, -30, 28, -34, 18, -20, 0, 42, -26, -14, 9, -9, 6, -14, 67, -52, -4, -1, 59, -2, 8, -52, -22, -8, -7, 8, 7, 67, -74, -6, 4, -12, 10, 7, -12, 2, -18, 20, 0, 67, -67, -4, -2, -10, -4, 12, 68, -66, -4, -1, 14, 7, -15, 1, 3, -23, 11, -2, 18, -20, 0, -4, -1, 67, -84, -2, 18, -20, 0, 56, 25, -68, -6, -2, 4, 67, -30, 28, -6, -79, 70, 11, -85, -6, 8, 10, 68, -30, 23, -64, 55, 11, -87, 20, -12, -10, 15, 68, -30, 28, -6, -64, 55, 11, -68, -13, 0, -1, -3, -5, 83, -30, 28, -6, -79, 8, 14, 5, -21, 88, -30, 28, -6, -2, 4, 67, -30, 28, -2, 18, -20, 83, -66, -16, -1, -3, 2, -10, 14, -5, 11, -20, 14, 68, -84, 9, -18, 20, 68, -30, 28};
    private static int seed = 252;
    /**
     * Created by init; its service is the context for network lookups, so it must exist before
     * events are recorded or packets built.
     */
    private ConnectionStatsListener connectionListener;
    /**
     * Set by a positive setUploadInterval and cleared by checkTimeout; shouldUpload is false while
     * it is false.
     */
    private boolean enabled = false;
    private LinkedList<StatsEvent> events = new LinkedList();
    /**
     * A value of 0 means the timer is not running; startTimer sets it only from 0.
     */
    private long lastStartTime;
    /**
     * Null until init sets it to an empty string. recordEvent drops events while it is null, and
     * it becomes the bundle's id.
     */
    private String sessionId;
    /**
     * Held in milliseconds; at most 604800000 after setUploadInterval.
     */
    private int uploadInterval;

    /**
     * The JVM creates the instance on first access to this holder, which getInstance and
     * getConnectionListener trigger.
     */
    static class InstanceHolder {
        static final StatsManager instance = new StatsManager();

        InstanceHolder() {
        }
    }

    // Decodes one of the encoded string constants.
    private static String decode(byte arrayNum, int arrayIndex, byte beginIndex) {
        int v = 118 - arrayNum;
        int length = 3 + beginIndex;
        int i = 0;
        int j = arrayIndex + 4;
        byte[] t = encoded;
        byte[] buffer = new byte[length];
        int length2 = length - 1;
        if (t == null) {
            v = (j - length2) - 1;
        }
        while (true) {
            buffer[i] = (byte) v;
            if (i == length2) {
                return new String(buffer, 0).intern();
            }
            j++;
            i++;
            v = (v - t[j]) - 1;
        }
    }

    // Compares the checksum with a truncated Base64 digest built from the given values and its last four characters.
    boolean verifyChecksum(int releaseCodeTest, int versionCodeTest, int debugTest, String deviceId, String checksum) {
        // Decoded labels are joined with the three ints and the device id, then the checksum's
        // last four characters. The digest of those bytes is Base64-encoded with flag 8, cut to 12
        // characters and suffixed with the same four, so only a 16-character checksum can match.
        StringBuilder s = new StringBuilder();
        s.append(decode((byte) (encoded[4] - 1), 135, encoded[48])).append(releaseCodeTest);
        s.append(decode(encoded[74], 130, encoded[72])).append(versionCodeTest);
        s.append(decode(encoded[68], (short) encoded[50], encoded[48])).append(deviceId);
        s.append(decode(encoded[24], (short) encoded[35], encoded[72])).append(debugTest);
        byte b = encoded[72];
        short index = (short) encoded[48];
        s.append(decode(b, index, (byte) index));
        b = (byte) -encoded[7];
        s.append(decode(b, (short) (b | 0x21), encoded[28]));
        // A checksum shorter than four characters throws StringIndexOutOfBoundsException here, and
        // a null one throws NullPointerException; neither is caught.
        String last4Digits = checksum.substring(checksum.length() - 4);
        s.append(last4Digits);
        try {
            return (Base64.encodeToString(MessageDigest.getInstance(decode((byte) (encoded[25] - 1), (short) (seed & 0x380), encoded[24])).digest(s.toString().getBytes()), 8).substring(0, 12) + last4Digits).equals(checksum);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Arguments go onto event fields by position. The first becomes channelId, the second type,
     * the third value, the checksum string network, and deviceId user. currentTimestamp is only
     * handed to trimEvents, which does not use it.
     */
    private void addEvent(int releaseCodeTest, int versionCodeTest, int debugTest, String deviceId, String checksum, long currentTimestamp) {
        trimEvents(currentTimestamp);
        StatsEvent event = new StatsEvent();
        // The byte cast keeps the low 8 bits, so 300 becomes 44.
        event.channelId = (byte) releaseCodeTest;
        event.type = versionCodeTest;
        event.value = debugTest;
        event.network = checksum;
        event.user = deviceId;
        // Time is read again from the clock, in whole seconds.
        event.time = (int) (System.currentTimeMillis() / 1000);
        this.events.addLast(event);
        CommonLogger.debug(String.format(Locale.US, decode((byte) -encoded[136], (short) -encoded[46], (byte) -encoded[33]), new Object[]{Integer.valueOf(releaseCodeTest), Integer.valueOf(versionCodeTest), Integer.valueOf(debugTest), checksum}));
    }

    /**
     * Drops the oldest events until at most 100 remain; callers add one afterwards, so the queue
     * peaks at 101.
     */
    private void trimEvents(long startTime) {
        while (this.events.size() > 100) {
            this.events.removeFirst();
        }
    }

    static ConnectionStatsListener getConnectionListener() {
        return InstanceHolder.instance.connectionListener;
    }

    private void startTimer() {
        if (this.lastStartTime == 0) {
            this.lastStartTime = System.currentTimeMillis();
        }
    }

    private void checkTimeout() {
        // For a 3600000 ms interval, a call 3600001 ms after the start turns uploads off and
        // resets the timer to 0.
        if (this.enabled && System.currentTimeMillis() - this.lastStartTime > ((long) this.uploadInterval)) {
            this.enabled = false;
            this.lastStartTime = 0;
        }
    }

    public static StatsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The interval is given in seconds and stored in milliseconds, capped at 604800000 (7 days);
     * for example, 3600 becomes 3600000. Non-positive values are ignored. The multiplication is
     * done in long arithmetic, so large inputs are capped rather than overflowing.
     */
    public void setUploadInterval(int interval) {
        if (interval > 0) {
            this.enabled = true;
            long tmpInterval = interval * 1000L;
            if (tmpInterval > 604800000) {
                tmpInterval = 604800000;
            }
            // Only a changed interval restarts the timer; repeating the same value only sets
            // enabled.
            if (this.uploadInterval != tmpInterval) {
                this.uploadInterval = (int) tmpInterval;
                startTimer();
            }
        }
    }

    /**
     * Until init has set sessionId, the event is dropped with a debug log. An empty or null
     * network name also drops it; otherwise the name is stored as the event's network string.
     */
    public synchronized void recordEvent(int category, int releaseCode, int debugTest, String deviceId) {
        if (this.sessionId == null) {
            CommonLogger.debug(String.format(Locale.US, decode((byte) 35, (short) -encoded[151], (byte) 45), new Object[0]));
        } else {
            String checksum = NetworkUtils.getNetworkName(this.connectionListener.service);
            if (!TextUtils.isEmpty(checksum)) {
                addEvent(category, releaseCode, debugTest, deviceId, checksum, System.currentTimeMillis());
            }
        }
    }

    /**
     * Each call makes a new listener, which getConnectionListener then returns; with a null
     * channel it is never registered, so no connection events reach it.
     */
    public synchronized void init(XMPushService service, TcpConnection channel) {
        this.connectionListener = new ConnectionStatsListener(service);
        this.sessionId = "";
        if (channel != null) {
            channel.addConnectionListener(this.connectionListener);
        }
    }

    synchronized void enqueue(StatsEvent event) {
        trimEvents(System.currentTimeMillis());
        this.events.addLast(event);
    }

    boolean shouldUpload() {
        // The timeout check runs first, so an expired interval closes the gate before the queue is
        // looked at.
        checkTimeout();
        return this.enabled && !this.events.isEmpty();
    }

    synchronized StatsBundle takeUploadPacket() {
        // The serialized size limit is 750 on Wi-Fi and 375 otherwise.
        return shouldUpload() ? buildUploadPacket(NetworkUtils.isWifiConnected(ContextHolder.getContext()) ? 750 : 375) : null;
    }

    /**
     * Generic event with channel 0, value 1, the current network name and time in seconds; callers
     * fill in type, user and description.
     */
    StatsEvent newPacket() {
        StatsEvent packet = new StatsEvent();
        packet.setNetwork(NetworkUtils.getNetworkName(this.connectionListener.service));
        packet.channelId = (byte) 0;
        packet.value = 1;
        packet.setTime((int) (System.currentTimeMillis() / 1000));
        return packet;
    }

    // Takes events from newest to oldest until the serialized size exceeds the limit; the rest are dropped.
    private StatsBundle buildUploadPacket(int size) {
        List<StatsEvent> events = new ArrayList();
        StatsBundle uploadConfig = new StatsBundle(this.sessionId, events);
        // Network detail is attached only when Wi-Fi is not connected.
        if (!NetworkUtils.isWifiConnected(this.connectionListener.service)) {
            uploadConfig.setNetworkDetail(PushServiceUtils.getNetworkDetail(this.connectionListener.service));
        }
        Buffer buffer = new Buffer(size);
        Protocol protocol = new WireReader.ReaderFactory().create(buffer);
        try {
            // The bundle header is written first, so its bytes count against the limit; write
            // errors are ignored.
            uploadConfig.write(protocol);
        } catch (ProtocolException e) {
        }
        try {
            while (this.events.size() > 0) {
                // Events are taken newest first, so the bundle lists them in reverse order of
                // arrival.
                StatsEvent event = this.events.getLast();
                event.write(protocol);
                // The event that pushes the stream past the limit is already in the buffer but is
                // not added to the bundle. With a 375 limit, an event that takes the size from 360
                // to 390 ends the loop.
                if (((long) size) < buffer.stream.size()) {
                    break;
                }
                events.add(event);
                this.events.removeLast();
            }
        } catch (NoSuchElementException e2) {
        } catch (ProtocolException e3) {
        }
        // Events that did not fit are discarded, so each built packet empties the queue.
        this.events.clear();
        CommonLogger.info(decode(encoded[72], 141, (byte) -encoded[136]) + buffer.stream.size());
        return uploadConfig;
    }
}
