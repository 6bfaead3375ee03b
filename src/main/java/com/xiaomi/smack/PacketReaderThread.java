package com.xiaomi.smack;

/** The daemon thread on which an XmlPacketReader reads the stream. */
class PacketReaderThread extends Thread {
    private final XmlPacketReader reader;

    PacketReaderThread(XmlPacketReader reader, String name) {
        super(name);
        this.reader = reader;
        setDaemon(true);
    }

    @Override
    public void run() {
        reader.readLoop();
    }
}
