package com.xiaomi.push.service;

import android.content.Intent;

import com.xiaomi.smack.packet.Packet;
import com.xiaomi.stats.StatsReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channels that apps register with the push service, each with its state: CONNECTING once its
 * bind packet is sent, CONNECTED when the server answers that packet, DISCONNECTED when the
 * connection drops.
 */
public class ChannelRegistry {
    public static final String EXTRA_CHANNEL_ID = "ext_chid";
    public static final String EXTRA_APP_ID = "ext_app_id";
    public static final String EXTRA_USER_ID = "ext_user_id";
    public static final String EXTRA_SECRET = "ext_secret";
    public static final String EXTRA_URL = "ext_url";
    public static final String EXTRA_SECURE = "ext_secure";

    public enum ChannelState { CONNECTING, CONNECTED, DISCONNECTED }

    /** One channel's registration and state. */
    public static class PushMessageParams {
        /** Told of each state change of the channel. */
        public interface StateListener {
            void onStateChanged(ChannelState oldState, ChannelState newState, int error);
        }

        public String appId;
        public String packageName;
        public String userId;
        public boolean secure;
        public String description;
        public String summary;
        public String url;
        public String secret;
        public String regId;
        public String messageId;
        public String channelId;
        private ChannelState state = ChannelState.DISCONNECTED;
        private final List<StateListener> listeners = new CopyOnWriteArrayList<>();

        public void addStateListener(StateListener listener) {
            listeners.add(listener);
        }

        public void removeStateListener(StateListener listener) {
            listeners.remove(listener);
        }

        public ChannelState getState() {
            return state;
        }

        void setState(ChannelState newState, int error) {
            ChannelState old = state;
            state = newState;
            for (StateListener l : listeners) {
                l.onStateChanged(old, newState, error);
            }
        }
    }

    private final Map<String, PushMessageParams> channels = new ConcurrentHashMap<>();
    private final Map<String, PushMessageParams> pendingBinds = new ConcurrentHashMap<>();
    private PushMessageParams binding;

    /** Registers (or replaces) the channel that a start intent's extras describe. */
    PushMessageParams register(Intent intent) {
        PushMessageParams p = new PushMessageParams();
        p.channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        p.appId = intent.getStringExtra(EXTRA_APP_ID);
        p.userId = intent.getStringExtra(EXTRA_USER_ID);
        p.secret = intent.getStringExtra(EXTRA_SECRET);
        p.url = intent.getStringExtra(EXTRA_URL) == null ? "" : intent.getStringExtra(EXTRA_URL);
        p.secure = intent.getBooleanExtra(EXTRA_SECURE, false);
        p.packageName = intent.getPackage() != null ? intent.getPackage() : p.appId;
        channels.put(p.channelId, p);
        return p;
    }

    public PushMessageParams get(String channelId) {
        return channels.get(channelId);
    }

    /**
     * Sends the channel's bind packet; the channel is CONNECTING until the server answers it. The
     * stats listener is attached once the channel is CONNECTING, so it records how that ends.
     */
    synchronized void bind(XMPushService service, PushMessageParams params) {
        params.setState(ChannelState.CONNECTING, 0);
        StatsReporter.startConnectionStats(service, params);
        binding = params;
        try {
            service.getCurrentConnection().onBindResult(params);
        } finally {
            binding = null;
        }
    }

    void bindAll(XMPushService service) {
        for (PushMessageParams p : new ArrayList<>(channels.values())) {
            if (p.getState() != ChannelState.CONNECTED) {
                bind(service, p);
            }
        }
    }

    /** A bind packet went out: its id is remembered so that the server's answer finds the channel. */
    void onBindSent(Packet packet) {
        if (binding != null) {
            pendingBinds.put(packet.getPacketId(), binding);
        }
    }

    /** Waits for a bind in progress, whose answer may come before its id is remembered. */
    synchronized void onPacketReceived(Packet packet) {
        PushMessageParams p = packet.getPacketId() == null ? null : pendingBinds.remove(packet.getPacketId());
        if (p != null) {
            p.setState(ChannelState.CONNECTED, 0);
        }
    }

    synchronized void disconnectAll(int reason) {
        pendingBinds.clear();
        for (PushMessageParams p : channels.values()) {
            if (p.getState() != ChannelState.DISCONNECTED) {
                p.setState(ChannelState.DISCONNECTED, reason);
            }
        }
    }
}
