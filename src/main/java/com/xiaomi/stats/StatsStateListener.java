/*
 * Reports the outcome of one channel's first state change as a single stats event. attach
 * registers the listener with the channel parameters and captures the current connection. Each
 * state change records the first transition out of CONNECTING and schedules a StatsUploadTask,
 * whose run calls upload. upload unregisters the listener and queues at most one event, tagged
 * with the connection's user, the message id and the channel id.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.ChannelRegistry;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.StatsCode;
import com.xiaomi.push.thrift.StatsEvent;
import com.xiaomi.smack.AbstractConnection;

class StatsStateListener implements ChannelRegistry.PushMessageParams.StateListener {
    private AbstractConnection connection;
    /**
     * Set by the first transition out of CONNECTING; later transitions do not change what is
     * reported.
     */
    private boolean connected = false;
    /**
     * Ensures repeated upload tasks report only once.
     */
    private boolean uploaded = false;
    private ChannelRegistry.PushMessageParams controller;
    private ChannelRegistry.ChannelState currentState;
    private XMPushService service;
    /**
     * Error code from the recorded transition; 11 suppresses the event.
     */
    private int state;

    StatsStateListener(XMPushService service, ChannelRegistry.PushMessageParams controller) {
        this.service = service;
        this.currentState = ChannelRegistry.ChannelState.CONNECTING;
        this.controller = controller;
    }

    private void scheduleUpload() {
        this.controller.removeStateListener(this);
    }

    final void upload() {
        // Unregisters on every call, including calls that report nothing.
        scheduleUpload();
        // No transition out of CONNECTING has been seen, or it was already reported, so there is
        // nothing to report.
        if (!this.connected || this.uploaded) {
            return;
        }
        this.uploaded = true;
        if (this.state != 11) {
            StatsEvent newPacket = StatsManager.getInstance().newPacket();
            switch (this.currentState) {
                case DISCONNECTED:
                    // Disconnect errors 17 and 21 map to fixed codes. Any other error uses the
                    // exception saved by ConnectionStatsListener, and when mapping throws
                    // NullPointerException no event is queued.
                    if (this.state == 17) {
                        newPacket.type = StatsCode.CHANNEL_ERROR_105.getValue();
                        break;
                    } else if (this.state == 21) {
                        newPacket.type = StatsCode.CHANNEL_ERROR_21.getValue();
                        break;
                    } else {
                        try {
                            ErrorMapper.ErrorInfo fromMessage = ErrorMapper.fromMessage(StatsManager.getConnectionListener().getException());
                            newPacket.type = fromMessage.errorCode.getValue();
                            newPacket.setDescription(fromMessage.description);
                            break;
                        } catch (NullPointerException e) {
                            newPacket = null;
                            break;
                        }
                    }
                case CONNECTED:
                    newPacket.type = StatsCode.CHANNEL_CONNECTED.getValue();
                    break;
            }
            // States other than DISCONNECTED and CONNECTED still queue the generic packet, with
            // its type left unset.
            if (newPacket != null) {
                newPacket.setUser(this.connection.getUserName());
                newPacket.setMessageId(this.controller.messageId);
                newPacket.value = 1;
                try {
                    // A non-numeric channel id leaves the channel at 0 from newPacket.
                    newPacket.setChannelId((byte) Integer.parseInt(this.controller.channelId));
                } catch (NumberFormatException e2) {
                }
                StatsManager.getInstance().enqueue(newPacket);
            }
        }
    }

    void attach() {
        this.controller.addStateListener(this);
        // upload reads this connection's user name, so attach must run before any upload task
        // executes.
        this.connection = this.service.getCurrentConnection();
    }

    @Override
    public void onStateChanged(ChannelRegistry.ChannelState oldState, ChannelRegistry.ChannelState newState, int error) {
        // Only the first transition out of the initial state is recorded.
        if (!this.connected && oldState == ChannelRegistry.ChannelState.CONNECTING) {
            this.currentState = newState;
            this.state = error;
            this.connected = true;
        }
        // A task is queued on every change, but only the first run after a recorded transition
        // reports anything.
        this.service.executeJob(new StatsUploadTask(this, 4));
    }
}
