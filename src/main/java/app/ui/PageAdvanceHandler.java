package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Turns IntroActivity2's guide to the next page; after the last page it starts again at the first. */
final class PageAdvanceHandler extends Handler {

    private final IntroActivity2 activity;

    PageAdvanceHandler(IntroActivity2 activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.pager == null || activity.fragments.isEmpty()) {
            return;
        }
        activity.pager.setCurrentItem((activity.pager.getCurrentItem() + 1) % activity.fragments.size());
    }
}
