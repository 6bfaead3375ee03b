/*
 * Horizontal scrolling strip of tabs. It inflates its layout into itself and keeps the tab views
 * in tabContainer. On selection it unmarks the old tab, marks the new one, scrolls so the new tab
 * is centred against a width read from AppConfig, and notifies an optional listener. Each tab's
 * click handler calls setSelectedItem with its child index, and the selection steps are
 * interleaved with strings built from the byte table and SecurityHelper marker calls.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabStrip extends LinearLayout {

    private static final byte[] encodedData = {
            85, 42, -99, -127, -10, 25, -30, 2, 2, -14, 17, -1, -1, 2, 14, 7, -8, 3, 21, -74,
            -10, 85, -14, 17, -1, -1, 2, -74, 86, -17, 3, 5, -10, 0, 21, -9, 8, 1, -23, 15, 3, -23, 45, -13, 10, -21,
            21, -2, 20, -85, 75, 12, -81, 80, 9, -7, 2, -62, -10, 75, 7, -8, 3, 21, -86, 31, 2, 44, -9, -13, 20, 9, -5,
            0, 19, -17, 3, 12, -5, -15, 15, 3, -10, 21, -2, 20
    };

    private HorizontalScrollView scrollView;

    /**
     * Read once when the class loads; a value that is not a number makes parseInt throw, and the
     * class then fails to initialise.
     */
    private static final int tabWidth = Integer.parseInt(AppConfig.getInstance().screenWidth.value);

    /**
     * Holds the tab views; setSelectedItem treats positions as indices into its children.
     */
    public LinearLayout tabContainer;
    private Context c=null;

    /**
     * Last selected tab, or null before any selection; it is unselected at the start of each new
     * selection.
     */
    private TabItemView selectedTab=null;
    private int maxScroll =0;
    /**
     * Optional; it stays null until setItemSelectedListener is called.
     */
    private ItemSelectedListener selectionListener ;

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int buttom) {
        super.onLayout(changed, left, top, right, buttom);
    }

    public TabStrip(Context context) {
        super(context);
        c=context;
        initViews();
    }

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
         c=context;
        initViews();
    }

    public TabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
         c=context;
        initViews();
    }

    /**
     * Called from every constructor so the child views exist before any other method runs.
     * Inflating with this as root attaches the layout to the strip.
     */
    private void initViews() {
        LayoutInflater.from(c).inflate (R.layout.tab_strip,this);
        scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
        tabContainer = (LinearLayout)findViewById(R.id.tabContainer);
    }

    public void setItemSelectedListener(ItemSelectedListener l) {
        selectionListener = l;
    }

    public void setSelectedItem(int position) {
        // The old tab is unselected even if position turns out invalid; in that case no tab looks
        // selected, while selectedTab still refers to the old one.
        if(selectedTab!=null) {
            selectedTab.setViewUnselected();
        }

        // getChildAt returns null for a position outside the container, which ends the method
        // without scrolling or notifying.
        TabItemView newSelectedItem = (TabItemView) tabContainer.getChildAt(position);
        if(newSelectedItem==null) {
            decodeString((byte)encodedData[33], (byte)((byte)encodedData[33] | (byte)48), (byte)encodedData[44]);
            decodeString(29, (byte)(encodedData[15] - 1), (byte)encodedData[33]);
            SecurityHelper.markEvent();
            return;
        }
        newSelectedItem.setViewSelected();
        selectedTab = newSelectedItem;

        decodeString((byte)encodedData[33], (byte)((byte)encodedData[33] | (byte)48), (byte)encodedData[44]);
        decodeString(52, (byte)encodedData[44], (byte)(-encodedData[43]));
        SecurityHelper.markStep();

        // Fetch on screen rectangle
        int[] locInWindow=new int[2];
        // x in window coordinates drives the centring below; y is passed on to smoothScrollTo.
        newSelectedItem.getLocationInWindow(locInWindow);

         decodeString((byte)encodedData[33], (byte)((byte)encodedData[33] | (byte)48), (byte)encodedData[44]);
         decodeString(36, (byte)encodedData[15] , (byte)(encodedData[18] + 1));
         decodeString(60, (byte)83, (short)27);
         SecurityHelper.markStep();
       int y = locInWindow[1];

        // Scroll so that the selected tab ends up centred
        final int DISTANCE_UNITL_TAB = scrollView.getScrollX()+locInWindow[0]-(tabWidth/2)+newSelectedItem.getWidth()/2;

        decodeString((byte)encodedData[33], (byte)((byte)encodedData[33] | (byte)48), (byte)encodedData[44]);
        decodeString(58, (byte)encodedData[33], (byte)(-encodedData[38]));
        SecurityHelper.markStep();
        // For example, a container right edge of 1500 with tabWidth 720 gives 780.
        maxScroll = tabContainer.getRight()-tabWidth;

         decodeString((byte)encodedData[33], (byte)((byte)encodedData[33] | (byte)48), (byte)encodedData[44]);
         decodeString(63, (byte)6 ,(byte)(encodedData[5] + 1)	);
         SecurityHelper.markStep();

        scrollView.smoothScrollTo(DISTANCE_UNITL_TAB, y);

        // The listener is told only after a valid tab has been marked and scrolling has started;
        // with no listener set, selection still happens.
        if(selectionListener != null) {
            selectionListener.onItemSelected(position);
        }
    }

    /**
     * A single tab: a name label plus a content area that is visible only while the tab is
     * selected.
     */
    public static final class TabItemView extends LinearLayout {

        private TextView nameView;
        private LinearLayout contentView;

        /**
         * Set true by setViewSelected and false by setViewUnselected.
         */
        private boolean selected=false;
        private Context c=null;

        private static final byte[] encodedData = {
                61, -9, -52, 70, 10, -1, -11, -1, -11, -1, 12, -5, -7, -5, -7, -5
        };

        public TabItemView(Context context) {
            super(context);
            c=context;
            initViews();
        }

        public TabItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            c=context;
            initViews();
        }

        public TabItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            c=context;
            initViews();
        }
        @Override
        protected final void onLayout(boolean changed,
                                int left,
                                int top,
                                int right,
                                int buttom) {

             super.onLayout(changed, left, top, right, buttom);

        }


        private void initViews() {
            LayoutInflater.from(c).inflate (R.layout.tab_strip_item,this);
            nameView = (TextView)findViewById(R.id.nameLabel);
            contentView = (LinearLayout)findViewById(R.id.container);
            // Every new tab starts with the unselected look, so only setSelectedItem highlights
            // one.
            setViewUnselected();
        }

        public final void setViewSelected() {
            selected=true;
            contentView.setVisibility(View.VISIBLE);
            // The colour string is built from the table and parsed by Color.parseColor, which
            // throws IllegalArgumentException for a string it cannot parse.
            nameView.setTextColor(Color.parseColor((decodeString((byte)(encodedData[5] + 1), (byte)(encodedData[5] + 1), (byte)(encodedData[5] + 1))).intern()));
            nameView.getPaint().setFakeBoldText(true);
            // postInvalidate only schedules the redraw, so it can also be called off the UI
            // thread.
            nameView.postInvalidate();
        }

        public final void setViewUnselected() {
            selected=false;
            contentView.setVisibility(View.GONE);
            nameView.setTextColor(Color.parseColor((decodeString((byte)(encodedData[5] + 1), (byte)(-encodedData[5]), (byte)(-encodedData[5] - 1 ))).intern()));
            nameView.getPaint().setFakeBoldText(false);
            nameView.postInvalidate();
        }

        public final void setName(String value) {
            nameView.setText(value);
        }

        // Decodes an obfuscated string from encodedData.
        private static String decodeString(int seed, byte offsetKey, byte lengthKey) {
// Builds 7 + lengthKey * 3 bytes: the first is 35 + seed * 3, and each next adds the table entry
// at offsetKey * 6 + 4 onward plus 6. For example, lengthKey 0 gives seven bytes from six reads.
int base = 4;
int index = offsetKey * 6 + base;
int length = 7 + lengthKey * 3;
int value = 35 + seed * 3;
int pos = 0;
byte[] chars = new byte[length];
while (true) {
chars[pos++] = (byte)value;
if (pos == length)
break;
value += encodedData[(index++)] + 6;
}
return new String(chars, 0);
}

    }

    /**
     * Receives the child index passed to setSelectedItem, and only for positions that have a
     * child.
     */
    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }

    // Decodes an obfuscated string from encodedData.
    private static String decodeString(int offsetKey, byte seed, short lengthKey) {
        // Builds 30 - lengthKey bytes: the first is 115 - seed, and each next adds the table entry
        // at 67 - offsetKey onward minus 2. The loop makes one fewer read than it writes bytes, so
        // lengthKey 27 gives 3 bytes from 2 reads. The result is interned.
        int index = 67-offsetKey;
        byte[] data = encodedData;
        int value=115-seed;
        int length=30-lengthKey;
        int pos=0;
        byte[] chars=new byte[length];
        int last=length-1;
        while (true) {
            chars[pos] = (byte)value;
            if (pos == last)
                break;
            pos++;
            value=data[index]+value-2;
            index++;
        }
        return new String(chars, 0).intern();

    }
}
