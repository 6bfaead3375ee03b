package app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class PasswordChangeActivity extends BaseActivity{
    static final short[] encodedStrings={54,-107,-120,-20,4357,-1090,14932,-13554,16322,-4791,-3895,6330,1315,-6823,31092,-3895,6330,1315,-6823,-7146,14445,117,-14114,19413,20376,620,186,-19841,20672,-3895,6330,1315,-6823,11121,-7017,-8926,16322,1260,417,-12896,-31897,-520,16322,-4846,-3840,6330,1315,-6823,31092,366,410,403,419,396,436,378,393,453,370,387,415,391,417,393,399,399,411,391,411,406,397,401,412,402,399,402,397,423,357,411,415,430,409,1787,2124,-6823,5614,5701,-2215,-12896,24247,419,374,432,367,411,391,411,406,429,369,412,402,399,434,397,423,2750,-29367,-25948,-10383,4979,11875,-11466,13230,-10122,18835,354,415,380,414,398,405,473,-14298,8264,2717,6181,-17551,2750,-3895,6330,1315,-6823,6608,-14114,19413,-5538,2989,-1323,2131,-3810,4618,-7739,31897,-3895,6330,1315,-6823,9481,-4039,-3840,6330,1315,-6823,11144,-12636,2969,9344,21887,353,425,402,393,400,415,398,405,-520,16322,-4791,-3895,6330,1315,-6823,31092,6330,1315,-6823,10663,-5047,1213,4357,21810,6330,1315,-6823,10663,-5047,3484,-12896,-11466,-3772,4979,-5143,2750,-29367,-25618,-1377,2091,-4456,1410,-8322,26868,7784};
    static int decodeKey = 6;
    String action;

    static {
        decode(38086, (short)155, (byte)(decodeKey | 9));
    }

    // Decodes a string from the encoded table
    static String decode(int seed, short offset, short extraLength) {
        short[] table = encodedStrings;
        int index = 203 - offset;
        int length = extraLength + 2;
        int position = 0;
        int value = 38169 - seed;
        char[] chars = new char[length];

        while(true) {
            int current = position;
            position++;
            chars[current] = (char)value;
            if (position == length) {
                return (new String(chars)).intern();
            }

            index++;
            value = value - table[index] + 404;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = this.getIntent().getExtras();
        short keyOffset = (short)(decodeKey | 0x78);
        String extraAction = extras == null ? null : (String)extras.get(decode(38099, keyOffset, (byte)(keyOffset & 5)));
        if(extraAction != null && extraAction.length() != 0) {
            this.action = extraAction;
            Resources resources = this.getResources();
            String layoutSuffix = decode(38089, (short)113, (byte)(decodeKey | 9)).equals(this.action)
                    ? decode(decodeKey | 0x94b0, (short)139, (byte)(decodeKey << 1)) : "";

            try {
                String packageName = this.getPackageName();
                int layoutSeed = decodeKey | 0x94d9;
                int identifier;
                if((identifier = resources.getIdentifier(packageName + decode(layoutSeed, (short)(layoutSeed & 0x177), (byte)decodeKey) + layoutSuffix,
                        null, null)) <= 0) {
                    throw new Exception(decode(16707, (short)80, (byte)(decodeKey - 1)));
                }

                this.setContentView(identifier);
            } catch (Exception e) {
                decode(38100, (short)44, (byte)(decodeKey + 1));
                SecurityHelper.clearState();
                SecurityHelper.showMessage(this, decode(17018, (short)13, (short)12));
            }

            Button submitButton = (Button)this.findViewById(2131755497);
            if(submitButton != null) {
                submitButton.setOnClickListener(new SubmitClickListener(this));
            }

            Button cancelButton = (Button)this.findViewById(2131755498);
            if(cancelButton != null) {
                cancelButton.setOnClickListener(new CancelClickListener(this));
            }

            Button closeButton = (Button)this.findViewById(2131755491);
            if(closeButton != null) {
                closeButton.setOnClickListener(new CloseClickListener(this));
            }
        } else {
            SecurityHelper.showMessage(this, decode(0, (short)97, (byte)(decodeKey + 3)));
        }
    }

    // Validates the form and changes the password; returns true on success
    static boolean submitPasswordChange(PasswordChangeActivity activity) {
        if(decode(38089, (short)113, (byte)(decodeKey | 9)).equals(activity.action)) {
            EditText currentInput = (EditText)activity.findViewById(2131755494);
            EditText newInput = (EditText)activity.findViewById(2131755495);
            EditText confirmInput = (EditText)activity.findViewById(2131755496);
            if(currentInput == null || newInput == null || confirmInput == null) {
                SecurityHelper.showMessage(activity, decode(11572, (short)121, (byte)(decodeKey + 1)));
                return false;
            }

            String currentPassword = currentInput.getText().toString();
            String newPassword = newInput.getText().toString();
            String confirmPassword = confirmInput.getText().toString();

            if(currentPassword == null || currentPassword.length() == 0) {
                SecurityHelper.showMessage(activity, decode(2338, (short)163, (byte)(decodeKey + 1)));
                currentInput.requestFocus();
                return false;
            }

            if(newPassword == null || newPassword.length() == 0) {
                SecurityHelper.showMessage(activity, decode(2338, (short)36, (byte)(decodeKey + 1)));
                newInput.requestFocus();
                return false;
            }

            if(newPassword.length() < 6 || newPassword.length() > 8) {
                SecurityHelper.showMessage(activity, decode(12137, (short)189, (short)13));
                newInput.requestFocus();
                return false;
            }

            if(!SecurityHelper.isPasswordAcceptable(newPassword)) {
                SecurityHelper.showMessage(activity, decode(12137, (short)74, (byte)(decodeKey | 8)));
                newInput.requestFocus();
                return false;
            }

            if(newPassword.equals(currentPassword)) {
                SecurityHelper.showMessage(activity, decode(12137, (short)59, (short)14));
                newInput.requestFocus();
                return false;
            }

            if(confirmPassword == null || confirmPassword.length() == 0) {
                SecurityHelper.showMessage(activity, decode(2338, (short)(decodeKey | 0xc1), (byte)(decodeKey + 3)));
                confirmInput.requestFocus();
                return false;
            }

            if(!newPassword.equals(confirmPassword)) {
                short mismatchOffset = (short)(decodeKey | 0xa9);
                SecurityHelper.showMessage(activity, decode(12137, mismatchOffset, (byte)(mismatchOffset & 0x1b)));
                confirmInput.requestFocus();
                return false;
            }

            StringBuffer error = new StringBuffer();
            PasswordChanger.getInstance();
            if(PasswordChanger.changePassword(currentPassword, newPassword, error) != 0) {
                SecurityHelper.showMessage(activity, decode(decodeKey | 0x1e98, (short)-encodedStrings[3], (byte)decodeKey) + error.toString());
                return false;
            }

            String title = decode(13065, (short)200, (short)0);
            int messageSeed = decodeKey | 0x1e98;
            short messageOffset = (short)(messageSeed & 0x7d);
            SecurityHelper.showDialog(activity, title, decode(messageSeed, messageOffset, (byte)(messageOffset >>> 2)),
                    decode(7339, (short)0, (short)0));
            currentInput.setText("");
            newInput.setText("");
            confirmInput.setText("");
            return true;
        } else {
            return false;
        }
    }
}
