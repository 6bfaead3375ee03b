package com.xiaomi.smack.util;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.StringConsumer;

/** A Reader that hands each chunk it reads to its listeners. */
public class LogReader extends Reader {
    private final Reader in;
    private final List<StringConsumer> listeners = new CopyOnWriteArrayList<>();

    public LogReader(Reader in) {
        this.in = in;
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        int n = in.read(buf, off, len);
        if (n > 0) {
            String text = new String(buf, off, n);
            for (StringConsumer l : listeners) {
                l.consume(text);
            }
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public void addListener(StringConsumer listener) {
        listeners.add(listener);
    }

    public void removeListener(StringConsumer listener) {
        listeners.remove(listener);
    }
}
