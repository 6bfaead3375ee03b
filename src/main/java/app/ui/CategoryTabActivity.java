/*
 * Builds a tabbed category screen from a dom4j config. Each top-level element becomes one tab in a
 * TabStrip and one scrollable page in a ViewPager, and each page holds a two-column ColumnGridView
 * per child group. A tab and its page share the same index, and pageViews is the shared list that
 * TabPagerAdapter reads, so it must be filled before the adapter is set. Tab clicks move the pager
 * through onItemSelected, and page swipes move the tab highlight through TabPageListener. Grid
 * taps open the value text of the tapped element through Navigator.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import cmb.pb.ui.BaseActivity;
import cmb.pb.ui.R;

public class CategoryTabActivity extends BaseActivity implements TabStrip.ItemSelectedListener {
	private ViewPager pager;
	/**
	 * Pages in tab order, so index n is the page for tab n. It is package-private so that
	 * TabPagerAdapter can read it.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	
	private TabStrip tabBar;

	private Element config;
	private LayoutInflater inflater;
	private SearchHeaderView searchBar;
	/**
	 * Reassigned for each group in onCreate, so after setup it refers to the last grid built.
	 */
	private ColumnGridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStatusBarStyle(0, false, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorypage_activity);
		inflater = getLayoutInflater();

		// If loading fails, config stays null and the tab and page loop is skipped. The adapter is
		// then still set, but over zero pages.
		try {
			config = ConfigLoader.load(decryptString((byte) 35, (short) 20775, (byte) 14));
		} catch (Exception e) {
			decryptString((byte) 255, (short) 20743, (byte) 0);
			e.getMessage();
			Utils.check();
		}
		searchBar = (SearchHeaderView) findViewById(R.id.searchbar);
		// The header colour follows the theme: -14606047 is ARGB 0xFF212121 in night mode, and
		// -12961222 is 0xFF3A3A3A otherwise.
		if (ThemeMode.NIGHT == AppSettings.getInstance().themeMode) {
			searchBar.setColor(-14606047);
		} else {
			searchBar.setColor(-12961222);
		}
		searchBar.setHotWord(decryptString((byte) 41, (short) 0, (byte) 17));
		searchBar.findViewById(R.id.share_bt1).setVisibility(View.VISIBLE);
		searchBar.findViewById(R.id.setting_bt1).setVisibility(View.VISIBLE);
		searchBar.findViewById(R.id.back_bt).setVisibility(View.VISIBLE);
		tabBar = (TabStrip) findViewById(R.id.tab_holder);
		tabBar.setItemSelectedListener(this);

		pager = (ViewPager) findViewById(R.id.viewpager);

		if (config != null) {
			List<Element> nodes = config.elements();
			int size = nodes.size();
			for (int i = 0; i < size; i++) {
				Element node = nodes.get(i);
				String name = node.attributeValue(decryptString((byte) 31, (short) 20756, (byte) 16));

				TabStrip.TabItemView tab = new TabStrip.TabItemView(tabBar.getContext());
				tab.setViewUnselected();
				tab.setName(name);
				// The tab listener gets index i, the same index this page takes in pageViews, so
				// tab n selects page n.
				tab.setOnClickListener(new TabClickListener(tabBar, i, name));
				tabBar.tabContainer.addView(tab);

				// Each tab's page is a full-size ScrollView wrapping a vertical LinearLayout, so
				// all of its groups stack and scroll together.
				ScrollView sclService = new ScrollView(this);
				sclService.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				sclService.setBackgroundResource(R.color.white_front);
				sclService.setVerticalScrollBarEnabled(false);

				LinearLayout mainView = new LinearLayout(this);
				LinearLayout.LayoutParams mainLayoutparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mainView.setOrientation(LinearLayout.VERTICAL);
				mainView.setLayoutParams(mainLayoutparms);

				sclService.setHorizontalScrollBarEnabled(false);
				sclService.addView(mainView);

				// Each child of a tab element is a group: its title fills the header row, and its
				// own children become the grid cells.
				List<Element> child = node.elements();
				for (int j = 0; j < child.size(); j++) {
					Element el = child.get(j);
					View item = inflater.inflate(R.layout.group_item, null);

					String text = ElementText.titleOf(el);
					TextView tView = (TextView) item.findViewById(R.id.textview_grid_title);
					tView.setText(text);

					LinearLayout tLayout = (LinearLayout) item.findViewById(R.id.select_rl);
					// An empty title hides the header row, so the grid sits directly under the
					// previous group.
					if (TextUtils.isEmpty(text)) {
						tLayout.setVisibility(View.GONE);
					}
					grid = (ColumnGridView) item.findViewById(R.id.hotserv_gv);
					grid.setBackgroundColor(Color.WHITE);
					grid.setNumColumns(2);
					grid.setCloumnNum(2);
					grid.setShowGridline(true);
					grid.setShowLastRowLine(false);
					List<Element> list = child.get(j).elements();
					// The click listener and the adapter share the same element list, so grid
					// position n maps to the same element in both.
					grid.setOnItemClickListener(new GridItemClickListener(list));
					ElementGridAdapter adapter = new ElementGridAdapter(this, list, decryptString((byte) 19, (short) 20743, (byte) 8));
					grid.setAdapter(adapter);
					grid.layoutColumns();
					mainView.addView(item);
				}
				// Added only after all groups are in, which keeps pageViews in the same order as
				// the tabs.
				pageViews.add(sclService);
			}
		}
		// Set after the loop because TabPagerAdapter takes both its count and its pages from
		// pageViews.
		pager.setAdapter(new TabPagerAdapter(this));
		pager.setOnPageChangeListener(new TabPageListener((byte) 0));
		// Start on the first page and highlight the first tab to match.
		pager.setCurrentItem(0, true);
		tabBar.setSelectedItem(0);
	}

	@Override
	public final void onItemSelected(int position) {
		pager.setCurrentItem(position, true);
	}

	/**
	 * ViewPager that takes a gesture away from its children once the finger has moved further
	 * horizontally than vertically since ACTION_DOWN.
	 */
	static class GuardedViewPager extends ViewPager {
		private static final byte[] byteTable = new byte[] {
			10, 96, -85, 78, -34, 45, -9, 14, -8, 49, -7, 4, 12, -3, 10, 62, -27, 0, 9, 29, -3, 21, 8, 79, -79, 63,
			-27, 0, 9, 29, -3, 21, 8, 79, 10, -10, 62, -27, 0, 9, 29, -3, 21, 8, 79, -79, 63, -27, 0, 9, 29, -3, 21,
			8, 79, 10, -9
		};
		private float lastX;
		private float lastY;
		/**
		 * Sums of absolute movement on each axis since the last ACTION_DOWN; both are reset on
		 * every down event.
		 */
		private float totalDx;
		private float totalDy;

		public GuardedViewPager(Context context) {
			super(context);
		}

		public GuardedViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				totalDx = 0;
				totalDy = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				float y = event.getY();
				// Because absolute values are summed, back-and-forth motion still adds up. For
				// example, moves of (+5, +2) then (-3, +1) give totalDx 8 and totalDy 3, so the
				// pager intercepts.
				totalDx += Math.abs(x - lastX);
				totalDy += Math.abs(y - lastY);
				lastX = x;
				lastY = y;
				// Mostly horizontal movement: the pager takes over the gesture
				if (totalDx > totalDy) {
					decryptString((byte) 32, (short) 45, (short) 9).intern();
					decryptString((byte) 0, (short) 88, (short) 20).intern();
					decryptString((byte) 22, (short) 0, (short) 0).intern();
					Utils.check();
					// super still sees the move so that ViewPager's own drag tracking stays
					// current, but its answer is replaced by true.
					super.onInterceptTouchEvent(event);
					return true;
				}
				break;
			}
			
			decryptString((byte) 32, (short) 45, (short) 9).intern();
			decryptString((byte) 21, (short) 88, (short) 20).intern();
			decryptString((byte) 22, (short) 0, (short) 0).intern();
			Utils.check();
			
			// Down events, moves that lean vertical, and all other actions leave the decision to
			// ViewPager.
			return super.onInterceptTouchEvent(event);
		}

		// Decodes an obfuscated string from byteTable
		private static String decryptString(byte codeIdentify, short codeOffset, short codeFlags) {
			byte[] bytes = new byte[codeFlags + 2];
			int index = 0;
			int j = 36 - codeIdentify;
			int code = codeOffset + 32;
			while (true) {
				bytes[index] = (byte) code;
				if (index++ == bytes.length - 1) {
					return new String(bytes, 0);
				}
				code = code - byteTable[j] + 10;
				j += 1;
			}
		}
	}
	private static final short[] shortTable = new short[] {
		6, -46, 124, 2, -144, -155, -161, -140, -162, -166, -222, -86, -136, -176, -142, -235, -73, -158, -155,
		-150, -161, -154, -166, -154, -144, -155, -161, -140, -162, -166, -154, -154, -140, -174, -147, -152, -134,
		-144, -163, -162, -112, -155, -186, -131, -146, -148, 16101, -16100, 11715
	};
	// Decodes an obfuscated string from shortTable
	private static String decryptString(int codeIdentify, short codeOffset, byte codeFlags) {
		char[] chars = new char[21 - codeFlags];
		int index = 0;
		int j = codeIdentify + 4;
		int code = 20840 - codeOffset;
		while (true) {
			chars[index] = (char)(code);
			j += 1;
			if (index == chars.length - 1) {
				return new String(chars).intern();
			}
			index += 1;
			code = 155 + code + shortTable[j];
		}
	}

	/**
	 * Keeps the tab highlight on whichever page the pager settles on; scroll progress and scroll
	 * state are ignored.
	 */
	final class TabPageListener implements ViewPager.OnPageChangeListener {
		private CategoryTabActivity outer;

		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public final void onPageSelected(int position) {
			outer.tabBar.setSelectedItem(position);
		}

		public final void onPageScrollStateChanged(int state) {
		}

		private TabPageListener() {
			this.outer = CategoryTabActivity.this;
		}

		TabPageListener(byte paramByte) {
			this();
		}
	}

	/**
	 * Opens the element behind a tapped grid cell. The list is the one that cell's adapter shows,
	 * so position indexes it directly.
	 */
	final class GridItemClickListener implements  AdapterView.OnItemClickListener {
		private CategoryTabActivity outer;
		private List<Element> list;

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null list, or a null element at that position, ends the click with no action.
			if (list == null) {
				return;
			}
			Element element = list.get(position);
			if (element == null) {
				return;
			}
			String path = ElementText.valueOf(element);

			decryptString((byte) 0, 0, (short) 11).intern();
			Utils.check();
			// Navigation happens only when Utils.isEmpty(path) is false.
			if (Utils.isEmpty(path)) {
				return;
			}
			Navigator.open(decryptString((byte) 1, 1, (short) -1).intern(), path, null, true);
		}
		private static final byte[] byteTable = new byte[]{
			50, -89, 87, 29, 6, -15, 7, 30, -17, 3, -1, -11, -39, 27, 9, -7, -5, -41, 39, -19, 4, -46, 37, -7, -10, 4, -79, 79, -3, -6, -41,
			20, 5, 3, -48, 23
		};
		// Decodes an obfuscated string from byteTable
		private static String decryptString(byte codeIdentify, int codeOffset, short codeFlags) {
    		byte[] bytes = new byte[21 - (codeIdentify << 3)];
    		int index = 0;
    		int code = 111 - codeOffset * 44;
    		int j = codeFlags + 4;
    		while (true) {
    			bytes[index] = (byte) code;
    			if (index == bytes.length - 1) {
    				return new String(bytes, 0);
    			}
    			j += 1;
    			code += byteTable[j] + 4;
    			index += 1;
    		}
    	}

		GridItemClickListener(List<Element> list) {
			this.outer = CategoryTabActivity.this;
			this.list = list;
		}
	}
}
