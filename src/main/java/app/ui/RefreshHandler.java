package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Builds SearchActivity's list header again from the task results it kept. */
final class RefreshHandler extends Handler {

    private final SearchActivity activity;

    RefreshHandler(SearchActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.cachedList != null) {
            activity.showHeader(activity.cachedList);
        }
    }
}
