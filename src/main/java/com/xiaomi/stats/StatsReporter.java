/*
 * Static front end for recording stats. recordStart stores a start time per category and code key.
 * recordEnd turns the elapsed milliseconds into a StatsManager event and forgets the key. The
 * error recorders map exceptions through ErrorMapper into packets passed to enqueue.
 * getUploadContent takes the current bundle from StatsManager, serializes it with Thrift and
 * returns it as an encoded string, or null when nothing is due.
 */
package com.xiaomi.stats;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.channel.commonutils.string.StringCodec;
import com.xiaomi.push.service.ChannelRegistry;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.StatsBundle;
import com.xiaomi.push.thrift.StatsCode;
import com.xiaomi.push.thrift.StatsEvent;
import com.xiaomi.xmpush.thrift.ThriftSerializer;

import java.util.Hashtable;

public class StatsReporter {
    private static final byte[] encoded = {61, -48, -99, 3, -17, 21, 1, -81, 77, -4, 22, -87, 80, 3, 7, -82, 72, 11, 8, -5, -8, 3, -17, 21, -82, 71, 11, -9, 14, -9, 3, 1, -66, 85, -8, 19, -19, -67, 31, -27, 3, -17, 21, 1, -81, 77, -4, 22, -87, 85, -9, 9, 8, -7, -6, -66, 78, -5, 16, 2, -81, 86, -10, -5, 15, -76, 19, 7, 3, 2, 2, -3, 1, 6};
    private static int seed = 118;
    private static final int uploadEventCode = StatsCode.UPLOAD_EVENT.getValue();

    static class TimestampHolder {
        // Start times keyed by (category << 24) | code.
        static Hashtable<Integer, Long> startTimes = new Hashtable();

        TimestampHolder() {
        }
    }

    // Decodes one of the encoded string constants.
    private static String decode(byte arrayNum, int arrayIndex, short beginIndex) {
        int i = 0;
        int j = 40 - arrayNum;
        int v = 115 + (beginIndex * 3);
        int length = 35 - arrayIndex;
        byte[] t = encoded;
        byte[] buffer = new byte[length];
        int length2 = length - 1;
        if (t == null) {
            v = (length2 + j) - 2;
            j++;
        }
        while (true) {
            buffer[i] = (byte) v;
            int i2 = i + 1;
            if (i2 == length) {
                return new String(buffer, 0);
            }
            i = i2;
            v = (v + t[j]) - 2;
            j++;
        }
    }

    public static void recordDefaultError() {
        // Ends the default timing with no user; it pairs with recordDefaultEvent.
        recordEnd(0, uploadEventCode, null);
    }

    public static boolean checkEventChecksum(int releaseCodeTest, int versionCodeTest, int debugTest, String deviceId, String checksum) {
        return StatsManager.getInstance().verifyChecksum(releaseCodeTest, versionCodeTest, debugTest, deviceId, checksum);
    }

    public static void recordDefaultEvent() {
        recordStart(0, uploadEventCode);
    }

    public static synchronized void recordStart(int category, int releaseCode) {
        // Codes must stay below 16777215 so the category can sit in the high byte; for example,
        // category 1 with code 5 gives key 16777221. A larger code is not timed, and only a
        // warning is logged.
        if (releaseCode < 16777215) {
            TimestampHolder.startTimes.put(Integer.valueOf((category << 24) | releaseCode), Long.valueOf(System.currentTimeMillis()));
        } else {
            byte b = (byte) (encoded[6] - 1);
            CommonLogger.warn(decode(b, b, b).intern());
        }
    }

    public static void recordEvent(int category, int releaseCode, int debugTest, String deviceId) {
        StatsManager.getInstance().recordEvent(category, releaseCode, debugTest, deviceId);
    }

    public static synchronized void recordEnd(int category, int releaseCode, String param) {
        long now = System.currentTimeMillis();
        int id = (category << 24) | releaseCode;
        // Without a matching recordStart, only a warning is logged.
        if (TimestampHolder.startTimes.containsKey(Integer.valueOf(id))) {
            // The duration in milliseconds, cast to int, becomes the event value. Removing the key
            // afterwards stops a second recordEnd from recording again.
            StatsManager.getInstance().recordEvent(category, releaseCode, (int) (now - TimestampHolder.startTimes.get(Integer.valueOf(id))), param);
            TimestampHolder.startTimes.remove(Integer.valueOf(id));
        } else {
            CommonLogger.warn(decode((byte) 37, encoded[58], (byte) (encoded[6] - 1)).intern());
        }
    }

    /**
     * Any NullPointerException during mapping or packet building, including one caused by a null
     * exception, drops the event silently; the first argument becomes the event's user.
     */
    public static void recordNetworkError(String checksum, Exception e) {
        try {
            ErrorMapper.ErrorInfo errorInfo = ErrorMapper.fromPushException(e);
            StatsEvent packet = StatsManager.getInstance().newPacket();
            packet.setType(errorInfo.errorCode.getValue());
            packet.setDescription(errorInfo.description);
            packet.setUser(checksum);
            StatsManager.getInstance().enqueue(packet);
        } catch (NullPointerException e2) {
        }
    }

    public static void startConnectionStats(XMPushService service, ChannelRegistry.PushMessageParams controller) {
        new StatsStateListener(service, controller).attach();
    }

    /**
     * A positive errorCode is queued directly as a REQUEST_ERROR event with that number as its
     * value, without mapping. Otherwise the exception is mapped, and a null one drops the event.
     * The packet is built before the branch, outside the try, so init must already have run.
     */
    public static void recordErrorCode(String checksum, int errorCode, Exception e) {
        StatsEvent packet = StatsManager.getInstance().newPacket();
        ErrorMapper.ErrorInfo errorInfo;
        if (errorCode > 0) {
            packet.setType(StatsCode.REQUEST_ERROR.getValue());
            packet.setUser(checksum);
            packet.setValue(errorCode);
            StatsManager.getInstance().enqueue(packet);
            return;
        }
        try {
            errorInfo = ErrorMapper.fromException(e);
            packet.setType(errorInfo.errorCode.getValue());
            packet.setDescription(errorInfo.description);
            packet.setUser(checksum);
            StatsManager.getInstance().enqueue(packet);
        } catch (NullPointerException e2) {
        }
    }

    public static void recordError(String checksum, Exception e) {
        try {
            // Connection errors map into the CONNECT code family.
            ErrorMapper.ErrorInfo errorInfo = ErrorMapper.fromConnectionException(e);
            StatsEvent packet = StatsManager.getInstance().newPacket();
            packet.setType(errorInfo.errorCode.getValue());
            packet.setDescription(errorInfo.description);
            packet.setUser(checksum);
            StatsManager.getInstance().enqueue(packet);
        } catch (NullPointerException e2) {
        }
    }

    /**
     * Returns null when uploads are off, the queue is empty or serialization yields null. Taking
     * the bundle empties the queue, so those events exist only in the returned string.
     */
    public static String getUploadContent() {
        String uploadContent = null;
        StatsBundle uploadPacket = StatsManager.getInstance().takeUploadPacket();
        if (uploadPacket != null) {
            byte[] content = ThriftSerializer.serialize(uploadPacket);
            if (content != null) {
                uploadContent = new String(StringCodec.encode(content));
                CommonLogger.info(decode(encoded[35], encoded[64], (byte) (encoded[6] - 1)).intern() + uploadContent.length());
                CommonLogger.debug(uploadContent);
            }
        }
        return uploadContent;
    }
}
