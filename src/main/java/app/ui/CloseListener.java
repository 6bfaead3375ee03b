/*
 * Click handler that finishes the StartupActivity given to its constructor whenever the bound view
 * is clicked.
 */
package app.ui;

import android.view.View;

final class CloseListener implements View.OnClickListener {
    private StartupActivity activity;
    CloseListener(StartupActivity activity){
    	this.activity = activity;
    }
	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
