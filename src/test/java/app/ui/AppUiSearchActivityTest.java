package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import cmb.XmlUtils;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.ui.PBWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class AppUiSearchActivityTest extends AppTestCase {

	@Test
	public void searchBarShowsAndTheSectionsStopAtTheHiddenConfigName() throws Exception {
		SearchActivity search = (SearchActivity) launch(SearchActivity.class);

		assertEquals(View.VISIBLE, search.findViewById(R.id.back_bt).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.share_bt1).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.setting_bt1).getVisibility());
		assertNull(((ListView) search.findViewById(R.id.search_list)).getAdapter());
	}

	@Test
	public void hotWordsComeFromTheBackendAsTaskSixAndStopAtTheHiddenKeys() throws Exception {
		BankServer server = BankServer.start();
		SearchActivity search = (SearchActivity) launch(SearchActivity.class);

		TaskManager.getInstance().register(search);
		TaskManager.getInstance().fetch();
		settle(1500);

		List<BankServer.Request> asked = server.requests(TaskManager.HOT_WORDS_PATH);
		assertEquals(1, asked.size());
		String key = RuntimeEnvironment.getApplication().getPackageName();
		assertEquals(key, asked.get(0).fields.get("key"));
		ArrayList results = TaskManager.getInstance().fetch();
		assertEquals(1, results.size());
		assertEquals("fund", ((TaskResult) results.get(0)).getJson().getJSONObject(key).getJSONObject("search").getString("hotWord"));
		assertEquals("", ((TextView) search.findViewById(R.id.search_hot_word)).getText().toString());
	}

	@Test
	public void aGridItemOpensItsTargetInTheWebContainer() throws Exception {
		Element section = XmlUtils.parse("<section><item> https://example.invalid/fund </item><item/></section>");
		SearchActivity.ItemClickListener click = new SearchActivity.ItemClickListener(section.elements(), 1);

		click.onItemClick(null, null, 1, 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click.onItemClick(null, null, 0, 0);

		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PBWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("https://example.invalid/fund", opened.getStringExtra(PBWebViewActivity.EXTRA_KEY_URL));
	}

	@Test
	public void theSectionListsItemsSkipTheHeaderRow() throws Exception {
		SearchActivity search = (SearchActivity) launch(SearchActivity.class);
		Element config = XmlUtils.parse("<config><a/><b/></config>");
		SearchActivity.ElementAdapter adapter = search.new ElementAdapter(config);

		assertEquals(3, adapter.getCount());
		assertSame(config.elements().get(0), adapter.getItem(1));
		assertSame(config.elements().get(1), adapter.getItem(2));
	}
}
