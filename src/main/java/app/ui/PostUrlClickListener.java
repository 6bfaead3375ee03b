package app.ui;

import android.os.Build;
import android.view.View;

final class PostUrlClickListener implements View.OnClickListener {
   private final static short[] encodedStrings = new short[]{59, 8, -11, -19, -11803, 12057, -12006, -12003, -11971, -12036, -12009, -12006, -11957, -12034, -12024, -11986, -11966, -12019, -12002, -11993, -12024, -12001, -12023, -11966, -12036, -12009, -12006, -12056, -11984, -12007, -12016, -12009, -11994, -12011, -12004, -12006, -12003, -11976, -12034, -11999, -11975, -12038, -11974, -12022, -12022, -12000, -12011, -11948, -4625};
   private static int decodeKey = 111;
   private BrowserActivity activity;

   // Decodes a string from the encoded table
   private static String decode(int lengthOffset, short seed, int offset) {
      short[] table = encodedStrings;
      int index = 47 - offset;
      int value = seed + 63;
      int length = 14 - lengthOffset;
      int position = 0;
      char[] chars = new char[length];

      while(true) {
         index++;
         chars[position] = (char)value;
         if(++position == length) {
            return (new String(chars)).intern();
         }

         value = value - table[index] - 12005;
      }
   }

   PostUrlClickListener(BrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      try {
         String input = this.activity.urlInput.getText().toString();
         int separatorIndex = input.indexOf(decode((byte)(decodeKey & 0x1d), (short)0, 42));
         int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
         if(separatorIndex > 0 && sdkVersion >= 5) {
            String url = input.substring(0, separatorIndex);
            String body = input.substring(separatorIndex + 1, input.length());
            decode((byte)(decodeKey & 3), (short)24, 31);
            decode(0, (short)52, 13);
            SecurityHelper.trackAction();
            decode((byte)(decodeKey & 3), (short)24, 31);
            decode((byte)(decodeKey & 2), (short)52, (byte)(decodeKey & 0xba));
            SecurityHelper.trackAction();
            this.activity.webView.postUrl(url, body.getBytes());
            return;
         }

         this.activity.webView.loadUrl(input);
      } catch (Exception e) {
         String title = this.activity.baseTitle;
         byte errorOffset = (byte)(decodeKey & 0x15);
         decode(errorOffset, (short)(errorOffset + 1), 21);
         SecurityHelper.clearState();
         BrowserActivity host = this.activity;
         String message = decode((byte)-encodedStrings[2], (short)24259, (byte)(decodeKey & 0xbc)) + e.getMessage();
         byte buttonOffset = (byte)(decodeKey & 0x1c);
         BrowserActivity.showAlert(host, "", message, decode(buttonOffset, (short)(buttonOffset | 0x7823), 0));
      }
   }
}
