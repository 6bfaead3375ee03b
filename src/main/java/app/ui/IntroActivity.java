/*
 * Full-screen intro screen showing a vertical pager with one page per entry in
 * WhatsNewActivity.pageImages. Pages are built by IntroPagerAdapter from the inflater and
 * pageCount fields set here. If setup throws, or the user presses the start button, the activity
 * launches PBInitActivity, finishes and drops the pager's views. decodedKey is built once from the
 * byte table when the class loads and is read by the adapter.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cmb.pb.ui.PBInitActivity;
import cmb.pb.ui.WhatsNewActivity;

public class IntroActivity extends BaseActivity {

    private DirectionalViewPager pager;
    /**
     * Number of pager pages; the adapter reports it as its count, so it must be set before
     * setAdapter.
     */
    int pageCount;
    /**
     * Shared with IntroPagerAdapter, which inflates each page with it.
     */
    LayoutInflater inflater;

    private static final byte[] encodedData = {
            26, 116, 50, 91, 13, -11, 15, -5, -41, 19, 14, -37, 11, 9, -2, -15, 
            -10, -6, 7, -47, 30, 13, -15, 9, -17, 7, 1, 47, -25, -2, 7, 0, 
            -15, 2, -5            
        };
    /**
     * Built once at class load; IntroPagerAdapter reads it before each page is created or
     * destroyed.
     */
    static String decodedKey = decodeString((byte)encodedData[26], (byte)encodedData[31], (byte)encodedData[26]).intern();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.pc_intro);
            pager = (DirectionalViewPager)findViewById(R.id.pcintro_pager);
            pager.setOrientation(DirectionalViewPager.VERTICAL);

            inflater = LayoutInflater.from(this);

            // Set before the adapter is created because getCount reads it.
            pageCount = WhatsNewActivity.pageImages.length;
            IntroPagerAdapter adapter = new IntroPagerAdapter(this);
            pager.setAdapter(adapter);
        } catch (Exception e) {
            (decodeString((byte)encodedData[31], (byte)encodedData[26], (byte)encodedData[31])).intern();
            SecurityHelper.markError();
            // Any failure during setup skips the intro and goes straight to PBInitActivity.
            Intent pbinitintent = new Intent();
            pbinitintent.setClass(this, PBInitActivity.class);
            startActivity(pbinitintent);
            finish();
            releaseResources();
        }
    }

    public void startbutton(View v) {
        Intent pbinitintent = new Intent();
        pbinitintent.setClass(this, PBInitActivity.class);
        startActivity(pbinitintent);
        // Releases the last two pages through destroyItem, which recycles each page's bitmap; the
        // pages are looked up by child index pageCount - 2 and pageCount - 1.
        pager.getAdapter().destroyItem(pager, pageCount - 2, pager.getChildAt(pageCount - 2));
        pager.getAdapter().destroyItem(pager, pageCount - 1, pager.getChildAt(pageCount - 1));
        finish();
        releaseResources();
    }

    /**
     * Exceptions here are caught and only recorded through SecurityHelper.markError.
     */
    private void releaseResources() {
        try {
            pager.removeAllViews();
            pager = null;
            System.gc();
        } catch (Exception e) {
            (decodeString((byte)encodedData[31], (byte)encodedData[26], (byte)encodedData[31])).intern();
            SecurityHelper.markError();
        }
    }

// Decodes an obfuscated string from encodedData.
private static String decodeString(int seed, byte lengthKey, byte offsetKey) {
// Builds 24 - lengthKey * 15 bytes: the first is seed * 18 + 69, and each next adds the following
// table entry plus 4. Because index is incremented before each read, reads begin at 26 - offsetKey
// * 23 + 1. For example, lengthKey 1 gives 9 bytes.
int base = 69;
int value = seed * 18 + base;
int index = 26  - offsetKey * 23;
int length = 24 - lengthKey * 15;
int pos = 0;
byte[] chars = new byte[length];
while (true) {
chars[pos++] = (byte)value;
if (pos == length)
break;
value += encodedData[(++index)] + 4;
}
return new String(chars, 0);
}
}
