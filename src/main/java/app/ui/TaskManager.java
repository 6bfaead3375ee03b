package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import cmb.AppConfig;
import cmb.AppUtils;
import cmb.HashUtil;
import cmb.HttpClient2;

/**
 * Runs the newer build's background tasks against the bank backend and tells the registered
 * screens of each result. Task 6 fetches the search bar's hot words (path search/hotwords, field
 * key = ConfigKey.get()).
 */
public final class TaskManager {

    public static final int TASK_HOT_WORDS = 6;
    static final String HOT_WORDS_PATH = "search/hotwords";

    private static TaskManager instance;

    private final ArrayList<TaskListener> listeners = new ArrayList<TaskListener>();
    private final ArrayList<TaskResult> results = new ArrayList<TaskResult>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public synchronized void register(TaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(TaskListener listener) {
        listeners.remove(listener);
    }

    /** The results got so far; the first call starts the tasks. */
    public synchronized ArrayList fetch() {
        if (!started) {
            started = true;
            new Thread(this::fetchHotWords, "hotwords").start();
        }
        return new ArrayList<TaskResult>(results);
    }

    private void fetchHotWords() {
        try {
            String url = AppConfig.baseUrl + HOT_WORDS_PATH + "?key=" + HashUtil.encode(ConfigKey.get());
            byte[] reply = HttpClient2.getInstance().get(url, null);
            deliver(new TaskResult(new JSONObject(new String(reply, StandardCharsets.UTF_8))), TASK_HOT_WORDS);
        } catch (Exception e) {
            AppUtils.logDebug("TaskManager", String.valueOf(e));
        }
    }

    private void deliver(final TaskResult result, final int taskId) {
        synchronized (this) {
            results.add(result);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<TaskListener> targets;
                synchronized (TaskManager.this) {
                    targets = new ArrayList<TaskListener>(listeners);
                }
                for (TaskListener listener : targets) {
                    listener.onTaskResult(result, taskId);
                }
            }
        });
    }
}
