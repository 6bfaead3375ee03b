package com.xiaomi.smack.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.StringConsumer;

/** A Writer that hands each chunk it writes to its listeners. */
public class LogWriter extends Writer {
    private final Writer out;
    private final List<StringConsumer> listeners = new CopyOnWriteArrayList<>();

    public LogWriter(Writer out) {
        this.out = out;
    }

    @Override
    public void write(char[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
        String text = new String(buf, off, len);
        for (StringConsumer l : listeners) {
            l.consume(text);
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public void addListener(StringConsumer listener) {
        listeners.add(listener);
    }

    public void removeListener(StringConsumer listener) {
        listeners.remove(listener);
    }
}
