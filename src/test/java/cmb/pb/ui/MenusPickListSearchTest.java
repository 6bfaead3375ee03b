package cmb.pb.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cmb.AppState;
import cmb.CityItem;
import cmb.CityListAdapter;
import cmb.ExtraKeys;
import cmb.PinyinComparator;
import cmb.PinyinHelper;
import cmb.XmlUtils;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.ui.cmbwidget.SideBar;
import cmb.pb.util.CrashApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The pick-list SortListActivity with SideBar, its pinyin rules, and the function search. */
public class MenusPickListSearchTest extends AppTestCase {

	private static CityItem item(String name, String letters) {
		CityItem item = new CityItem();
		item.setName(name);
		item.setSortLetters(letters);
		return item;
	}

	@Test
	public void pickListShowsItsTitleAndHintAndItsSideBarTellsTheTouchedLetter() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListActivity.class)
				.putExtra(ExtraKeys.titleKey, "City").putExtra(ExtraKeys.hintKey, "Filter")
				.putExtra(ExtraKeys.optionsKey, "<options><group><option/></group></options>");
		SortListActivity screen = (SortListActivity) launch(intent);
		assertEquals("City", text(screen, R.id.gTvMenuTitle));
		assertEquals("Filter", ((EditText) screen.findViewById(R.id.filter_edit)).getHint().toString());
		ListView list = (ListView) screen.findViewById(R.id.lvCity);
		assertNotNull(list.getAdapter());

		// the options are read under hidden attribute names, so the list stays empty; the filter and a choice
		// are driven from the screen's own sections and value table
		java.util.Map<String, String> values = new java.util.HashMap<String, String>();
		values.put("北京", "010");
		ReflectionHelpers.setField(screen, "nameToValue", values);
		List<List<CityItem>> sections = new ArrayList<List<CityItem>>();
		sections.add(Arrays.asList(item("北京", "B"), item("保定", "B")));
		sections.add(Arrays.asList(item("广州", "G")));
		ReflectionHelpers.setField(screen, "sections", sections);
		ReflectionHelpers.setField(screen, "excludedGroups", new ArrayList<String>());
		((EditText) screen.findViewById(R.id.filter_edit)).setText("bj");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京", ((CityItem) list.getAdapter().getItem(0)).getName());
		((EditText) screen.findViewById(R.id.filter_edit)).setText("");
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertNotNull(shadowOf(screen).getResultIntent().getExtras());
		assertEquals(true, screen.isFinishing());

		SideBar bar = new SideBar(screen);
		bar.layout(0, 0, 30, 260);
		final List<String> touched = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				touched.add(s);
			}
		});
		TextView overlay = (TextView) screen.findViewById(R.id.dialog);
		bar.setTextView(overlay);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15, 25, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 27, 0));
		assertEquals(Arrays.asList(SideBar.letters[2]), touched);
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(bar, "selectedIndex"));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 15, 27, 0));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void pickListShowsAndFiltersSectionsBesideAnEmptyOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListActivity.class)
				.putExtra(ExtraKeys.optionsKey, "<options><group/></options>");
		SortListActivity screen = (SortListActivity) launch(intent);
		// a group without options gives an empty section; its name is read under a hidden attribute name, so
		// the sections are given here
		List<List<CityItem>> sections = new ArrayList<List<CityItem>>();
		sections.add(new ArrayList<CityItem>());
		sections.add(Arrays.asList(item("广州", "G")));
		ReflectionHelpers.setField(screen, "sections", sections);
		ReflectionHelpers.setField(screen, "excludedGroups", new ArrayList<String>());
		ReflectionHelpers.callInstanceMethod(screen, "setupListView");
		ListView list = (ListView) screen.findViewById(R.id.lvCity);
		assertEquals(1, list.getAdapter().getCount());
		((EditText) screen.findViewById(R.id.filter_edit)).setText("gz");
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void pinyinSortsNamesUnderTheirLettersAndFindsEachLettersFirstRow() {
		PinyinHelper pinyin = new PinyinHelper();
		assertEquals("beijing", pinyin.getPinyin("北京"));
		assertEquals("bj", pinyin.getInitials("北京"));
		assertEquals("a1", pinyin.getPinyin("A1"));

		List<CityItem> items = new ArrayList<CityItem>(Arrays.asList(item("上海", "S"), item("广州", "G"),
				item("北京", "B"), item("保定", "B")));
		Collections.sort(items, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (CityItem i : items) {
			names.add(i.getName());
		}
		assertEquals(Arrays.asList("保定", "北京", "广州", "上海"), names);

		CityListAdapter adapter = new CityListAdapter(RuntimeEnvironment.getApplication(), items);
		assertEquals(2, adapter.getPositionForLetter('G'));
		assertEquals(-1, adapter.getPositionForLetter('Z'));
		adapter.updateList(items.subList(2, 4));
		assertEquals(0, adapter.getPositionForLetter('G'));
		View first = adapter.getView(0, null, null);
		View second = adapter.getView(1, null, null);
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) first).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) second).getChildAt(0).getVisibility());
	}

	@Test
	public void functionSearchSearchesTheMenuAndTellsWhenNothingMatches() throws Exception {
		CrashApplication.getInstance().setConfigElement(XmlUtils.parse("<menu><item/></menu>"));
		AppState.getInstance().setLoginType(cmb.AppConfig.tabTags[0]);
		FuncSearchActivity screen = (FuncSearchActivity) launch(FuncSearchActivity.class);
		((EditText) screen.findViewById(R.id.etKeyword)).setText("pay");
		((Button) screen.findViewById(R.id.BtnSearch)).performClick();
		assertNotNull(shownDialog());
	}

	@Test
	public void voiceSearchPutsTheChosenPhraseInTheKeywordAndSearches() throws Exception {
		CrashApplication.getInstance().setConfigElement(XmlUtils.parse("<menu><item/></menu>"));
		AppState.getInstance().setLoginType(cmb.AppConfig.tabTags[0]);
		android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "voice";
		recognizer.activityInfo.name = "voice.Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(""), recognizer);
		FuncSearchActivity screen = (FuncSearchActivity) launch(FuncSearchActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.llistview);
		list.performItemClick(null, 0, 0);
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;

		shadowOf(screen).receiveResult(ask, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("", new ArrayList<String>(Arrays.asList("transfer"))));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("transfer", ((EditText) screen.findViewById(R.id.etKeyword)).getText().toString());
		assertNotNull(shownDialog());
	}

	@Test
	public void functionSearchPathsFollowTheUserType() throws Exception {
		CrashApplication.getInstance().setConfigElement(XmlUtils.parse("<menu/>"));
		FuncSearchActivity screen = (FuncSearchActivity) launch(FuncSearchActivity.class);
		int[] expected = { 5, 4, 4, 5 };
		for (int type = 0; type < 4; type++) {
			AppState.getInstance().setLoginType(cmb.AppConfig.tabTags[type]);
			List<String> paths = ReflectionHelpers.callInstanceMethod(screen, "getSearchPaths");
			assertEquals(cmb.AppConfig.tabTags[type], expected[type], paths.size());
		}
		AppState.getInstance().firstModuleEnabled = true;
		AppState.getInstance().secondModuleEnabled = true;
		AppState.getInstance().setLoginType(cmb.AppConfig.tabTags[2]);
		List<String> paths = ReflectionHelpers.callInstanceMethod(screen, "getSearchPaths");
		assertEquals(5, paths.size());
	}
}
