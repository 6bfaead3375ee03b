/*
 * Exception type for the connection layer that can carry a separate cause, a stream error or a raw
 * error packet. getMessage falls back to the stream error and then to the packet error when no
 * message was given. printStackTrace and toString print the cause after a separator taken from the
 * byte table. The cause is kept in its own field rather than passed to the superclass, so getCause
 * returns null and only getWrappedThrowable returns it.
 */
package com.xiaomi.smack;

import com.xiaomi.smack.packet.PacketExtension;
import com.xiaomi.smack.packet.RawPacket;

import java.io.PrintStream;
import java.io.PrintWriter;

public class XmppException extends Exception {
    private static final byte[] ENCODED = {4, 11, -67, -122, -23, -14, -1, 15, 1, 68, -37, -51, 21, -2, -11, -4, 11, -6, 1, 52, 26, 26, -22, 0, -13, 0, 13, -67, 2, -20, 2, 14, 1, 68, -66, -23, 63, 26};
    private static int stringSeed = 252;
    private Throwable cause = null;
    private PacketExtension streamError = null;
    private RawPacket packetError = null;

    public XmppException() {
    }

    public XmppException(Throwable cause) {
        this.cause = cause;
    }

    public XmppException(String message) {
        super(message);
    }

    public XmppException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    // Decodes an obfuscated string constant stored in ENCODED.
    private static String decode(int valueKey, int lengthKey, short offsetKey) {
        // The output has lengthKey + 2 bytes and reading starts at offsetKey + 4. Each byte after
        // the first subtracts the next table entry from the running value.
        int position = offsetKey + 4;
        int index = 0;
        int value = 78 - valueKey * 4;
        byte[] data = ENCODED;
        int length = lengthKey + 2;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = position - last;
            position++;
        }

        while (true) {
            result[index] = (byte) value;
            if (index++ == last) {
                return new String(result, 0);
            }
            value -= data[position];
            position++;
        }
    }

    public XmppException(RawPacket packetError) {
        this.packetError = (RawPacket) packetError;
    }

    public Throwable getWrappedThrowable() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // The stream error takes precedence over the packet error, and either is used only when no
        // message was set.
        return (message == null && this.streamError != null) ? this.streamError.toString() : (super.getMessage() == null && this.packetError != null) ? this.packetError.toString() : super.getMessage();
    }

    @Override
    public void printStackTrace() {
        // Delegates to the PrintStream overload, so the cause is printed to standard error as
        // well.
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
        // The cause's trace follows this exception's own trace, after a separator line.
        if (this.cause != null) {
            byte key = (byte) ENCODED[23];
            stream.println(decode(key, (byte) (key | 0x10), (byte) ENCODED[23]).intern());
            this.cause.printStackTrace(stream);
        }
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
        if (this.cause != null) {
            byte key = (byte) ENCODED[23];
            writer.println(decode(key, (byte) (key | 0x10), (byte) ENCODED[23]).intern());
            this.cause.printStackTrace(writer);
        }
    }

    @Override
    public String toString() {
        byte key = 1;
        StringBuilder buffer = new StringBuilder();
        String normalMessage = super.getMessage();
        // Output order is the message and a separator, then the stream and packet errors with
        // nothing between them, then a prefix and the cause.
        if (normalMessage != null) {
            buffer.append(normalMessage).append(
                    decode((byte) (ENCODED[0] + key), (byte) ENCODED[23], (byte) (ENCODED[23] | 0x11)).intern());
        }
        if (this.streamError != null) {
            buffer.append(this.streamError);
        }
        if (this.packetError != null) {
            buffer.append(this.packetError);
        }
        if (this.cause != null) {
            key = (byte) ENCODED[7];
            buffer.append(decode(17, key, (byte) (ENCODED[7] + 3)).intern()).append(this.cause);
        }
        return buffer.toString();
    }
}
