package app.ui;

import android.app.AlertDialog;
import android.view.View;

final class ChoiceDialogClickListener implements View.OnClickListener {
     private PhoneVerifyActivity activity;
    private static final byte[] encodedBytes = {
        0x06,
        0x73,
        0x30,
        0x77,
        0x00
    };

    ChoiceDialogClickListener(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    // Rebuilds an obfuscated string from the byte table.
    private static String decode(int posSeed, int lenSeed, short charSeed) {
        // Length is lenSeed * 4 + 2, and k is checked after it advances. The first value is
        // posSeed * 4 + 25805, and each next value subtracts a table byte and 5489.
        char[] output = new char[lenSeed * 4 + 2];
        int k = 0;
        int b2 = posSeed * 4 + 25805;
        int i = charSeed + 4;
        int n = output.length;
        while (true) {
            output[k] = (char) b2;
            i += 1;
            k += 1;
            if (k == n) {
                return new String(output);
            }
            b2 = b2 - encodedBytes[i] - 5489;
        }
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
            activity
        );

        // encodedBytes[4] is 0, so the title is 2 chars long and its single table read is at index
        // 4.
        byte b2 = ((byte) encodedBytes[4]);

        // Picking an item is handled by DismissDialogListener, and items holds one entry.
        builder.setTitle(
            decode(b2, b2, (byte) (b2 - 1)).intern()
        ).setItems(
            this.activity.items,
            new DismissDialogListener(this)
        ).show();
    }
}
