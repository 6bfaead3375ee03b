package cmb.pb.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import org.dom4j.Element;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import cmb.FavoriteManager;
import cmb.PayHelper;
import cmb.PrefStore;
import cmb.XmlUtils;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.ui.cmbwidget.FavoriteTopBar;
import cmb.pb.ui.cmbwidget.PullDownRefreshLayout;
import cmb.pb.util.CrashApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites (NewFavorite*, the older pair, ICMenuMgrActivity) and the favourites store. */
public class MenusFavoritesTest extends AppTestCase {

	private static Element menu() throws Exception {
		Element root = XmlUtils.parse("<menu><group><item/><item/><item/></group></menu>");
		CrashApplication.getInstance().setConfigElement(root);
		return root;
	}

	private static FavoriteManager.FavoriteEvent favorite(String key, boolean pinned) {
		FavoriteManager.FavoriteEvent e = new FavoriteManager.FavoriteEvent();
		e.setKey(key);
		e.setPinned(pinned);
		return e;
	}

	private static List<String> keys(FavoriteManager manager) {
		List<String> keys = new ArrayList<String>();
		for (FavoriteManager.FavoriteEvent e : manager.getItems()) {
			keys.add(e.getKey());
		}
		return keys;
	}

	@Test
	public void newFavoritesShowPagedGridWhoseEmptyCellOpensTheManager() throws Exception {
		menu();
		NewFavoriteActivity screen = (NewFavoriteActivity) launch(NewFavoriteActivity.class);
		// its start stops at the status bar height (a hidden resource name meets getIdentifier); the rest of
		// onCreate is driven from there
		FavoriteViewPager pager = (FavoriteViewPager) screen.findViewById(R.id.vPager);
		FavoriteManager.getInstance().setColumnCount(NewFavoriteActivity.GRID_COLUMNS);
		pager.bindManager(FavoriteManager.getInstance());
		assertTrue(FavoriteManager.getInstance().checkReady(true));
		pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 720, 900);
		assertEquals(1, pager.getAdapter().getCount());
		FavoritePageGridView page = (FavoritePageGridView) pager.getChildAt(0);
		assertEquals(1, page.getAdapter().getCount());

		page.performItemClick(page.getChildAt(0), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewFavoriteMgrActivity.class.getName(), next.getComponent().getClassName());

		// pulling the coloured top bar down switches its colour
		FavoriteTopBar topBar = (FavoriteTopBar) screen.findViewById(R.id.view_favorite_topbar);
		PullDownRefreshLayout pull = (PullDownRefreshLayout) screen.findViewById(R.id.vPullDownRefreshLayout);
		pull.setPullTarget(topBar);
		int before = ReflectionHelpers.<Integer>getField(topBar, "currentIndex");
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		assertEquals((before + 1) % 3, (int) ReflectionHelpers.<Integer>getField(topBar, "currentIndex"));
	}

	@Test
	public void gridlinesShowOverOpaqueCells() {
		GridlineView grid = new GridlineView(RuntimeEnvironment.getApplication());
		grid.setNumColumns(GridlineView.columnCount);
		grid.setAdapter(new ArrayAdapter<String>(grid.getContext(), android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = super.getView(position, convertView, parent);
				cell.setBackgroundColor(Color.WHITE);
				return cell;
			}
		});
		grid.setGridlinesEnabled(true);
		grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 300, 300);
		Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(shot));
		View first = grid.getChildAt(0);
		assertEquals(0xFFE5E5E5, shot.getPixel(first.getRight() - 1, first.getHeight() / 2));
	}

	@Test
	public void favoritesStoreAddsRemovesMovesWithinItsLimitAndKeepsPinnedOnes() throws Exception {
		menu();
		FavoriteManager manager = FavoriteManager.getInstance();
		assertTrue(manager.load(true));
		assertTrue(manager.add(favorite("a", true), true, -1));
		assertTrue(manager.add(favorite("b", false), true, -1));
		assertTrue(manager.add(favorite("c", false), true, 0));
		assertFalse(manager.add(favorite("b", false), true, -1));
		assertTrue(manager.move(0, 2, true));
		assertFalse(manager.move(0, 3, true));
		assertTrue(manager.remove("b"));
		assertFalse(manager.remove("b"));
		assertEquals(java.util.Arrays.asList("a", "c"), keys(manager));
		assertTrue(manager.isPinned("a"));
		assertEquals(java.util.Arrays.asList("a"), cmb.FavoritePresets.getFixedCodes());
		while (manager.size() < NewFavoriteActivity.MAX_FAVORITES) {
			assertTrue(manager.add(favorite("k" + manager.size(), false), true, -1));
		}
		assertFalse(manager.add(favorite("over", false), true, -1));
		manager.save();

		// a restart reads the same favourites in the same order
		ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
		FavoriteManager restarted = FavoriteManager.getInstance();
		assertTrue(restarted.load(false));
		assertEquals(keys(manager), keys(restarted));
		assertTrue(restarted.isPinned("a"));
	}

	@Test
	public void olderFavoritesGridEditsOnLongPressAndOpensItsListManager() throws Exception {
		menu();
		FavoriteActivity screen = (FavoriteActivity) launch(FavoriteActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.gGridView);
		assertEquals(1, grid.getAdapter().getCount());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.view_titlebar_func).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.view_titlebar_logo).getVisibility());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(FavoriteMgrActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		launch(FavoriteMgrActivity.class);
		FavoriteMgrActivity.saveFavoriteString("a|b");
		assertEquals("a|b", FavoriteMgrActivity.loadFavoriteString());
	}

	@Test
	public void favoritesManagersListMenuNodesWithoutTypeOrId() throws Exception {
		Element root = menu();
		FavoriteMgrActivity screen = (FavoriteMgrActivity) launch(FavoriteMgrActivity.class);
		ReflectionHelpers.callInstanceMethod(screen, "showList", ClassParameter.from(Element.class, root.element("group")));
		assertEquals(3, ((ListView) screen.findViewById(R.id.llistview)).getAdapter().getCount());

		// the newer manager leaves out the nodes without a key, here all of them
		NewFavoriteMgrActivity manager = (NewFavoriteMgrActivity) launch(NewFavoriteMgrActivity.class);
		ReflectionHelpers.callInstanceMethod(manager, "showList", ClassParameter.from(Element.class, root.element("group")));
		assertEquals(0, ((ListView) manager.findViewById(R.id.llistview)).getAdapter().getCount());
	}

	@Test
	public void menuPickerRefusesMoreThanItsMaximumAndStoresTheChoice() throws Exception {
		Element root = menu();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ICMenuMgrActivity.class).putExtra("", 2);
		ICMenuMgrActivity screen = (ICMenuMgrActivity) launch(intent);
		List<Element> items = root.element("group").elements();
		for (Element item : items) {
			ReflectionHelpers.callInstanceMethod(screen, "toggleSelection", ClassParameter.from(Element.class, item));
		}
		List<String> selected = ReflectionHelpers.getField(screen, "selectedKeys");
		assertEquals(2, selected.size());
		assertNotNull(ShadowToast.getTextOfLatestToast());

		ReflectionHelpers.callInstanceMethod(screen, "saveSelection");
		assertNotNull(PrefStore.getInstance().getString(PayHelper.FAVORITE_MENU_KEY));
		assertEquals(PrefStore.getInstance().getString(PayHelper.FAVORITE_MENU_KEY), ICMenuMgrActivity.loadStoredKeys());
	}

	@Test
	public void menuPickerListShowsMenuNodesWithoutKind() throws Exception {
		Element root = menu();
		ICMenuMgrActivity screen = (ICMenuMgrActivity) launch(ICMenuMgrActivity.class);
		ReflectionHelpers.callInstanceMethod(screen, "showMenuList", ClassParameter.from(Element.class, root.element("group")));
		assertEquals(3, ((ListView) screen.findViewById(R.id.llistview)).getAdapter().getCount());
	}

	@Test
	public void topBarShowsAFavoriteWhoseMenuNodeHasNoLogo() throws Exception {
		menu();
		NewFavoriteActivity screen = (NewFavoriteActivity) launch(NewFavoriteActivity.class);
		FavoriteTopBar topBar = (FavoriteTopBar) screen.findViewById(R.id.view_favorite_topbar);
		// the store finds a favourite's menu node by a hidden key attribute, so the found node is given here
		FavoriteManager manager = FavoriteManager.getInstance();
		ReflectionHelpers.setField(manager, "rootElement", XmlUtils.parse("<favorites><item/></favorites>"));
		manager.getFavoriteNames().add("a");
		int shown = topBar.getChildCount();
		topBar.addItems(java.util.Arrays.asList(favorite("a", false)));
		assertEquals(shown + 1, topBar.getChildCount());
	}
}
