package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import bankserver.BankServer;
import cmb.AppState;
import cmb.AppUtils;
import cmb.Base64Helper;
import cmb.HttpClient2;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {


	private LoginActivity login() throws Exception {
		return (LoginActivity) launch(LoginActivity.class);
	}

	/** The login screen once its first captcha request has ended. */
	private LoginActivity loginWithCaptchaLoaded() throws Exception {
		LoginActivity screen = login();
		settle(1000);
		ReflectionHelpers.setField(screen, "captchaLoading", false);
		return screen;
	}

	@Test
	public void opensOnTheYwtTabOfThreeAndStopsAtTheHiddenLoginPageName() throws Exception {
		BankServer server = BankServer.start();
		LoginActivity screen = login();
		settle(1000);

		TabHost tabs = screen.findViewById(R.id.tabhostlogin);
		for (String tag : new String[] { "ywt", "ykt", "xyk" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals("ywt", tabs.getCurrentTabTag());
		tabs.setCurrentTabByTag("xyk");
		assertEquals("xyk", ReflectionHelpers.getField(screen, "currentTab"));
		// the captcha is asked for at start, but its page is a config value under a hidden name
		assertTrue(server.requests(BankServer.PAGE_PATH).isEmpty());
		assertNull(AppState.getInstance().captchaBitmap);
	}

	@Test
	public void captchaFromTheLoginPageShowsOnEachTab() throws Exception {
		BankServer server = BankServer.start();
		String page = new String(HttpClient2.getInstance().post(server.baseUrl() + BankServer.PAGE_PATH, ""), "UTF-8");
		byte[] png = Base64Helper.decode(AppUtils.getTagValue(AppUtils.getTagValue(page, "captcha"), "image"));
		AppState.getInstance().captchaBitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		LoginActivity screen = login();

		Handler handler = ReflectionHelpers.getField(screen, "messageHandler");
		handler.sendEmptyMessage(ReflectionHelpers.getStaticField(LoginActivity.class, "MSG_SHOW_CAPTCHA"));
		settle(100);

		for (int id : new int[] { R.id.ImageViewYwtVerifyCode, R.id.ImageViewYktVerifyCode, R.id.ImageViewXykVerifyCode }) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
			assertSame(AppState.getInstance().captchaBitmap, shown);
		}
		assertTrue((Long) ReflectionHelpers.getField(screen, "captchaTime") > 0);
	}

	@Test
	public void captchaTapAndTwoMinutesAskForANewOne() throws Exception {
		LoginActivity screen = loginWithCaptchaLoaded();

		screen.findViewById(R.id.ImageViewYwtVerifyCode).performClick();
		assertTrue((Boolean) ReflectionHelpers.getField(screen, "captchaLoading"));
		settle(1000);

		ReflectionHelpers.setField(screen, "captchaLoading", false);
		ReflectionHelpers.setField(screen, "captchaTime", System.currentTimeMillis() - 121000L);
		ReflectionHelpers.callInstanceMethod(screen, "onResume");
		assertTrue((Boolean) ReflectionHelpers.getField(screen, "captchaLoading"));
	}

	@Test
	public void blankFieldsAndAnEightCharacterYktNumberAreRefused() throws Exception {
		LoginActivity screen = loginWithCaptchaLoaded();

		screen.findViewById(R.id.loginBtn_Ywt).performClick();
		assertNotNull(shownDialog());
		shownDialog().dismiss();
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);

		((TabHost) screen.findViewById(R.id.tabhostlogin)).setCurrentTabByTag("ykt");
		((EditText) screen.findViewById(R.id.editYktNo)).setText("12345678");
		((EditText) screen.findViewById(R.id.editYktPassword)).setText("111111");
		((EditText) screen.findViewById(R.id.editYktVerifyCode)).setText("1234");
		ReflectionHelpers.setField(screen, "lastClickTime", 0L);
		screen.findViewById(R.id.loginBtn_Ykt).performClick();
		assertNotNull(shownDialog());
	}

	@Test
	public void filledFormRunsTheLoginControlWhichStopsAtTheHiddenName() throws Exception {
		BankServer server = BankServer.start();
		LoginActivity screen = loginWithCaptchaLoaded();
		((EditText) screen.findViewById(R.id.editYwtNo)).setText("6225880000000001");
		((EditText) screen.findViewById(R.id.editYwtPassword)).setText("111111");
		((EditText) screen.findViewById(R.id.editYwtVerifyCode)).setText("1234");

		screen.findViewById(R.id.loginBtn_Ywt).performClick();
		settle(2000);

		// the blank first argument asks PBCommonLoginCtrl for a captcha, whose page name is hidden
		assertNotNull(shownDialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(server.requests(BankServer.PAGE_PATH).isEmpty());
		assertTrue(!AppState.getInstance().isLoggedIn());
	}

	@Test
	public void outsideCallerGetsCanceledOnBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("", "caller data");
		LoginActivity screen = (LoginActivity) launch(intent);
		settle(500);

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rememberedNumbersCanBeChosenAndDeleted() throws Exception {
		// the numbers are kept joined, and split again, by a hidden separator: "" splits them into characters
		cmb.PrefStore.getInstance().putString("", "12");
		LoginActivity screen = login();
		settle(500);
		EditText number = screen.findViewById(R.id.editYwtNo);
		assertEquals(AppUtils.toDisplayNo("1"), number.getText().toString());
		Handler handler = ReflectionHelpers.getField(screen, "messageHandler");

		android.os.Message choose = handler.obtainMessage(101);
		choose.getData().putInt("", 1);
		handler.sendMessage(choose);
		settle(100);
		assertEquals(AppUtils.toDisplayNo("2"), number.getText().toString());

		android.os.Message delete = handler.obtainMessage(102);
		delete.getData().putInt("", 0);
		handler.sendMessage(delete);
		settle(100);
		assertEquals("2", cmb.PrefStore.getInstance().getString(""));
		assertEquals(java.util.Arrays.asList("2"), ReflectionHelpers.getField(screen, "ywtNoList"));
	}

	@Test
	public void registerPageIsNamedByAHiddenUrlName() throws Exception {
		LoginActivity screen = login();
		settle(500);

		screen.findViewById(R.id.BtnYwtRegister).performClick();

		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
	}

	@Test
	public void cardTypePickerSetsTheTypeAndTheNumberLength() throws Exception {
		LoginActivity screen = login();
		settle(500);
		((TabHost) screen.findViewById(R.id.tabhostlogin)).setCurrentTabByTag("xyk");
		android.widget.TextView type = screen.findViewById(R.id.tvXykNoType);
		type.performClick();
		android.widget.ListView list = ReflectionHelpers.getField(screen, "optionsList");
		assertEquals(4, list.getAdapter().getCount());

		Handler handler = ReflectionHelpers.getField(screen, "messageHandler");
		android.os.Message pick = handler.obtainMessage(103);
		pick.getData().putInt("", 3);
		handler.sendMessage(pick);
		settle(100);
		EditText number = screen.findViewById(R.id.EditXykNo);
		number.setText("12345678901234567890");
		assertEquals("Type 4", type.getText().toString());
		assertEquals(16, number.getText().length());

		pick = handler.obtainMessage(103);
		pick.getData().putInt("", 0);
		handler.sendMessage(pick);
		settle(100);
		number.setText("12345678901234567890");
		assertEquals(20, number.getText().length());
	}
}
