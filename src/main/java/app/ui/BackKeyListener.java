/*
 * Turns a click into a back-key press by calling the host's onKeyDown with key code 4
 * (KEYCODE_BACK) and a null event.
 */
package app.ui;

import android.view.View;

final class BackKeyListener implements View.OnClickListener {
    private BrowserActivity2 host;

    BackKeyListener(BrowserActivity2 paramBrowserActivity2) {
        this.host = paramBrowserActivity2;
    }

    @Override
    public final void onClick(View paramView) {
        this.host.onKeyDown(4, null);
    }
}
