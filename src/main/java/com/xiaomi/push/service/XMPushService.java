package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.push.service.timers.AlarmTimer;
import com.xiaomi.smack.AbstractConnection;
import com.xiaomi.smack.ConnectionConfig;
import com.xiaomi.smack.PacketSender;
import com.xiaomi.smack.TcpConnection;
import com.xiaomi.smack.util.ContextHolder;
import com.xiaomi.stats.StatsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.ConnectionListener;
import cmb.pb.R;

/**
 * The push service: it owns the connection to the push server and runs the connection's jobs in
 * order on its own thread. While connected, its AlarmTimer sends the heartbeat
 * (ServiceConstants.ACTION_TIMER) that TimerReceiver turns into a ping. A start intent connects (and registers the channel its extras name);
 * ACTION_TIMER pings. Host and port are the settings push_server_host and
 * push_server_port.
 */
public class XMPushService extends Service implements ConnectionListener {

    /** A unit of work on the service's job thread; jobs of one type can be removed together. */
    public static abstract class Job implements Runnable {
        final int type;

        public Job(int type) {
            this.type = type;
        }

        public abstract void execute();

        public abstract String getName();

        @Override
        public final void run() {
            try {
                execute();
            } catch (Throwable t) {
                CommonLogger.error(getName(), t);
            }
        }
    }

    /** Type of the reconnect job; the connection removes pending ones when its state changes. */
    static final int RECONNECT = 10;

    private HandlerThread jobThread;
    private Handler jobs;
    private final List<Job> pending = new ArrayList<>();
    private TcpConnection connection;
    private final ChannelRegistry channels = new ChannelRegistry();
    private int reconnects;
    private AlarmTimer alarm;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.setContext(this);
        alarm = new AlarmTimer(this);
        jobThread = new HandlerThread("XMPushService");
        jobThread.start();
        jobs = new Handler(jobThread.getLooper());
        ConnectionConfig.overrideName = getString(R.string.push_server_host);
        ConnectionConfig config = new ConnectionConfig(null, getResources().getInteger(R.integer.push_server_port),
                ConnectionConfig.overrideName, null);
        connection = new TcpConnection(this, config);
        StatsManager.getInstance().init(this, connection);
        connection.addConnectionListener(this);
        connection.addPacketSendListener(packet -> channels.onBindSent(packet),
                packet -> packet instanceof PacketSender.RegisterPacket);
        connection.addPacketListener(packet -> channels.onPacketReceived(packet), null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ServiceConstants.ACTION_TIMER.equals(intent.getAction())) {
            executeJob(new Job(0) {
                public void execute() {
                    if (connection.isConnected()) {
                        try {
                            connection.connect();
                        } catch (Exception e) {
                            disconnect(ReasonCodes.PING_FAILED, e);
                        }
                    }
                }

                public String getName() {
                    return "ping";
                }
            });
        } else {
            if (intent != null && intent.hasExtra(ChannelRegistry.EXTRA_CHANNEL_ID)) {
                ChannelRegistry.PushMessageParams params = channels.register(intent);
                executeJob(new Job(0) {
                    public void execute() {
                        if (connection.isConnected()) {
                            channels.bind(XMPushService.this, params);
                        }
                    }

                    public String getName() {
                        return "bind";
                    }
                });
            }
            executeJob(new ConnectJob());
        }
        return START_STICKY;
    }

    private class ConnectJob extends Job {
        ConnectJob() {
            super(RECONNECT);
        }

        public void execute() {
            try {
                connection.connectIfIdle();
            } catch (Throwable e) {
                // connectIfIdle rethrows the connect failure; the connection is left in state 0.
                disconnect(ReasonCodes.CONNECT_FAILED, e instanceof Exception ? (Exception) e : new Exception(e));
            }
        }

        public String getName() {
            return "connect";
        }
    }

    public void executeJob(Job job) {
        scheduleJob(job, 0);
    }

    public void scheduleJob(Job job, long delayMillis) {
        synchronized (pending) {
            pending.add(job);
        }
        jobs.postDelayed(() -> {
            synchronized (pending) {
                if (!pending.remove(job)) {
                    return;
                }
            }
            job.run();
        }, job, delayMillis);
    }

    public void removeJobs(int type) {
        synchronized (pending) {
            for (Iterator<Job> i = pending.iterator(); i.hasNext(); ) {
                Job job = i.next();
                if (job.type == type) {
                    jobs.removeCallbacksAndMessages(job);
                    i.remove();
                }
            }
        }
    }

    /** Drops the connection with a reason code, marks its channels disconnected and schedules a reconnect. */
    public void disconnect(int reason, Exception e) {
        CommonLogger.warn("disconnect " + ReasonCodes.describe(reason));
        connection.onPacketFailed(null, reason, e);
        channels.disconnectAll(reason);
        long delay = Math.min(1000L << Math.min(reconnects++, 8), 300000L);
        scheduleJob(new ConnectJob(), delay);
    }

    public void onConnectionStateChanged() {
        CommonLogger.log("connecting to " + connection.getConfig().getUser() + ":" + connection.getConfig().getPort());
    }

    public TcpConnection getCurrentConnection() {
        return connection;
    }

    public ChannelRegistry getChannels() {
        return channels;
    }

    @Override
    public void onConnected(AbstractConnection conn) {
        reconnects = 0;
        alarm.start(false);
        executeJob(new Job(0) {
            public void execute() {
                channels.bindAll(XMPushService.this);
            }

            public String getName() {
                return "bind all";
            }
        });
    }

    @Override
    public void onError(AbstractConnection conn, int errorCode, Exception e) {
    }

    @Override
    public void onFailure(AbstractConnection conn, Exception e) {
    }

    @Override
    public void onClosed(AbstractConnection conn) {
    }

    @Override
    public void onDestroy() {
        alarm.cancel();
        jobThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
