package com.xiaomi.network;

/** The fallback lists of host names; none is filled, so a connection tries the host it names. */
public class HostManager {
    private static final HostManager instance = new HostManager();

    public static HostManager getInstance() {
        return instance;
    }

    /** The fallback list of the host name: none is known, so null. */
    public Fallback getFallbacksByHost(String host) {
        return null;
    }

    /** The records live in memory only; there is nothing to write. */
    public void persist() {
    }
}
