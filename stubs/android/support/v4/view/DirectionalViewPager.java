/*
 * Stand-in for android.support.v4.view.DirectionalViewPager, an old third-party ViewPager that pages
 * horizontally or vertically (not served). Built on the served support ViewPager: in VERTICAL
 * orientation each page is laid over the pager and moved along the y axis, and the touch events are
 * turned by 90 degrees, so that a vertical swipe turns the page.
 * The app calls it under short names: o(int) = setOrientation, f(PagerAdapter) = setAdapter.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DirectionalViewPager extends ViewPager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int orientation = HORIZONTAL;

	private static final ViewPager.PageTransformer VERTICAL_TRANSFORMER = new ViewPager.PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	};

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("Only HORIZONTAL and VERTICAL are valid orientations.");
		}
		this.orientation = orientation;
		setOverScrollMode(orientation == VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
		setPageTransformer(false, orientation == VERTICAL ? VERTICAL_TRANSFORMER : null);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationX(0f);
			child.setTranslationY(0f);
		}
		requestLayout();
	}

	/** setOrientation under the short name the app calls. */
	public void o(int orientation) {
		setOrientation(orientation);
	}

	/** setAdapter under the short name the app calls. */
	public void f(PagerAdapter adapter) {
		setAdapter(adapter);
	}

	/** The event with x and y swapped, scaled to the other axis. */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0) {
			return ev;
		}
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (orientation != VERTICAL) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (orientation != VERTICAL) {
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(swapXY(ev));
	}
}
