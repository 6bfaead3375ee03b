package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;
import cmb.MessageHandler;
import cmb.ShareDispatcher;
import cmb.WechatShareHelper;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screens' bottom menus (over the Weibo and WeChat stand-ins) and the web tester. */
public class MenusShareTesterTest extends AppTestCase {

	private static void install(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Share";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg), info);
	}

	private static Intent shareIntent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("", "hello");
	}

	@Test
	public void bottomMenuSharesToWeiboWechatMomentsAndSms() throws Exception {
		install(ShareDispatcher.WEIBO_PACKAGE);
		SocialShareV2Activity screen = (SocialShareV2Activity) launch(shareIntent(SocialShareV2Activity.class));

		screen.findViewById(R.id.iv_share_weibo).performClick();
		Intent weibo = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ShareDispatcher.WEIBO_PACKAGE, weibo.getPackage());
		assertEquals("hello", weibo.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(screen).receiveResult(weibo, Activity.RESULT_OK, null);
		assertEquals("Shared to Weibo", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.iv_share_wechat).performClick();
		assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
		install(WechatShareHelper.WECHAT_PACKAGE);
		screen.findViewById(R.id.iv_share_moments).performClick();
		Intent moments = shadowOf(screen).getNextStartedActivity();
		assertEquals(WechatShareHelper.SCENE_TIMELINE, moments.getStringExtra(WechatShareHelper.EXTRA_SCENE));

		final List<Integer> posted = new ArrayList<Integer>();
		new MessageHandler(screen) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what);
			}
		};
		screen.findViewById(R.id.iv_share_message).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertNotNull(sms.getData());
		assertEquals("hello", sms.getExtras().getString(""));
		shadowOf(screen).receiveResult(sms, Activity.RESULT_OK, null);
		settle(100);
		assertEquals(java.util.Arrays.asList(3), posted);
	}

	@Test
	public void firstShareScreenSharesTheEditedTextAndCloses() throws Exception {
		SocialShareActivity screen = (SocialShareActivity) launch(shareIntent(SocialShareActivity.class));
		EditText text = (EditText) screen.findViewById(R.id.et_ShareText);
		assertEquals("hello", text.getText().toString());
		text.setText("edited");
		screen.findViewById(R.id.btn_weibo).performClick();
		assertEquals("Weibo is not installed", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.ss_close).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void webTesterLoadsTheTypedAddressAndItsBridgeAnswersPages() throws Exception {
		TestActivity screen = (TestActivity) launch(TestActivity.class);
		WebView web = (WebView) screen.findViewById(R.id.myWebView1);
		((EditText) screen.findViewById(R.id.myEditText1)).setText("http://127.0.0.1:18080/page");
		screen.findViewById(R.id.myButton1).performClick();
		assertEquals("http://127.0.0.1:18080/page", shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("");
		assertNotNull(bridge);
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			assertNotNull(m.getName(), m.getAnnotation(JavascriptInterface.class));
		}
	}

	@Test
	public void webTesterBridgeLogsWhatAPageScriptSends() throws Exception {
		TestActivity screen = (TestActivity) launch(TestActivity.class);
		WebView web = (WebView) screen.findViewById(R.id.myWebView1);
		final Object bridge = shadowOf(web).getJavascriptInterface("");
		final Throwable[] failure = new Throwable[1];
		// page scripts call the bridge on a thread of their own, which has no looper
		Thread script = new Thread(new Runnable() {
			public void run() {
				try {
					ReflectionHelpers.callInstanceMethod(bridge, "___2", ClassParameter.from(String.class, "cat"),
							ClassParameter.from(String.class, "val"));
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		script.start();
		script.join();
		settle(100);

		assertEquals(null, failure[0]);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logged |= "catval".equals(item.msg);
		}
		assertTrue(logged);
	}

	@Test
	public void webTesterOpensAServedFileFromItsTemporaryCopy() throws Exception {
		BankServer server = BankServer.start();
		TestActivity screen = (TestActivity) launch(TestActivity.class);
		((EditText) screen.findViewById(R.id.myEditText1)).setText(server.baseUrl() + "web/guide.html");

		screen.findViewById(R.id.Button01).performClick();

		Intent open = shadowOf(screen).getNextStartedActivity();
		File copy = new File(open.getData().getPath());
		assertEquals(server.requests("web/guide.html").get(0).reply,
				new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		assertTrue(copy.getName().endsWith(".html"));
	}
}
