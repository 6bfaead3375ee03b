/*
 * Click handler that asks the BrowserActivity2 host to show its retry dialog; it keeps no state
 * beyond the host.
 */
package app.ui;

import android.view.View;

final class HostRefreshListener implements View.OnClickListener {
    private BrowserActivity2 host;

    HostRefreshListener(BrowserActivity2 host) {
        this.host = host;
    }

    @Override
    public final void onClick(View paramView) {
        this.host.showRetryDialog();
    }
}
