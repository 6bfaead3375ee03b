/*
 * Click handler that closes an ElementPickerActivity, setting result code 0 (RESULT_CANCELED)
 * before calling finish.
 */
package app.ui;

import android.view.View;

final class ActivityCloseListener implements View.OnClickListener {
    private ElementPickerActivity activity;

    ActivityCloseListener(ElementPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.setResult(0);
        activity.finish();
    }
}
