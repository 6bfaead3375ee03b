/*
 * Dialog option handler: which indexes the same items array the dialog shows. The chosen text goes
 * into the value field, then to applyChoice.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class OptionPickListener implements DialogInterface.OnClickListener {
    private ElementPickerActivity activity;
    private CharSequence[] items;

    OptionPickListener(ElementPickerActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String item = items[which].toString();

        EditText txtValue = (EditText) activity.findViewById(cmb.pb.ui.R.id.uicontainer_value);
        // findViewById gives null when the current layout has no such field; applyChoice still
        // runs.
        if (txtValue != null) {
            txtValue.setText(item);
        }
        activity.applyChoice(item);
    }
}
