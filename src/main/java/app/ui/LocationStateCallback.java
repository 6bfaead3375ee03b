package app.ui;

/** The callback of a resumed sensor session: notes the time of the reading while the session runs. */
final class LocationStateCallback implements Runnable {

    private final LocationState state;

    LocationStateCallback(LocationState state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (state.active && !state.paused) {
            state.startedAt = System.currentTimeMillis();
        }
    }
}
