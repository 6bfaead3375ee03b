package com.xiaomi.channel.commonutils.misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs submitted tasks in order on one background thread. */
public class AsyncTaskQueue {
    /** A unit of work run on the queue's thread. */
    public static abstract class Task {
        public abstract void process();
    }

    private final ExecutorService executor;

    public AsyncTaskQueue(boolean daemon) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AsyncTaskQueue");
            t.setDaemon(daemon);
            return t;
        });
    }

    public void submit(Task task) {
        executor.execute(task::process);
    }
}
