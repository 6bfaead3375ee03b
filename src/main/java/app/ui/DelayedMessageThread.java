package app.ui;

/** Waits a moment after SearchActivity comes back, then asks its handler to refresh the header. */
final class DelayedMessageThread extends Thread {

    private static final long DELAY_MS = 300;

    private final SearchActivity activity;

    DelayedMessageThread(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
        activity.resultHandler.sendEmptyMessage(0);
    }
}
