/*
 * Draws a vertical letter index, spacing the entries of letters evenly down the view and reporting
 * the letter under the finger. Touches map the y position to an index, which is highlighted, shown
 * in an optional TextView and sent to the listener only when it changes. Lifting the finger clears
 * the highlight, the pressed background and the TextView. Row height is fixed at the first draw.
 */
package cmb.pb.ui.cmbwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cmb.pb.R;
import cmb.StringDecoder;


public class SideBar extends View {
    private OnTouchingLetterChangedListener listener;
    /**
     * 26 entries; this count sets the row height in onDraw and the index mapping in
     * dispatchTouchEvent.
     */
    public static String[] letters = { "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "" };
    private TextView textView = null;
    /**
     * Row height recorded at the first draw; 0 means nothing has been drawn yet.
     */
    private int itemHeight = 0;
    /**
     * Index of the highlighted letter; -1 means none, as after the finger lifts.
     */
    private int selectedIndex = -1;

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int count = letters.length;
        // Integer division, for example 520 px / 26 letters = 20 px per row.
        int heightInterval = height / count;

        Paint paint = new Paint();
        if (itemHeight == 0) {
            itemHeight = heightInterval;
        } else if (itemHeight != heightInterval) {
            // Keep the first item height and draw only the letters that fit
            heightInterval = itemHeight;
            // Example: first rows were 20 px; at a later height of 400 px the new interval is 15,
            // so 400 / 20 = 20 letters are drawn and the last 6 are left out.
            count = Math.min(letters.length, height / heightInterval);
        }
        // 14 sp converted with scaledDensity, so the letters follow the user's font scale.
        int fontSize = spToPx(this.getContext(), 14);
        for (int i = 0; i < count; i++) {
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(fontSize);

            if (i == selectedIndex) {
                paint.setColor(Color.parseColor(StringDecoder
                        .toString("")));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // Baseline at the bottom of row i, so row 0 is drawn with its baseline at one row
            // height.
            float yPos = heightInterval * i + heightInterval;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int temp = selectedIndex;
        // Maps y to an index in proportion to the full height: y = 130 on a 520 px view gives 130
        // / 520 * 26 = 6.5, truncated to 6. Values outside 0..25 are ignored below; a small
        // negative y truncates to 0.
        int index = (int) (event.getY() / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                // On lift: transparent background, no highlight, popup text hidden.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Any other action, such as down or move, shows the pressed background.
                setBackgroundResource(R.drawable.sidebar_background);
                // The listener fires only when the index changes, so moving within one row gives
                // one callback.
                if (temp != index) {
                    if (index >= 0 && index < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[index]);
                        }
                        if (textView != null) {
                            textView.setText(letters[index]);
                            textView.setVisibility(View.VISIBLE);
                        }

                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event so the view keeps getting the rest of the gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: at scaledDensity 2.0, 14 sp gives
     * 28.5, which truncates to 28.
     */
    public static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
