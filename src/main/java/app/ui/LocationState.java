package app.ui;

import android.content.Context;

/** PhoneVerifyActivity's sensor session: its listener, and whether it runs or is paused. */
final class LocationState {

    final Context context;
    boolean active = true;
    boolean paused = false;
    SensorListener sensorListener;
    /** The least time between two callbacks, in ms. */
    int interval;
    /** The time before the first callback, in ms. */
    int startDelay;
    long startedAt = System.currentTimeMillis();

    LocationState(Context context) {
        this.context = context;
    }
}
