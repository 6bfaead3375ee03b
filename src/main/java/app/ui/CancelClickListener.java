package app.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private PasswordChangeActivity activity;

    CancelClickListener(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
