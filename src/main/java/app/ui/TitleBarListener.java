package app.ui;

import android.view.View;

/** The back button of PhoneVerifyActivity's title bar: leaves the screen. */
final class TitleBarListener implements View.OnClickListener {

    private final PhoneVerifyActivity activity;

    TitleBarListener(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
