package app.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private PasswordChangeActivity activity;

    CloseClickListener(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
