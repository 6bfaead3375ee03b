package com.xiaomi.xmpush.thrift;

import com.xiaomi.push.thrift.StatsBundle;

import lib.Buffer;
import lib.Protocol;
import lib.ProtocolException;

/** A stats bundle as Thrift binary bytes. */
public class ThriftSerializer {
    /** The bytes, or null when a value cannot be written. */
    public static byte[] serialize(StatsBundle bundle) {
        Buffer buffer = new Buffer(512);
        try {
            bundle.writeAll(new Protocol(buffer));
        } catch (ProtocolException e) {
            return null;
        }
        return buffer.stream.toByteArray();
    }
}
