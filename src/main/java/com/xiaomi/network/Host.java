package com.xiaomi.network;

import java.net.InetSocketAddress;

/** A host name with an optional ":port" suffix. */
public class Host {
    /** The address of host; a ":port" in the name wins over the given port. */
    public static InetSocketAddress toSocketAddress(String host, int port) {
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            try {
                return new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
            } catch (NumberFormatException e) {
                // not a port: the whole text is the host
            }
        }
        return new InetSocketAddress(host, port);
    }
}
