/*
 * Turns an exception from the connection layer into a StatsCode and an optional description for
 * stats events. Each of the four mappers unwraps an XmppException to its wrapped throwable and
 * asks NetworkErrorClassifier for a numeric class. Each then builds a description from the
 * throwable's simple class name, a decoded constant and a message. They differ in which code
 * family they map into and which outcomes keep the description. A null exception raises
 * NullPointerException, which the callers in StatsReporter and StatsStateListener catch to skip
 * the event.
 */
package com.xiaomi.stats;

import com.xiaomi.push.thrift.StatsCode;
import com.xiaomi.smack.NetworkErrorClassifier;
import com.xiaomi.smack.XmppException;

import java.net.UnknownHostException;

final class ErrorMapper {
    private static final byte[] encoded = {85, -125, -61, 23, -19, -15, 3, 2, -7, 11, -13, 74, -68, -9, -7, 8, -7, -7, 5, 69, -69, -14, -1, 8, -7, -13, 9, -8, -1, 76, -71, -11, 9, -14, -8, 5, -8, 13, -15, 11, -1, 40, 24, -75, -13, 13, -10, 62, -67, -3, -7, 69, -59, -11, -8, 5, 8};
    private static int seed = 206;

    /**
     * Result holder; description stays null unless the chosen code is one of those each mapper
     * lists in its final check.
     */
    static class ErrorInfo {
        StatsCode errorCode;
        String description;
    }

    // Decodes one of the encoded string constants.
    private static String decode(byte arrayNum, short arrayIndex, short beginIndex) {
        int v = (arrayNum * 26) + 58;
        int length = 54 - (beginIndex * 53);
        byte[] t = encoded;
        int i = -1;
        int j = 3 - (arrayIndex * 2);
        byte[] buffer = new byte[length];
        int length2 = length - 1;
        if (t == null) {
            v = (v - j) - 2;
        }
        while (true) {
            j++;
            i++;
            buffer[i] = (byte) v;
            if (i == length2) {
                return new String(buffer, 0);
            }
            v = (v - t[j]) - 2;
        }
    }

    /**
     * Fails before any work, so a null exception surfaces as the NullPointerException that callers
     * catch to drop the event.
     */
    private static void requireNonNull(Exception e) {
        if (e == null) {
            throw new NullPointerException();
        }
    }

    static ErrorInfo fromConnectionException(Exception e) {
        requireNonNull(e);
        Throwable throwable = e;
        // Only an XmppException with a non-null wrapped throwable is unwrapped; any other
        // exception is classified as it is.
        if ((e instanceof XmppException) && ((XmppException) e).getWrappedThrowable() != null) {
            throwable = ((XmppException) e).getWrappedThrowable();
        }
        ErrorInfo errorInfo = new ErrorInfo();
        String message = throwable.getMessage();
        // When a cause exists, its message replaces the throwable's own, one level down only.
        if (throwable.getCause() != null) {
            message = throwable.getCause().getMessage();
        }
        // A class of 0 means unclassified; a nonzero class is used as an offset from a base code.
        int classify = NetworkErrorClassifier.classify(throwable);
        String simpleName = throwable.getClass().getSimpleName();
        byte b = (byte) (encoded[22] + 1);
        message = simpleName + decode(b, b, (byte) -encoded[22]).intern() + message;
        if (classify != 0) {
            // The code is CONNECT's value plus the class; for example, a class of 3 selects the
            // StatsCode whose value is CONNECT's value plus 3.
            errorInfo.errorCode = StatsCode.findByValue(StatsCode.CONNECT.getValue() + classify);
            if (errorInfo.errorCode == StatsCode.CONNECT_NETWORK_ERROR) {
                Throwable cause = throwable.getCause();
                // A generic network error is narrowed to the unknown-host code only when the
                // direct cause is an UnknownHostException.
                if (!(cause == null || !(cause instanceof UnknownHostException) || cause == null)) {
                    errorInfo.errorCode = StatsCode.CONNECT_UNKNOWN_HOST;
                }
            }
        } else {
            errorInfo.errorCode = StatsCode.CONNECT_ERROR_OTHER;
        }
        // Only the failed, other and generic network codes carry the description; the more
        // specific codes leave it null.
        if (errorInfo.errorCode == StatsCode.CONNECT_FAILED || errorInfo.errorCode == StatsCode.CONNECT_ERROR_OTHER || errorInfo.errorCode == StatsCode.CONNECT_NETWORK_ERROR) {
            errorInfo.description = message;
        }
        return errorInfo;
    }

    /**
     * Maps request errors as REQUEST_ERROR plus the class, and only the REQUEST_ERROR_OTHER
     * fallback carries a description.
     */
    static ErrorInfo fromException(Exception e) {
        requireNonNull(e);
        Throwable throwable = e;
        if ((e instanceof XmppException) && ((XmppException) e).getWrappedThrowable() != null) {
            throwable = ((XmppException) e).getWrappedThrowable();
        }
        ErrorInfo errorInfo = new ErrorInfo();
        String message = throwable.getMessage();
        if (throwable.getCause() != null) {
            message = throwable.getCause().getMessage();
        }
        int classify = NetworkErrorClassifier.classify(throwable);
        String simpleName = throwable.getClass().getSimpleName();
        byte b = (byte) (encoded[22] + 1);
        message = simpleName + decode(b, b, (byte) -encoded[22]).intern() + message;
        if (classify != 0) {
            errorInfo.errorCode = StatsCode.findByValue(StatsCode.REQUEST_ERROR.getValue() + classify);
        }
        // Covers the unclassified case, where errorCode was never set, and any null result from
        // findByValue.
        if (errorInfo.errorCode == null) {
            errorInfo.errorCode = StatsCode.REQUEST_ERROR_OTHER;
        }
        if (errorInfo.errorCode == StatsCode.REQUEST_ERROR_OTHER) {
            errorInfo.description = message;
        }
        return errorInfo;
    }

    /**
     * Maps channel errors through fixed cases rather than offsets: classes 105, 109, 110, 199 and
     * 499 get their own CHANNEL codes, and every other class gets CHANNEL_ERROR_OTHER.
     */
    static ErrorInfo fromMessage(Exception e) {
        requireNonNull(e);
        Throwable throwable = e;
        if ((e instanceof XmppException) && ((XmppException) e).getWrappedThrowable() != null) {
            throwable = ((XmppException) e).getWrappedThrowable();
        }
        ErrorInfo errorInfo = new ErrorInfo();
        String message = throwable.getMessage();
        if (throwable.getCause() != null) {
            message = throwable.getCause().getMessage();
        }
        int classify = NetworkErrorClassifier.classify(throwable);
        String simpleName = throwable.getClass().getSimpleName();
        byte b = (byte) (encoded[22] + 1);
        String description = simpleName + decode(b, b, (byte) -encoded[22]).intern() + message;
        switch (classify) {
            case 105:
                errorInfo.errorCode = StatsCode.CHANNEL_ERROR_105;
                break;
            case 109:
                errorInfo.errorCode = StatsCode.CHANNEL_ERROR_109;
                break;
            case 110:
                errorInfo.errorCode = StatsCode.CHANNEL_ERROR_110;
                break;
            case 199:
                errorInfo.errorCode = StatsCode.CHANNEL_ERROR_199;
                break;
            case 499:
                errorInfo.errorCode = StatsCode.CHANNEL_ERROR_499;
                // For class 499, a message that starts with a decoded constant gets the matched
                // code. The message here may be the cause's. A null message throws
                // NullPointerException at startsWith.
                byte b1 = (byte) -encoded[22];
                byte b2 = (byte) (b1 - 1);
                if (message.startsWith(decode(b1, b2, b2).intern())) {
                    errorInfo.errorCode = StatsCode.CHANNEL_ERROR_499_MATCHED;
                    break;
                }
                break;
            default:
                errorInfo.errorCode = StatsCode.CHANNEL_ERROR_OTHER;
                break;
        }
        // The 105, 109, 110 and 499_MATCHED codes get no description.
        if (errorInfo.errorCode == StatsCode.CHANNEL_ERROR_199 || errorInfo.errorCode == StatsCode.CHANNEL_ERROR_OTHER || errorInfo.errorCode == StatsCode.CHANNEL_ERROR_499) {
            errorInfo.description = description;
        }
        return errorInfo;
    }

    /**
     * Same mapping as fromMessage but into the PUSH codes. The message here is always the
     * throwable's own, never its cause's.
     */
    static ErrorInfo fromPushException(Exception e) {
        requireNonNull(e);
        Throwable throwable = e;
        if ((e instanceof XmppException) && ((XmppException) e).getWrappedThrowable() != null) {
            throwable = ((XmppException) e).getWrappedThrowable();
        }
        ErrorInfo errorInfo = new ErrorInfo();
        String message = throwable.getMessage();
        int classify = NetworkErrorClassifier.classify(throwable);
        String simpleName = throwable.getClass().getSimpleName();
        byte b = (byte) (encoded[22] + 1);
        String description = simpleName + decode(b, b, (byte) -encoded[22]).intern() + message;
        switch (classify) {
            case 105:
                errorInfo.errorCode = StatsCode.PUSH_ERROR_105;
                break;
            case 109:
                errorInfo.errorCode = StatsCode.PUSH_ERROR_109;
                break;
            case 110:
                errorInfo.errorCode = StatsCode.PUSH_ERROR_110;
                break;
            case 199:
                errorInfo.errorCode = StatsCode.PUSH_ERROR_199;
                break;
            case 499:
                errorInfo.errorCode = StatsCode.PUSH_ERROR_499;
                byte b1 = (byte) -encoded[22];
                byte b2 = (byte) (b1 - 1);
                if (message.startsWith(decode(b1, b2, b2).intern())) {
                    errorInfo.errorCode = StatsCode.PUSH_ERROR_499_MATCHED;
                    break;
                }
                break;
            default:
                errorInfo.errorCode = StatsCode.PUSH_ERROR_OTHER;
                break;
        }
        if (errorInfo.errorCode == StatsCode.PUSH_ERROR_199 || errorInfo.errorCode == StatsCode.PUSH_ERROR_OTHER || errorInfo.errorCode == StatsCode.PUSH_ERROR_499) {
            errorInfo.description = description;
        }
        return errorInfo;
    }
}
