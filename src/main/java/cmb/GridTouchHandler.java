package cmb;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Follows one touch on a favourites grid page and tells whether it stayed a press on one cell
 * (a tap, or a long press when held) or became a swipe.
 */
public class GridTouchHandler {

	private static final float SLOP_PX = 16.0F;

	private float downX = 0;
	private float downY = 0;
	private long downTime = 0;
	private boolean pressing = false;
	private boolean moved = false;

	public GridTouchHandler() {
	}

	public boolean onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downTime = ev.getEventTime();
		pressing = true;
		moved = false;
		return true;
	}

	public void onMove(MotionEvent ev) {
		if (pressing && (Math.abs(ev.getX() - downX) > SLOP_PX || Math.abs(ev.getY() - downY) > SLOP_PX)) {
			moved = true;
		}
	}

	public void onCancel() {
		pressing = false;
		moved = true;
	}

	public void onUp(MotionEvent ev) {
		onMove(ev);
		pressing = false;
	}

	/** Whether the touch stayed on its cell. */
	public boolean isPress() {
		return !moved;
	}

	/** Whether the touch stayed on its cell past the long-press time. */
	public boolean isLongPress(long now) {
		return !moved && now - downTime >= ViewConfiguration.getLongPressTimeout();
	}
}
