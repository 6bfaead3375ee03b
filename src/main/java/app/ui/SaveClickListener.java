package app.ui;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
   private final static short[] encodedStrings = new short[]{81, 51, -116, 9, 16346, 2422, 7514, -16346, 7767, 7695, 7718, 7727, 7720, 7705, 7722, 7715, 336};
   private static int decodeKey = 207;
   private BrowserActivity activity;

   // Decodes a string from the encoded table (not interned)
   private static String decode(byte block, short seed, short lengthOffset) {
      int position = 0;
      short[] table = encodedStrings;
      int length = 9 - lengthOffset;
      int value = 30830 - seed;
      int index = block * 4 + 4;
      char[] chars = new char[length];

      while(true) {
         chars[position] = (char)value;
         if(++position == length) {
            return new String(chars);
         }

         short delta = table[index];
         index++;
         value = delta + value - 7716;
      }
   }

   SaveClickListener(BrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      try {
         this.activity.savedText = this.activity.urlInput.getText().toString();
         FileOpener.openFile(this.activity.savedText, this.activity);
      } catch (Exception e) {
         String title = this.activity.baseTitle;
         byte errorOffset = (byte)(decodeKey & 1);
         decode(errorOffset, (short)(errorOffset | 0x7828), (short)0).intern();
         SecurityHelper.clearState();
         e.printStackTrace();
         BrowserActivity host = this.activity;
         String message = decode((byte)0, (short)9844, (short)4).intern() + e.getMessage();
         byte buttonBlock = (byte)(decodeKey & 3);
         short buttonSeed = (short)(buttonBlock - 3);
         BrowserActivity.showAlert(host, "", message, decode(buttonBlock, buttonSeed, (byte)(buttonSeed | 7)).intern());
      }
   }
}
