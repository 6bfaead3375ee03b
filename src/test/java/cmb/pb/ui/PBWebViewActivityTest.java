package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import bankserver.BankServer;
import cmb.AppConfig;
import cmb.AppState;
import cmb.AuthSession;
import cmb.ExtraKeys;
import cmb.HashUtil;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.lu.PBCommFunc;
import signsdk.SignActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PBWebViewActivityTest extends AppTestCase {


	/** The web container in URL mode (the page's URL would come under the same hidden extra name). */
	private static PBWebViewActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PBWebViewActivity.class);
		intent.putExtra("", PBWebViewActivity.MODE_URL);
		return (PBWebViewActivity) launch(intent);
	}

	private static WebView page(PBWebViewActivity web) {
		return web.findViewById(R.id.wWebview);
	}

	@Test
	public void loadsASignedBankPageAndAPlainUrl() throws Exception {
		BankServer server = BankServer.start();
		PBWebViewActivity web = open();

		String signed = PBCommFunc.buildRequestSign(server.baseUrl() + "web/account", null, "");
		web.navigateTo(signed);
		assertEquals(signed, shadowOf(page(web)).getLastLoadedUrl());
		assertTrue(signed.startsWith(server.baseUrl() + "web/account") && signed.contains(AppConfig.appVersion));

		web.navigateTo("http://example.org/plain");
		assertEquals("http://example.org/plain", shadowOf(page(web)).getLastLoadedUrl());
	}

	@Test
	public void bridgeGivesTheLoginInfoAndTheDeviceToThePage() throws Exception {
		PBWebViewActivity web = open();
		shadowOf(page(web)).getWebViewClient().onPageStarted(page(web), "http://127.0.0.1:18080/web/account", null);
		Object bridge = shadowOf(page(web)).getJavascriptInterface("");
		assertNotNull(bridge);

		AuthSession session = new AuthSession();
		session.customerId = "C42";
		session.accountNo = "6225880000000001";
		AppState.getInstance().sessions.put("s1", session);
		String info = ReflectionHelpers.callInstanceMethod(bridge, "GetLoginInfo",
				ReflectionHelpers.ClassParameter.from(String.class, "s1"));
		assertEquals("C42" + "6225880000000001", info);
		assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "GetLoginInfo",
				ReflectionHelpers.ClassParameter.from(String.class, "none")));

		ReflectionHelpers.callInstanceMethod(bridge, "DeviceInfo", ReflectionHelpers.ClassParameter.from(String.class, "u"),
				ReflectionHelpers.ClassParameter.from(String.class, "p"));
		settle(100);
		String script = shadowOf(page(web)).getLastLoadedUrl();
		assertTrue(script, script.contains(HashUtil.sha1Hex(cmb.AppUtils.getDeviceId(web))));
	}

	@Test
	public void bridgeGivesAForeignPageNoLoginInfo() throws Exception {
		PBWebViewActivity web = open();
		shadowOf(page(web)).getWebViewClient().onPageStarted(page(web), "http://example.invalid/", null);
		Object bridge = shadowOf(page(web)).getJavascriptInterface("");
		AuthSession session = new AuthSession();
		session.customerId = "C42";
		session.accountNo = "6225880000000001";
		AppState.getInstance().sessions.put("s1", session);

		assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "GetLoginInfo",
				ReflectionHelpers.ClassParameter.from(String.class, "s1")));

		// account numbers a bank page stored stay hidden from the foreign page
		ReflectionHelpers.callInstanceMethod(bridge, "SetLastCodePayAccountNumbers",
				ReflectionHelpers.ClassParameter.from(String.class, "6225880000000001"));
		assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "GetCodePayAccountNumbers"));
	}

	@Test
	public void everyLinkMeetsTheHiddenCommandPrefixAndIsRefused() throws Exception {
		PBWebViewActivity web = open();

		assertTrue(web.handleUrlOverride(page(web), "http://example.org/next"));

		assertNotNull(shownDialog());
		assertEquals(null, shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void signCommandGetsTheSdkSignatureBackToThePage() throws Exception {
		PBWebViewActivity web = open();
		new ExtraKeys(web, page(web)).execute("cmd://sign?callback=signed&data=pay%2042");

		ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(6859, started.requestCode);
		SignActivity sdk = Robolectric.buildActivity(SignActivity.class, started.intent).setup().get();
		Intent result = shadowOf(sdk).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
		String signature = result.getStringExtra(SignActivity.EXTRA_SIGNATURE);
		Signature check = Signature.getInstance("SHA256withECDSA");
		check.initVerify(KeyFactory.getInstance("EC").generatePublic(
				new X509EncodedKeySpec(Base64.decode(result.getStringExtra(SignActivity.EXTRA_PUBLIC_KEY), Base64.NO_WRAP))));
		check.update("pay 42".getBytes(StandardCharsets.UTF_8));
		assertTrue(check.verify(Base64.decode(signature, Base64.NO_WRAP)));

		shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, result);
		settle(100);
		assertEquals("javascript:signed(true," + org.json.JSONObject.quote(signature) + ")", shadowOf(page(web)).getLastLoadedUrl());

		new ExtraKeys(web, page(web)).execute("cmd://sign?callback=signed");
		started = shadowOf(web).getNextStartedActivityForResult();
		SignActivity refused = Robolectric.buildActivity(SignActivity.class, started.intent).setup().get();
		shadowOf(web).receiveResult(started.intent, shadowOf(refused).getResultCode(), shadowOf(refused).getResultIntent());
		settle(100);
		assertEquals("javascript:signed(false,\"nothing to sign\")", shadowOf(page(web)).getLastLoadedUrl());
	}

	@Test
	public void storeLinksAreCheckedByTheirDigestThenOpened() throws Exception {
		PBWebViewActivity web = open();
		while (shadowOf(web).getNextStartedActivity() != null) {
		}
		org.dom4j.Element nav = cmb.XmlUtils.parse("<nav><item/></nav>");
		// the digest covers the link's start and the item's local address, a hidden attribute (so "null")
		String good = cmb.AppUtils.checksum("null") + "&goods=1";

		cmb.pb.lu.CMBStoreFunc.handleStoreLink(web, page(web), nav, "1234&goods=1");
		assertNotNull(shownDialog());
		shownDialog().dismiss();
		assertEquals(null, shadowOf(web).getNextStartedActivity());

		AppState.getInstance().setLoginType("ywt");
		assertTrue(cmb.pb.lu.CMBStoreFunc.handleStoreLink(web, page(web), nav, good));
		assertEquals(good, shadowOf(page(web)).getLastLoadedUrl());
	}

	@Test
	public void helpersResultsComeBackToThePage() throws Exception {
		PBWebViewActivity web = open();
		WebView page = page(web);

		new cmb.QrScanHelper(web).handle(page, "cmd://qr?callback=scanned");
		ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(10240002, scan.requestCode);
		shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("", "QR text"));
		settle(100);
		assertEquals("javascript:scanned(true,\"QR text\")", shadowOf(page).getLastLoadedUrl());

		new cmb.CameraHelper(web).handle(page, "cmd://camera?callback=shot");
		ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(10240003, camera.requestCode);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		settle(100);
		String shot = shadowOf(page).getLastLoadedUrl();
		assertTrue(shot, shot.startsWith("javascript:shot(true,\"") && shot.length() > 40);

		new cmb.SmsHelper(web).handle(page, "cmd://sms?callback=sent&to=95555&text=hi");
		ShadowActivity.IntentForResult sms = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(88880010, sms.requestCode);
		assertEquals("hi", sms.intent.getStringExtra("sms_body"));
		shadowOf(web).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		settle(100);
		assertEquals("javascript:sent(false,\"\")", shadowOf(page).getLastLoadedUrl());

		new cmb.PayHelper(web, page).execute("cmd://pay?callback=paid&url=" + android.net.Uri.encode("http://127.0.0.1:18080/web/pay"));
		ShadowActivity.IntentForResult pay = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(9716546, pay.requestCode);
		shadowOf(web).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
		settle(100);
		assertEquals("javascript:paid(true,\"\")", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void titleBarTakesItsModeAndTitleAndBackClosesThePage() throws Exception {
		PBWebViewActivity web = open();
		cmb.pb.ui.cmbwidget.CmbTitleBar bar = web.findViewById(R.id.cmbTitleBar);

		web.applyTitleMode(cmb.pb.ui.cmbwidget.CmbTitleBar.TitleMode.FULL);
		assertEquals(cmb.pb.ui.cmbwidget.CmbTitleBar.TitleMode.FULL, bar.getMode());
		web.updateTitle("Accounts");
		assertTrue(texts(web).contains("Accounts"));

		web.applyTitleMode(cmb.pb.ui.cmbwidget.CmbTitleBar.TitleMode.BACK);
		web.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(web.isFinishing());
	}
}
