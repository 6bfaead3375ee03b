package app.ui;

import lib.Buffer;
import lib.Protocol;

/** Makes the protocol that stats events are written with. */
public class WireReader {
    public static class ReaderFactory {
        public Protocol create(Buffer buffer) {
            return new Protocol(buffer);
        }
    }
}
