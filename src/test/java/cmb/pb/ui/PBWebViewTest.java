package cmb.pb.ui;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cmb.AppState;
import cmb.AuthSession;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web helper that the menu browser embeds (home banner, relogin page). */
public class PBWebViewTest extends AppTestCase {

	private static WebView embed(UIStandardTemplateActivity host, String url) {
		PBWebView web = new PBWebView(host);
		web.loadPage(url, true);
		return host.findViewById(R.id.wWebview);
	}

	private static String call(Object bridge, String method, String... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = ClassParameter.from(String.class, args[i]);
		}
		return ReflectionHelpers.callInstanceMethod(bridge, method, params);
	}

	@Test
	public void loadsThePageInItsHost() throws Exception {
		UIStandardTemplateActivity host = UIStandardTemplateActivityTest.startMenus();
		WebView view = embed(host, "http://127.0.0.1:18080/web/banner");

		assertEquals("http://127.0.0.1:18080/web/banner", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void bridgeKeepsTokenCacheAndGivesUserInfo() throws Exception {
		UIStandardTemplateActivity host = UIStandardTemplateActivityTest.startMenus();
		WebView view = embed(host, "http://127.0.0.1:18080/web/banner");
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://127.0.0.1:18080/web/banner", null);
		Object bridge = shadowOf(view).getJavascriptInterface("");

		call(bridge, "saveToken", "t-1");
		assertEquals("t-1", call(bridge, "loadToken"));
		AppState.getInstance().setLoginType("ywt");
		AppState.getInstance().token = "live";
		assertEquals("live", call(bridge, "loadToken"));

		// the token and the cache are kept under hidden names, which are the same blank name
		call(bridge, "saveCache", "c-1");
		assertEquals("c-1", call(bridge, "loadCache"));

		assertEquals("", call(bridge, "userInfo"));
		AuthSession auth = new AuthSession();
		auth.userId = "u7";
		auth.sessionId = "s7";
		AppState.getInstance().sessions.put("", auth);
		assertEquals("u7s7", call(bridge, "userInfo"));

		assertEquals("x9", call(bridge, "transform", "x9"));
	}

	@Test
	public void bridgeGivesAForeignPageNeitherTokenNorUserInfo() throws Exception {
		UIStandardTemplateActivity host = UIStandardTemplateActivityTest.startMenus();
		WebView view = embed(host, "http://example.invalid/");
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://example.invalid/", null);
		Object bridge = shadowOf(view).getJavascriptInterface("");
		call(bridge, "saveToken", "t-1");
		AuthSession auth = new AuthSession();
		auth.userId = "u7";
		auth.sessionId = "s7";
		AppState.getInstance().sessions.put("", auth);

		assertEquals("", call(bridge, "loadToken"));
		assertEquals("", call(bridge, "userInfo"));
	}

	@Test
	public void everyLinkMeetsTheHiddenCommandPrefixAndIsRefused() throws Exception {
		UIStandardTemplateActivity host = UIStandardTemplateActivityTest.startMenus();
		WebView view = embed(host, "http://127.0.0.1:18080/web/banner");
		while (shadowOf(host).getNextStartedActivity() != null) {
		}

		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/web/next"));

		assertTrue(shownDialog() != null);
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}
}
