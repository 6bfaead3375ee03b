package com.syvonix.lib.applet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.modules.appletloadinglayout.FinAppletLoadingLayout;
import com.syvonix.lib.applet.modules.common.ActivityHelperKt;
import com.syvonix.lib.applet.rest.model.Response;
import com.syvonix.lib.applet.rest.model.ResponseKtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import appletserver.AppletServer;
import cmb.pb.AppTestCase;

/** The applet's splash against the applet server's stand-in: info to home, or the error shown. */
public class AppletSplashTest extends AppTestCase {

	private AppletServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppletServer(RuntimeEnvironment.getApplication().getString(R.string.fin_applet_api_url)).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static Activity splash(Class<? extends Activity> slot, String appId, String apiUrl) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), slot)
				.putExtra("finAppInfo", "{\"appId\":\"" + appId + "\"}").putExtra("sessionId", "s1");
		if (apiUrl != null) {
			intent.putExtra("finAppConfig", "{\"apiUrl\":\"" + apiUrl + "\"}");
		}
		Activity activity = Robolectric.buildActivity(slot, intent).setup().get();
		settle(1500);
		return activity;
	}

	@Test
	public void theSplashShowsTheAppletsNameAndLogoThenGoesHome() throws Exception {
		Activity activity = splash(FinAppSplashActivity.AppSplash3.class, "demo", null);
		FinAppletLoadingLayout loading = activity.findViewById(R.id.finAppletLoadingLayout);
		assertEquals("Demo applet", loading.getTvAppletName().getText().toString());
		assertNotNull(loading.getIvAppletAvatar().getDrawable());

		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinAppHomeActivity.AppHome3.class.getName(), home.getComponent().getClassName());
		FinAppInfo info = ActivityHelperKt.getGSon().fromJson(home.getStringExtra("finAppInfo"), FinAppInfo.class);
		assertEquals("Demo applet", info.getAppTitle());
		assertEquals("s1", home.getStringExtra("sessionId"));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(activity.isFinishing());
	}

	/** The home screen that the splash opens loads the applet's page from the server; the menu acts on that page. */
	@Test
	public void theHomeScreenLoadsTheAppletsPageAndTheMenuActsOnIt() throws Exception {
		Intent intent = shadowOf(splash(FinAppSplashActivity.AppSplash2.class, "demo", null)).getNextStartedActivity();
		FinAppHomeActivity home = Robolectric.buildActivity(FinAppHomeActivity.AppHome2.class, intent).setup().visible().get();
		ShadowWebView web = shadowOf(home.webView);
		String url = web.getLastLoadedUrl();
		assertEquals(home.getString(R.string.fin_applet_api_url) + "/applet/demo/index.html", url);
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h1>Demo applet</h1>") && page.contains("function onShareAppMessage"));
		}

		home.navigationBar.getMoreButton().performClick();
		assertTrue(web.getLastEvaluatedJavascript().contains("{\"isCheck\":true}"));
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		clickText(home, home.getString(R.string.fin_applet_more_menu_forward));
		String share = web.getLastEvaluatedJavascript().replace("\\/", "/");
		assertTrue(share, share.contains("\"path\":\"/applet/demo/index.html\"") && share.contains("\"webViewUrl\":\"" + url + "\""));
	}

	@Test
	public void aFailedInfoRequestShowsTheErrorOfItsCode() throws Exception {
		Activity activity = splash(FinAppSplashActivity.AppSplash0.class, "nosuchapplet", null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlLoadingFailed).getVisibility());
		assertEquals(activity.getString(R.string.fin_applet_loading_failed_tip, activity.getString(R.string.fin_applet_error_app_id_not_found)),
				((TextView) activity.findViewById(R.id.tvLoadingFailed)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/** The error table: a code it lacks gives the reply's own text; no reply, the network message. */
	@Test
	public void errorCodesOutsideTheTableAndNoReply() throws Exception {
		Response<Object> r = ResponseKtKt.getResponseError("{\"errcode\":\"X_NEW\",\"error\":\"new error\",\"data\":null}");
		assertEquals("errcode : X_NEW error : new error", r.getErrMsg());
		assertFalse(r.isOk());
		assertNull(ResponseKtKt.getResponseError("<html>"));

		Activity activity = splash(FinAppSplashActivity.AppSplash1.class, "demo", "http://127.0.0.1:1");
		assertEquals(activity.getString(R.string.fin_applet_loading_failed_tip, activity.getString(R.string.fin_applet_error_network)),
				((TextView) activity.findViewById(R.id.tvLoadingFailed)).getText().toString());
	}
}
