package app.ui;

import android.view.View;

/**
 * Opens the owner's url through StartupActivity.launchUrl. Any exception is caught here, so a
 * failed launch never propagates out of onClick.
 */
final class RetryClickListener implements View.OnClickListener {
    private StartupActivity owner;
    
    private static final byte[] cipherBytes = {36, 26, 77, 43, -9, -10, -11, -3, -17, -77, 77, -13, -20, -11, 11, -23,
            -77, 62, -13, 0, -5, -58, 29, -11, -10, 0, -30, 19, -20, -11, 11, -23, 43, -29, -6, 3, -4, -19, -2, -9};

    RetryClickListener(StartupActivity activity) {
        owner = activity;
    }

    // Rebuilds an obfuscated string from the byte table.
    private static String decode(byte len, int seed, byte posOffset) {
        // Length is 0x13 - 2*len, so len 5 gives 9 bytes and len 9 gives 1.
        int outLen = 0x13 - (len * 2);
        int pos = 0x1F - (seed * 2);
        int outIndex = 0;
        int k = 0x6F - (posOffset * 2);

        byte[] bytes = cipherBytes;
        byte[] output = new byte[outLen];

        int n = outLen - 1;
        while (true) {
            output[outIndex] = (byte) k;
            // pos advances before the read, so the first table byte used is at 0x20 - 2*seed. Seed
            // 0 with 9 bytes reads indices 32 to 39, the last entry.
            pos = pos + 1;
            if (outIndex == n) {
                // The hibyte constructor maps each byte b to the char (b & 0xFF), so every char
                // stays within 0 to 255.
                return new String(output, 0);
            }
            outIndex = outIndex + 1;
            k = bytes[pos] + k + 8;
        }
    }

    @Override
    public final void onClick(View v) {
        try {
            String url = owner.url;
            StartupActivity.launchUrl(owner, url);
        } catch (Exception e) {
            byte b2 = ((byte) -cipherBytes[20]);
            byte b3 = ((byte) cipherBytes[19]);
            String tag = StartupActivity.TAG;
            decode(b2, b3, (byte) (b3 | 0x15)).intern();
            UiUtils.logException();
            decode(((byte) -cipherBytes[36]), ((byte) -cipherBytes[20]), (byte) 22).intern();

            byte b4 = ((byte) cipherBytes[19]);
            decode(
                b4, (byte) (b4 | 0xE), ((byte) cipherBytes[19])
            ).intern();
            e.getMessage();

            UiUtils.enterScreen();
        }
    }
}
