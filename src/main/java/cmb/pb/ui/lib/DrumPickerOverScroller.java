/*
 * Adapts OverScroller to the FlingScroller interface; fling passes every argument straight
 * through, so the platform's fling physics apply.
 */
package cmb.pb.ui.lib;

import android.content.Context;
import android.widget.OverScroller;

import cmb.FlingScroller;

public class DrumPickerOverScroller extends OverScroller implements FlingScroller {
	public DrumPickerOverScroller(Context context) {
        super(context);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }
}
