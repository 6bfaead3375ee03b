package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the owner's url with an intent built from a decoded action. Afterwards it always finishes
 * the owner and cancels the dialog, even when the launch fails.
 */
final class OpenUriClickListener implements View.OnClickListener {

    OpenUriClickListener(StartupActivity activity, ConfirmDialog dlg) {
        this.dialog = dlg;
        this.owner = activity;
    }

    private StartupActivity owner;
    private static int mask = 0x6B;
    private ConfirmDialog dialog;
    private static final short[] encodedShorts = {41, -8, -59, 60, 3402, 3379, 3403, 3386, 3383, 3384, 3335, 3448,
            3394, 3395, 3374, 3398, 3395, 3319, 3440, 3391, 3406, 3378, 3395, 3388, 3325, 3429, 3376, 3385, 3407, 3440,
            3368, 3391, 3400, 3393, 3378, 3395, 3388, 3766, -13348, 20143, 5685, 3114, -14379, 12019, 11942, 1043,
            -20144, -8861};

    // Rebuilds an obfuscated string from the short table.
    private static String decode(short charSeed, int posSeed, short lenSeed) {
        // Length is 26 - lenSeed: 0 gives 26 chars, 14 gives 12, and 25 gives 1.
        char[] output = new char[26 - lenSeed];
        int k = -1;
        int pos = 36 - posSeed;
        int b2 = 36339 - charSeed * 2;
        int n = output.length - 1;
        while (true) {
            k += 1;
            output[k] = (char) b2;
            pos += 1;
            if (k == n) {
                return new String(output);
            }
            // Each char is the previous value plus the table entry minus 3389. Reads start at
            // index 37 - posSeed.
            b2 = encodedShorts[pos] + b2 - 3389;
        }
    }

    @Override
    public final void onClick(View v) {
        try {
            String url = owner.url;

            Uri uri = Uri.parse(url);

            // 0x6B & 0xB5 is 0x21 (33), so this action's reads start at index 4.
            Intent intent = new Intent(
                decode(
                    (short) 18121,
                    (byte) (mask & 0xB5),
                    (short) 0
                ).intern(), uri
            );

            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
            // from the application context.
            intent.addFlags(268435456);
            Context ctx = owner.getApplicationContext();
            ctx.startActivity(intent);
        } catch (Exception e) {
            String text = StartupActivity.TAG;
            String exMsg = decode(
                (short) 18135,
                (byte) -encodedShorts[1],
                (short) 17
            ).intern();

            UiUtils.logException();

            UiUtils.showToast(
                owner,

                decode((short) 0, (byte) 0, (short) 14).intern()
                + e.getMessage()
                + decode ((short) 18149, (byte) 33, (short) 25).intern()
            );
        }

        // Reached after both the success and the failure path.
        owner.launchTargetAndFinish();
        dialog.cancel();
    }
}
