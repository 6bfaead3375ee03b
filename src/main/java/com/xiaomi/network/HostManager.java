package com.xiaomi.network;

import java.util.concurrent.ConcurrentHashMap;

/** The fallback lists of host names, kept for the process. */
public class HostManager {
    private static final HostManager instance = new HostManager();
    private final ConcurrentHashMap<String, Fallback> fallbacks = new ConcurrentHashMap<>();

    public static HostManager getInstance() {
        return instance;
    }

    /** The fallback list of the host name, or null when none is known. */
    public Fallback getFallbacksByHost(String host) {
        return host == null ? null : fallbacks.get(host);
    }

    /** The records live in memory only; there is nothing to write. */
    public void persist() {
    }
}
