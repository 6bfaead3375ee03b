package cmb;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cmb.pb.ui.lib.DrumPickerOverScroller;

/**
 * Side-by-side drum columns of text items. A column scrolls by drag and fling and stops with one
 * item in the middle row, the selected one. Items that a column's ItemFilter filters are hidden;
 * item indexes (scrollToItem, OnDrumScrollListener) count the shown items only.
 */
public class DrumPicker extends LinearLayout {

	public interface OnDrumScrollListener {
		/** The column stopped at the item of that index. */
		void onItemSelected(int columnIndex, int itemIndex);
	}

	public interface ItemFilter {
		/** True hides the item at that position of the column. */
		boolean isFiltered(View item, int position);
	}

	/** Rows shown by a column; the middle one holds the selected item. */
	private static final int ROWS = 5;
	private static final int ROW_HEIGHT_DP = 30;

	private final List<Column> columns = new ArrayList<Column>();
	private OnDrumScrollListener onDrumScrollListener = null;

	public DrumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Adds a column of the items, widthDp wide, with its first item selected. */
	public void addColumn(String[] items, int widthDp) {
		Column column = new Column(getContext(), columns.size(), items);
		columns.add(column);
		addView(column, new LayoutParams((int) (widthDp * getDensity(getContext())), LayoutParams.MATCH_PARENT));
	}

	public void setOnDrumScrollListener(OnDrumScrollListener l) {
		onDrumScrollListener = l;
	}

	public void setItemFilter(int columnIndex, ItemFilter filter) {
		columns.get(columnIndex).setFilter(filter);
	}

	/** Turns the column to the item of that index (among the shown items). */
	public void scrollToItem(int columnIndex, int itemIndex) {
		columns.get(columnIndex).select(itemIndex);
	}

	private class Column extends LinearLayout implements Runnable {
		private final int index;
		private final int rowHeight;
		private final FlingScroller scroller;
		private VelocityTracker velocityTracker = null;
		private float lastY;
		private int selected = 0;
		private int shown;

		Column(Context context, int index, String[] items) {
			super(context);
			this.index = index;
			setOrientation(VERTICAL);
			rowHeight = (int) (ROW_HEIGHT_DP * getDensity(context));
			setPadding(0, rowHeight * (ROWS / 2), 0, rowHeight * (ROWS / 2));
			scroller = new DrumPickerOverScroller(context);
			for (String item : items) {
				TextView text = new TextView(context);
				text.setText(item);
				text.setGravity(Gravity.CENTER);
				addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
			}
			shown = items.length;
			mark();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * ROWS, MeasureSpec.EXACTLY));
		}

		void setFilter(ItemFilter filter) {
			shown = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View item = getChildAt(i);
				boolean hidden = filter != null && filter.isFiltered(item, i);
				item.setVisibility(hidden ? GONE : VISIBLE);
				shown += hidden ? 0 : 1;
			}
			if (selected > shown - 1) {
				select(shown - 1);
			} else {
				mark();
			}
		}

		void select(int itemIndex) {
			scroller.forceFinished(true);
			selected = Math.max(0, Math.min(itemIndex, shown - 1));
			scrollTo(0, selected * rowHeight);
			mark();
			if (onDrumScrollListener != null) {
				onDrumScrollListener.onItemSelected(index, selected);
			}
		}

		/** Shows the selected item dark, the others grey. */
		private void mark() {
			int n = 0;
			for (int i = 0; i < getChildCount(); i++) {
				TextView item = (TextView) getChildAt(i);
				if (item.getVisibility() != GONE) {
					item.setTextColor(n++ == selected ? Color.BLACK : Color.GRAY);
				}
			}
		}

		private int maxScroll() {
			return Math.max(0, (shown - 1) * rowHeight);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int y = getScrollY() + (int) (lastY - event.getY());
				scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ViewConfiguration config = ViewConfiguration.get(getContext());
				velocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > config.getScaledMinimumFlingVelocity()) {
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
					postOnAnimation(this);
				} else {
					settle();
				}
				break;
			}
			return true;
		}

		/** One frame of a fling; the column settles on an item when it ends. */
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
			} else {
				settle();
			}
		}

		private void settle() {
			select(Math.round(getScrollY() / (float) rowHeight));
		}
	}
}
