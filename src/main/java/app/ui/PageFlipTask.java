package app.ui;

import java.util.TimerTask;

/** IntroActivity2's timer tick: asks the screen's handler, on the main thread, for the next page. */
final class PageFlipTask extends TimerTask {

    private final IntroActivity2 activity;

    PageFlipTask(IntroActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.slideTask.sendEmptyMessage(0);
    }
}
