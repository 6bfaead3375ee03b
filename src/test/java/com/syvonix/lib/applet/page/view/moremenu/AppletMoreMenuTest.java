package com.syvonix.lib.applet.page.view.moremenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.ipc.IpcCallbacks;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppletHolder;
import com.syvonix.lib.applet.modules.about.AboutAppletActivity;
import com.syvonix.lib.applet.modules.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

import cmb.pb.AppTestCase;

/** The home screen's "more" menu: it opens with its items once the page answers, and each item acts. */
public class AppletMoreMenuTest extends AppTestCase {

	private FinAppHomeActivity home;
	private MoreMenu menu;
	private ShadowWebView web;

	@Before
	public void openMenu() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinAppHomeActivity.AppHome0.class)
				.putExtra("finAppInfo", "{\"appId\":\"demo\",\"appTitle\":\"Demo applet\",\"appVersion\":\"1.0.0\"}")
				.putExtra("finAppConfig", "{\"apiUrl\":\"http://127.0.0.1:18113\"}");
		home = Robolectric.buildActivity(FinAppHomeActivity.AppHome0.class, intent).setup().visible().get();
		web = shadowOf(home.webView);
		web.pushEntryToHistory("http://127.0.0.1:18113/applet/demo/index.html");
		web.pushEntryToHistory("http://127.0.0.1:18113/applet/demo/page2.html");
		menu = home.moreMenu;
		home.navigationBar.getMoreButton().performClick();
		// the page answers the share check
		assertTrue(web.getLastEvaluatedJavascript().contains("onShareAppMessage"));
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void tap(String title) {
		clickText(home, title);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void theMenuOpensWithItsItems() {
		assertEquals(View.VISIBLE, menu.getVisibility());
		for (int id : new int[] { R.string.fin_applet_more_menu_forward, R.string.fin_applet_more_menu_back_to_home,
				R.string.fin_applet_more_menu_feedback_and_complaint }) {
			java.util.ArrayList<View> found = new java.util.ArrayList<>();
			menu.findViewsWithText(found, home.getString(id), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(home.getString(id), 1, found.size());
		}
	}

	/** Items that the host registers through its IPC api show in their own row; a tap goes back to the host. */
	@Test
	public void theHostsRegisteredItemsShowAndTheirTapGoesToTheHost() {
		List<String> clicked = new java.util.ArrayList<>();
		FinAppletHolder.setIpcApi(new IpcCallbacks.Api() {
			public String invoke(String name, String param) {
				return null;
			}

			public void getRegisteredMoreMenuItems(String appId, IpcCallbacks.Callback callback) {
				callback.onSuccess("[{\"id\":7,\"title\":\"Host item\"}]");
			}

			public void onRegisteredMoreMenuItemClicked(String appId, int menuItemId) {
				clicked.add(appId + ":" + menuItemId);
			}
		});
		menu.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		menu.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.rvRegisterMenuItems).getVisibility());
		tap("Host item");
		assertEquals(java.util.Collections.singletonList("demo:7"), clicked);
	}

	@After
	public void noHost() {
		FinAppletHolder.setIpcApi(null);
	}

	@Test
	public void shareSendsTheShareEventToThePage() {
		tap(home.getString(R.string.fin_applet_more_menu_forward));
		String script = web.getLastEvaluatedJavascript();
		assertTrue(script, script.contains("onShareAppMessage") && script.contains("\"from\":\"menu\"") && script.contains("Demo applet"));
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void backHomeReloadsTheFirstPage() {
		tap(home.getString(R.string.fin_applet_more_menu_back_to_home));
		assertEquals("http://127.0.0.1:18113/applet/demo/index.html", web.getLastLoadedUrl());
		assertTrue(web.wasClearHistoryCalled());
	}

	@Test
	public void feedbackOpensTheFeedbackPageAndAboutTheAboutScreen() {
		tap(home.getString(R.string.fin_applet_more_menu_feedback_and_complaint));
		Intent feedback = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
		assertTrue(feedback.getStringExtra("url"), feedback.getStringExtra("url").startsWith("http://127.0.0.1:18113/mop/scattered-page/#/feedback?appId=demo&appName=Demo%20applet&"));

		menu.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		menu.findViewById(R.id.rlAboutApplet).performClick();
		assertEquals(AboutAppletActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
