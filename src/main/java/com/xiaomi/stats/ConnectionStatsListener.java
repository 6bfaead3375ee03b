/*
 * Times connection attempts and reports the first error in each connection cycle. A close clears
 * the saved error and starts a CONNECT timing in StatsReporter, and a successful connect ends that
 * timing with the user name. Between the two, one error is saved and sent to
 * StatsReporter.recordNetworkError. Other stats code reads the saved exception through
 * getException.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.StatsCode;
import com.xiaomi.smack.AbstractConnection;

import app.ui.ConnectionListener;

public class ConnectionStatsListener implements ConnectionListener {
    private int errorCode;
    private Exception exception;
    XMPushService service;

    ConnectionStatsListener(XMPushService service) {
        this.service = service;
    }

    Exception getException() {
        return this.exception;
    }

    @Override
    public void onConnected(AbstractConnection connection) {
        // Ends the timing that onClosed started; if no start was recorded, recordEnd only logs a
        // warning.
        StatsReporter.recordEnd(0, StatsCode.CONNECT.getValue(), connection.getUserName());
    }

    @Override
    public void onError(AbstractConnection connection, int error, Exception e) {
        // Only the first error after a reset is kept and reported.
        if (this.errorCode == 0 && this.exception == null) {
            this.errorCode = error;
            this.exception = e;
            StatsReporter.recordNetworkError(connection.getUserName(), e);
        }
    }

    @Override
    public void onFailure(AbstractConnection connection, Exception e) {
    }

    @Override
    public void onClosed(AbstractConnection connection) {
        // Clearing both fields re-arms onError, so the next error after this close is reported
        // again.
        this.errorCode = 0;
        this.exception = null;
        StatsReporter.recordStart(0, StatsCode.CONNECT.getValue());
    }
}
