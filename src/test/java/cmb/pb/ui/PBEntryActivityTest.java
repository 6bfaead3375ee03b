package cmb.pb.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PBEntryActivityTest extends AppTestCase {

	static PBEntryActivity startEntry() throws Exception {
		runInit();
		PBEntryActivity entry = (PBEntryActivity) launch(PBEntryActivity.class);
		assertEquals(UpdateActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		return entry;
	}

	static Intent pressMenuKey(PBEntryActivity entry) {
		View window = entry.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		return shadowOf(entry).getNextStartedActivity();
	}

	private static List<TabHost.TabSpec> tabs(PBEntryActivity entry) {
		return ReflectionHelpers.getField(Shadow.extract(entry.getTabHost()), "tabSpecs");
	}

	private static void runAnimations() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void fourTabsRunTheirScreens() throws Exception {
		PBEntryActivity entry = startEntry();

		List<String> screens = new ArrayList<String>();
		for (TabHost.TabSpec tab : tabs(entry)) {
			screens.add(shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(Arrays.asList(NewFavoriteActivity.class.getName(), UIStandardTemplateActivity.class.getName(),
				UIStandardTemplateActivity.class.getName(), LoginActivity.class.getName()), screens);
		assertEquals(0, entry.getTabHost().getCurrentTab());
		assertNotNull(shownDialog());
	}

	@Test
	public void sideMenusOpenAndClose() throws Exception {
		ReflectionHelpers.setStaticField(PBEntryActivity.class, "firstResume", true);
		PBEntryActivity entry = startEntry();
		View right = entry.findViewById(R.id.right_menu);
		View content = entry.findViewById(android.R.id.tabhost);
		NewFavoriteActivity favorites = (NewFavoriteActivity) launch(shadowOf(tabs(entry).get(0)).getContentAsIntent());

		favorites.findViewById(R.id.gBtnShowPerson_logo).performClick();
		runAnimations();
		assertTrue(PBEntryActivity.slidingLayout.isRightMenuShown());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(right.getWidth() > 0);
		assertEquals(-right.getWidth(), content.getTranslationX(), 0.5f);

		assertTrue(favorites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		runAnimations();
		assertFalse(PBEntryActivity.slidingLayout.isRightMenuShown());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(0f, content.getTranslationX(), 0.5f);
	}

	@Test
	public void menuKeyOpensBottomMenu() throws Exception {
		PBEntryActivity entry = startEntry();

		assertEquals(BottomMenuActivity.class.getName(), pressMenuKey(entry).getComponent().getClassName());
	}

	@Test
	public void sideMenuOpensTheSettings() throws Exception {
		PBEntryActivity entry = startEntry();

		PBEntryActivity.toggleRightMenu();
		runAnimations();
		clickText(entry, "Settings");

		assertEquals(SettingActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutInitDataGoesBackToInit() throws Exception {
		PBEntryActivity entry = (PBEntryActivity) launch(PBEntryActivity.class);

		assertEquals(PBInitActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void backOnAMenuTabGoesToTheMenuScreen() throws Exception {
		PBEntryActivity entry = startEntry();
		entry.getTabHost().setCurrentTab(1);
		launch(shadowOf(tabs(entry).get(1)).getContentAsIntent());
		PBEntryActivity.toggleRightMenu();
		runAnimations();
		assertTrue(PBEntryActivity.slidingLayout.isRightMenuShown());

		// the menu screen's back key first closes the side menu
		entry.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runAnimations();
		assertFalse(PBEntryActivity.slidingLayout.isRightMenuShown());
	}

	@Test
	public void tabChangeKeepsTheTabPosition() throws Exception {
		TabHost host = startEntry().getTabHost();

		host.setCurrentTab(2);
		assertEquals(2, PBEntryActivity.currentTab);
		host.setCurrentTab(3);
		assertEquals(3, PBEntryActivity.currentTab);
	}
}
