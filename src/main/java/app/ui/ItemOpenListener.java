/*
 * Handles a tap on an ElementPickerActivity result. The tapped element is taken from the
 * activity's matches list at the same position, marked with select, and its path is checked by
 * ConfigLoader.checkStatus. A negative status shows an error and keeps the picker open, and status
 * 1 returns silently. Any other status starts UIStandardTemplateActivity with the path and a true
 * flag as extras, then finishes the picker.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cmb.pb.ui.UIStandardTemplateActivity;

import org.dom4j.Element;

final class ItemOpenListener implements AdapterView.OnItemClickListener {
    private ElementPickerActivity activity;

    ItemOpenListener(ElementPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        Element el = (Element) activity.matches.get(paramInt);
        ElementPickerActivity.select(el);
        String path = ElementText.pathOf(el);
        int status = ConfigLoader.checkStatus(path);
        // Both early returns skip finish, so the picker stays on screen.
        if (status < 0) {
        	Utils.showError(activity, decryptString(0, (byte) 35, (byte) 5));
            return;
        } else if (status == 1) {
        	return;
        }
        decryptString(38099, (short) 23, (byte) 0);
        decryptString(38064, (byte) 6, (byte) 12);
        Utils.audit();

        // If the activity fails to start, the exception message is shown after the error text.
        // finish below still runs in either case.
        try {
            Intent intent = new Intent();
            intent.putExtra(decryptString(38096, (short) 1, (byte) 16), path);
            intent.putExtra(decryptString(38096, (short) 0, (byte) 9), true);
            intent.setClass(activity, UIStandardTemplateActivity.class);
            activity.startActivity(intent);
         } catch (Exception e) {
        	Utils.showError(activity, decryptString(17183, (byte) 39, (byte) 13) + e.getMessage());
        }
        activity.finish();
    }
	
	private static final short[] shortTable = new short[] {
			11, -88, -101, 12, -6977, -6900, 3999, -28118, 3999, -27816, -26400, 3085, 6518, -13701, 8179, 5819, -3207, 2659, -7073, 28117, 1606, 1660, 
			1664, 1669, 1635, 1657, 1636, 1668, 1648, 1692, 1619, 1636, 1664, 1640, 1666, 1642, 1648, 1648, 1663, 1652, 1634, 1715, 1626, 1611, 1690,
					1630, 1635, 1702, 1612, 1650, 1658
	};
	// Decodes an obfuscated string from shortTable
	private static String decryptString(int codeIdentify, int codeOffset, int codeFlags) {
		char[] chars = new char[18 - codeFlags];
		int code = 38169 - codeIdentify;
		int index = 0;
		int j = 42 - codeOffset;
		while (true) {
			chars[index] = (char)(code);
			j += 1;
			if (index == chars.length - 1) {
				return new String(chars).intern();
			}
			index += 1;
			code += 1653 - shortTable[j];
		}
	}
}
