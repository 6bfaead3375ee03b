package app.ui;

import android.view.View;

final class LoadClickListener implements View.OnClickListener {
   private final static short[] encodedStrings = new short[]{122, -41, 75, 39, 12006, 12003, 11976, 12002, 11999, 11987, 12008, 11991, 12008, 11990, 12034, 11999, 11803, -12057, 12056, 11984, 12007, 12016, 12009, 11994, 12011, 12004, 4625};
   private static int decodeKey = 54;
   private BrowserActivity activity;

   // Decodes a string from the encoded table
   private static String decode(short offset, int seed, byte extraLength) {
      int value = 30830 - seed;
      short[] table = encodedStrings;
      int length = extraLength + 2;
      int position = 0;
      int index = offset + 4;
      char[] chars = new char[length];
      int last = length - 1;

      while(true) {
         chars[position] = (char)value;
         if(position++ == last) {
            return (new String(chars)).intern();
         }

         index++;
         value = table[index] + value - 12005;
      }
   }

   LoadClickListener(BrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      try {
         String url = this.activity.urlInput.getText().toString();
         this.activity.webView.loadUrl(url);
         decode((short)5, 30722, (byte)5);
         decode((short)-1, 30715, (byte)5);
         SecurityHelper.trackAction();
      } catch (Exception e) {
         String title = this.activity.baseTitle;
         decode((byte)(decodeKey >>> 2), 30761, (byte)7);
         SecurityHelper.clearState();
         e.printStackTrace();
         BrowserActivity.showAlert(this.activity, "", decode((short)11, 6508, (byte)1) + e.getMessage(), decode((short)21, 0, (byte)0));
      }
   }
}
