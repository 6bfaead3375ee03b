package app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.dom4j.Element;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cmb.XmlUtils;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.ui.PBWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppUiCategoryTabActivityTest extends AppTestCase {

	/** Tabs and pages as the screen builds them for each config child (its config name is hidden). */
	private static TabStrip addTabs(CategoryTabActivity screen, int count) {
		TabStrip strip = (TabStrip) screen.findViewById(R.id.tab_holder);
		for (int i = 0; i < count; i++) {
			TabStrip.TabItemView tab = new TabStrip.TabItemView(strip.getContext());
			tab.setName("tab" + i);
			tab.setOnClickListener(new TabClickListener(strip, i, "tab" + i));
			strip.tabContainer.addView(tab);
			screen.pageViews.add(new View(screen));
		}
		((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().notifyDataSetChanged();
		return strip;
	}

	@Test
	public void tappingATabShowsItsPageAndAGridItemOpensItsTarget() throws Exception {
		CategoryTabActivity screen = (CategoryTabActivity) launch(CategoryTabActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.share_bt1).getVisibility());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		TabStrip strip = addTabs(screen, 3);

		strip.tabContainer.getChildAt(2).performClick();
		settle(0);
		assertEquals(2, pager.getCurrentItem());

		Element group = XmlUtils.parse("<group><item>https://example.invalid/loan</item></group>");
		screen.new GridItemClickListener(group.elements()).onItemClick(null, null, 0, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PBWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("https://example.invalid/loan", opened.getStringExtra(PBWebViewActivity.EXTRA_KEY_URL));
	}

	@Test
	public void swipingSelectsTheMatchingTabAndOnlyIt() throws Exception {
		CategoryTabActivity screen = (CategoryTabActivity) launch(CategoryTabActivity.class);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		TabStrip strip = addTabs(screen, 3);

		pager.setCurrentItem(1);
		settle(0);

		for (int i = 0; i < 3; i++) {
			View bar = strip.tabContainer.getChildAt(i).findViewById(R.id.container);
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, bar.getVisibility());
		}
		strip.setSelectedItem(7);
		assertEquals(View.GONE, strip.tabContainer.getChildAt(1).findViewById(R.id.container).getVisibility());
		assertEquals(1, pager.getCurrentItem());
	}
}
