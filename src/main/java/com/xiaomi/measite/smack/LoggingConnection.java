/*
 * Supplies logging streams and handlers to a connection. initStreams wraps the given reader and
 * writer in a LogReader and a LogWriter, each with a listener. Later, wrapReader and wrapWriter
 * move that same listener onto a wrapper around a new stream. The reader and writer listeners,
 * PacketLogger and ConnectionLogger all keep this instance as their owner. They read its
 * dateFormat and connection fields to stamp each log line.
 */
package com.xiaomi.measite.smack;

import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;

import app.ui.ConnectionListener;
import app.ui.StreamFactory;
import app.ui.PacketHandler;
import app.ui.StringConsumer;
import com.xiaomi.smack.AbstractConnection;
import com.xiaomi.smack.util.LogReader;
import com.xiaomi.smack.util.LogWriter;

/**
 * A StreamFactory that logs everything read from and written to the
 * connection's streams, and logs sent packets.
 */
public class LoggingConnection implements StreamFactory {
	private final static byte[] encodedBytes = {84, -44, -45, -64, -9, 37, -60, -9, 42,
        -66, -9, 74, -74, -9, -9};
    private static int seed = 118;
    /**
     * Builds size * 2 + 12 characters. The first is 104 - initial * 4, and each next one subtracts
     * the entry (starting at index offset * 3 + 4) and then 9.
     */
    private static String decodeString(int size, byte offset, int initial) {
        int pos = 0;
        int value = 104 - initial * 4;
        int length = size * 2 + 12;
        byte[] encoded = encodedBytes;
        int index = offset * 3 + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        if (encoded == null) {
            value = value - index - 9;
            index++;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value = value - encoded[index] - 9;
            index++;
        }
    }

	/**
	 * Of the helpers shown, only PacketLogger checks this flag; stream and connection logging run
	 * regardless of it.
	 */
	public static boolean debug = false;

	/**
	 * Arguments of 0 give 12 characters from entries 4 to 14, the table's last eleven.
	 */
	SimpleDateFormat dateFormat  = new SimpleDateFormat(decodeString(0, (byte) 0, 0).intern());

	private Reader reader;

	private Writer writer;

	AbstractConnection connection = null;

	private StringConsumer readerListener;

	private StringConsumer writerListener;

	private PacketHandler packetLogger = null;

	private ConnectionListener connectionListener = null;

	public LoggingConnection(AbstractConnection connection, Writer writer,
			Reader reader) {
		this.connection = connection;
		this.writer = writer;
		this.reader = reader;
		// This must run here, because wrapReader and wrapWriter cast the current fields to
		// LogReader and LogWriter.
		initStreams();
	}

	private void initStreams() {
		LogReader lr = new LogReader(reader);
		readerListener = new ReaderLogListener(this);
		lr.addListener(readerListener);

		LogWriter lw = new LogWriter(writer);
		writerListener = new WriterLogListener(this);
		lw.addListener(writerListener);

		// From here on, openReader and openWriter return the logging wrappers rather than the raw
		// streams.
		reader = lr;
		writer = lw;

		packetLogger = new PacketLogger(this);

		connectionListener = new ConnectionLogger(this);
	}

	@Override
	public Reader openReader() {
		return reader;
	}

	@Override
	public Reader wrapReader(Reader net) {
		((LogReader) reader).removeListener(readerListener);

		// The listener was removed from the old wrapper first, so the old wrapper no longer
		// reports to it; this new wrapper becomes what openReader returns.
		LogReader lr = new LogReader(net);
		lr.addListener(readerListener);
		reader = lr;

		return reader;
	}

	@Override
	public Writer wrapWriter(Writer net) {
		((LogWriter) writer).removeListener(writerListener);
		LogWriter lw = new LogWriter(net);
		lw.addListener(writerListener);
		writer = lw;
		return writer;
	}

	@Override
	public Writer openWriter() {
		return writer;
	}

	@Override
	public PacketHandler getSendHandler() {
		return packetLogger;
	}

	/**
	 * No receive handler is supplied, so only sent packets reach PacketLogger.
	 */
	@Override
	public PacketHandler getReceiveHandler() {
		return null;
	}
}
