package cmb.pb.ui.cmbwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen with two side menus under its content. Its children, in order: the left menu, the right
 * menu, the content (the last child). A menu is made ready with init*Menu (it shows under the
 * content, the other menu is hidden) and comes out with open*Menu, which slides the content aside
 * by the menu's width; close*Menu slides it back. A tap on the content while a menu is out closes it.
 */
public class CmbSlidingLayout extends FrameLayout {

	private static final int NONE = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private static final long SLIDE_MILLIS = 250L;

	private int shown = NONE;

	public CmbSlidingLayout(Context context) {
		super(context);
	}

	public CmbSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CmbSlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private View leftMenu() {
		return getChildCount() >= 3 ? getChildAt(0) : null;
	}

	private View rightMenu() {
		return getChildCount() >= 3 ? getChildAt(1) : null;
	}

	private View content() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hide(leftMenu());
		hide(rightMenu());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		View right = rightMenu();
		if (right != null) {
			int w = right.getMeasuredWidth();
			right.layout(width - w, right.getTop(), width, right.getBottom());
		}
		View left = leftMenu();
		if (left != null) {
			int w = left.getMeasuredWidth();
			left.layout(0, left.getTop(), w, left.getBottom());
		}
	}

	private static void hide(View v) {
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isLeftMenuShown() {
		return shown == LEFT;
	}

	public boolean isRightMenuShown() {
		return shown == RIGHT;
	}

	/** Makes the left menu ready to come out (the right one is hidden). */
	public void initLeftMenu() {
		if (shown == RIGHT) {
			return;
		}
		hide(rightMenu());
		if (leftMenu() != null) {
			leftMenu().setVisibility(View.VISIBLE);
		}
	}

	/** Makes the right menu ready to come out (the left one is hidden). */
	public void initRightMenu() {
		if (shown == LEFT) {
			return;
		}
		hide(leftMenu());
		if (rightMenu() != null) {
			rightMenu().setVisibility(View.VISIBLE);
		}
	}

	public void openLeftMenu() {
		View menu = leftMenu();
		if (menu == null || shown == RIGHT) {
			return;
		}
		initLeftMenu();
		shown = LEFT;
		slideContent(widthOf(menu), null);
	}

	public void openRightMenu() {
		View menu = rightMenu();
		if (menu == null || shown == LEFT) {
			return;
		}
		initRightMenu();
		shown = RIGHT;
		slideContent(-widthOf(menu), null);
	}

	/** The menu's width, measured now where it was gone until this opening. */
	private final int widthOf(View menu) {
		measureChild(menu, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return menu.getMeasuredWidth();
	}

	public void closeLeftMenu() {
		if (shown == LEFT) {
			close(leftMenu());
		}
	}

	public void closeRightMenu() {
		if (shown == RIGHT) {
			close(rightMenu());
		}
	}

	private final void close(final View menu) {
		shown = NONE;
		slideContent(0, new Runnable() {
			@Override
			public void run() {
				if (shown == NONE) {
					hide(menu);
				}
			}
		});
	}

	private final void slideContent(float x, Runnable end) {
		View content = content();
		if (content == null) {
			if (end != null) {
				end.run();
			}
			return;
		}
		content.animate().cancel();
		if (end != null) {
			content.animate().translationX(x).setDuration(SLIDE_MILLIS).withEndAction(end);
		} else {
			content.animate().translationX(x).setDuration(SLIDE_MILLIS);
		}
	}

	/** A touch on the content while a menu is out closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (shown != NONE && ev.getActionMasked() == MotionEvent.ACTION_DOWN && onContent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (shown != NONE && onContent(ev)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (shown == LEFT) {
					closeLeftMenu();
				} else {
					closeRightMenu();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private final boolean onContent(MotionEvent ev) {
		View content = content();
		if (content == null) {
			return false;
		}
		float left = content.getLeft() + content.getTranslationX();
		return ev.getX() >= left && ev.getX() < left + content.getWidth();
	}
}
