/*
 * Forwards a tap on a list row to the activity, which loads the record at the tapped position; the
 * row id is ignored.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity2 activity;

    ItemClickListener(BrowserActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.loadRecord(position);
    }
}
