package app.ui;

import android.os.AsyncTask;

/**
 * The callback of a new sensor session: on the first reading after the session's start delay, while
 * no request runs, it starts the screen's one verification (the location task, then the request).
 */
final class SensorTimeoutChecker implements Runnable {

    private final PhoneVerifyActivity activity;

    SensorTimeoutChecker(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LocationState state = activity.sensorSession;
        if (state == null || activity.busy || activity.task.getStatus() != AsyncTask.Status.PENDING) {
            return;
        }
        if (System.currentTimeMillis() - state.startedAt < state.startDelay) {
            return;
        }
        activity.busy = true;
        PhoneVerifyActivity.startLocationTask(activity);
    }
}
