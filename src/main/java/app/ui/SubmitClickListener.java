package app.ui;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    private PasswordChangeActivity activity;

    SubmitClickListener(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PasswordChangeActivity.submitPasswordChange(this.activity);
    }
}
