package cmb.pb.ui;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cmb.FavoriteAdapter;
import cmb.FavoriteManager;
import cmb.GridTouchHandler;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The favourites home: the favourites of the FavoriteManager in pages of grids, with a row of dots
 * telling the page. A tap opens the favourite, the empty cell after the last one opens the manager
 * at that slot, a long press offers to remove the favourite (pinned ones stay).
 */
public class FavoriteViewPager extends ViewPager {

	/** How a page shows its cells: plain, or with every other cell shaded. */
	public enum ViewMode {
		NORMAL, ALTERNATE
	}

	private static final int DEFAULT_PAGE_SIZE = 9;
	private static final int DEFAULT_COLUMNS = 3;
	private static final int DOT_SIZE_DP = 7;

	private Activity activity = null;
	private LinearLayout dotLayout = null;
	private FavoriteManager manager = null;
	private GridTouchHandler touchHandler = new GridTouchHandler();
	private PopupWindow popup = null;
	private int pageWidth = 0;
	private final List<GridView> pages = new ArrayList<GridView>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataChanged();
		}
	};

	private final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView grid = createPage(position);
			container.addView(grid);
			pages.add(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			pages.remove(object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	public FavoriteViewPager(Context context) {
		super(context);
		init(context);
	}

	public FavoriteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private final void init(Context context) {
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				hidePopup();
				updateDots();
			}
		});
	}

	public void setDotLayout(LinearLayout dotLayout) {
		this.dotLayout = dotLayout;
		updateDots();
	}

	public void bindManager(FavoriteManager manager) {
		if (this.manager != null) {
			this.manager.unregisterObserver(observer);
		}
		this.manager = manager;
		if (manager != null) {
			manager.registerObserver(observer);
		}
		setAdapter(pagerAdapter);
		updateDots();
	}

	public void setTouchHandler(GridTouchHandler touchHandler) {
		this.touchHandler = touchHandler;
		for (int i = 0; i < pages.size(); i++) {
			((FavoritePageGridView) pages.get(i)).setTouchHandler(touchHandler);
		}
	}

	/** Sizes the pages: the grid width and the pager height, in pixels. */
	public void setPageSize(int width, int height) {
		this.pageWidth = width;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	public void notifyDataChanged() {
		hidePopup();
		pagerAdapter.notifyDataSetChanged();
		if (getCurrentItem() >= getPageCount()) {
			setCurrentItem(getPageCount() - 1, false);
		}
		updateDots();
	}

	public void reloadPages() {
		if (manager != null) {
			manager.load(true);
		}
		notifyDataChanged();
	}

	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}

	public void hidePopup() {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
	}

	public void resetFocus() {
		for (int i = 0; i < pages.size(); i++) {
			GridView grid = pages.get(i);
			grid.clearFocus();
			grid.setPressed(false);
			grid.invalidateViews();
		}
	}

	public boolean checkPageVisible() {
		return isShown() && getPageCount() > 0;
	}

	public void release() {
		hidePopup();
		if (manager != null) {
			manager.unregisterObserver(observer);
			manager = null;
		}
		setAdapter(null);
		pages.clear();
		dotLayout = null;
		activity = null;
	}

	private final int getPageSize() {
		int size = (manager != null) ? manager.getPageSize() : 0;
		return (size > 0) ? size : DEFAULT_PAGE_SIZE;
	}

	private final int getColumns() {
		int columns = (manager != null) ? manager.getColumnCount() : 0;
		return (columns > 0) ? columns : DEFAULT_COLUMNS;
	}

	private final int getFavoriteCount() {
		return (manager != null) ? manager.getFavoriteNames().size() : 0;
	}

	// the favourites and, while there is room, the empty cell that adds one
	private final int getCellCount() {
		int count = getFavoriteCount();
		return (count < NewFavoriteActivity.MAX_FAVORITES) ? count + 1 : count;
	}

	private final int getPageCount() {
		if (manager == null || activity == null) {
			return 0;
		}
		int pageSize = getPageSize();
		return (getCellCount() + pageSize - 1) / pageSize;
	}

	private final GridView createPage(int page) {
		final int first = page * getPageSize();
		int last = Math.min(first + getPageSize(), getCellCount());

		List<Element> elements = new ArrayList<Element>();
		Element root = manager.getRootElement();
		List children = (root != null) ? root.elements() : new ArrayList();
		for (int i = first; i < last; i++) {
			elements.add(i < children.size() ? (Element) children.get(i) : null);
		}

		FavoritePageGridView grid = new FavoritePageGridView(activity);
		int columns = getColumns();
		grid.setNumColumns(columns);
		grid.setGravity(Gravity.CENTER_HORIZONTAL);
		if (pageWidth > 0) {
			grid.setColumnWidth(pageWidth / columns);
			grid.setStretchMode(GridView.NO_STRETCH);
		}
		grid.setSelector(new ColorDrawable(0));
		grid.bindPages(new FavoriteManager.PageDataMode(elements), false, ViewMode.NORMAL);
		grid.setTouchHandler(touchHandler);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (touchHandler != null && !touchHandler.isPress()) {
					return;
				}
				if (isPopupShowing()) {
					hidePopup();
					return;
				}
				openCell(first + position);
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (touchHandler != null && !touchHandler.isLongPress(SystemClock.uptimeMillis())) {
					return false;
				}
				return showRemovePopup(view, first + position);
			}
		});
		return grid;
	}

	private final void openCell(int index) {
		if (!(activity instanceof NewFavoriteActivity)) {
			return;
		}
		NewFavoriteActivity favorites = (NewFavoriteActivity) activity;
		List<String> names = manager.getFavoriteNames();
		if (index >= names.size()) {
			favorites.openManager(index);
			return;
		}
		String key = names.get(index);
		List<FavoriteManager.FavoriteEvent> items = manager.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (key.equals(items.get(i).getKey())) {
				favorites.onFavoriteEvent(items.get(i));
				return;
			}
		}
	}

	private final boolean showRemovePopup(View cell, int index) {
		List<String> names = manager.getFavoriteNames();
		if (index >= names.size()) {
			return false;
		}
		final String key = names.get(index);
		if (manager.isPinned(key)) {
			return false;
		}
		hidePopup();
		ImageButton remove = new ImageButton(activity);
		remove.setImageResource(android.R.drawable.ic_menu_delete);
		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopup();
				if (manager != null && manager.remove(key)) {
					manager.notifyChanged();
				}
			}
		});
		popup = new PopupWindow(remove, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.showAsDropDown(cell, cell.getWidth() / 2, -cell.getHeight());
		return true;
	}

	private final void updateDots() {
		if (dotLayout == null) {
			return;
		}
		dotLayout.removeAllViews();
		int count = getPageCount();
		if (count <= 1) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (DOT_SIZE_DP * density + 0.5f);
		for (int i = 0; i < count; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
			View v = new View(getContext());
			v.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dotLayout.addView(v, lp);
		}
	}
}
