package com.xiaomi.channel.commonutils.misc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs tasks one at a time on its own thread, each after a delay. */
public class TaskScheduler {
    /** A unit of work: process runs first, then postProcess, on the scheduler's thread. */
    public static abstract class Task {
        public abstract void process();

        public void postProcess() {
        }
    }

    private final ScheduledExecutorService executor;

    public TaskScheduler(boolean daemon) {
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "TaskScheduler");
            t.setDaemon(daemon);
            return t;
        });
    }

    public void schedule(Task task, long delayMillis) {
        executor.schedule(() -> {
            task.process();
            task.postProcess();
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
