/*
 * Pager adapter for IntroActivity: it creates one image page per position from
 * WhatsNewActivity.pageImages, using the activity's inflater and pageCount, and recycles a page's
 * bitmap when the pager destroys it. The final position uses a different layout. Each create and
 * destroy first builds a string from the local byte table and calls SecurityHelper.markStep.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cmb.pb.ui.WhatsNewActivity;

final class IntroPagerAdapter extends PagerAdapter {

    private IntroActivity activity;

    IntroPagerAdapter(IntroActivity _activity) {
        activity = _activity;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the inflated view as the key object, so a page matches only
        // itself.
        return view == obj;
    }

    @Override
    public final int getCount() {
        return activity.pageCount;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        String key = IntroActivity.decodedKey;
        (decodeString((byte)(encodedData[11] + 1), (byte)(encodedData[11] + 1), (byte)encodedData[11])).intern();
        SecurityHelper.markStep();
        // The view is removed before the null check, so the checks below guard only the bitmap
        // cleanup.
        container.removeView((View) obj);

        if (obj == null) {
            return;
        }
        ImageView icon = (ImageView) ((View) obj).findViewById(R.id.icon);
        if (icon == null) {
            return;
        }
        // Casts to BitmapDrawable, matching the setImageBitmap call in instantiateItem. The image
        // is detached before recycling so the view never draws a recycled bitmap.
        BitmapDrawable bd = (BitmapDrawable) icon.getDrawable();
        Bitmap bitmap = bd.getBitmap();
        icon.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        String key = IntroActivity.decodedKey;
        byte seed = (byte)encodedData[11];
        byte lengthKey = (byte)seed;
        byte offsetKey = (byte)(seed + 1);
        (decodeString(seed, lengthKey, offsetKey)).intern();
        SecurityHelper.markStep();
        View view = activity.inflater.inflate(R.layout.pc_intro_item, null);
        // The last page uses the end layout and replaces the first inflation; with pageCount 4,
        // position 3 inflates twice and keeps the second view.
        if (position == activity.pageCount - 1) {
            view = activity.inflater.inflate(R.layout.pc_intro_item_end, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // Decodes a full-size bitmap for each page; destroyItem recycles it when the page goes
        // away.
        icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                WhatsNewActivity.pageImages[position]));
        container.addView(view);
        return view;
    }

    private static final byte[] encodedData = {
            26, 53, 7, -78, -13, -13, -9, 11, -21, -14, 3, 0, -27, 7, 61, -81, 
            -19, 7, -16, -9, -22, -9, -6, -5, -18, 81, -81, -19, 7, -16            
    };

    // Decodes an obfuscated string from encodedData.
    private static String decodeString(byte seed, byte lengthKey, int offsetKey) {
// Builds 16 - lengthKey * 4 bytes: the first is 105 - seed * 5, and each next subtracts the
// following table entry plus 8, with reads starting at 18 - offsetKey * 15 + 1. The loop stores
// all but the final byte, which is written after the break.
int base = 18;
int value = 105 - seed * 5;
int length = 16 - lengthKey * 4;
int index = base - offsetKey * 15;
int pos = 0;
int last = length - 1;
byte[] chars = new byte[length];
while (true) {
if (pos == last)
break;
chars[pos] = (byte)value;
pos++;
index++;
value = value - encodedData[index]  - 8;
}
chars[pos] = (byte)value;
return new String(chars, 0);
}
}
