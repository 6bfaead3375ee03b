package cmb.pb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import cmb.AppState;
import cmb.pb.AppTestCase;
import cmb.pb.service.SMSListenService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UIStandardTemplateActivityTest extends AppTestCase {

	/** The menu browser, started as a tab of the entry frame starts it (its extras' names are hidden). */
	static UIStandardTemplateActivity startMenus() throws Exception {
		runInit();
		return (UIStandardTemplateActivity) launch(UIStandardTemplateActivity.class);
	}

	@Test
	public void listensForSmsWhileItShows() throws Exception {
		UIStandardTemplateActivity menus = startMenus();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SMSListenService.class.getName(), started.getComponent().getClassName());
		assertTrue(UIStandardTemplateActivity.currentInstance == menus);

		try {
			ReflectionHelpers.callInstanceMethod(menus, "onPause");
		} catch (NullPointerException hiddenServiceName) {
			// BaseActivity.onPause asks for a system service by a hidden name, after the service stops
		}
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(SMSListenService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void voiceSearchOffersWhatWasHeard() throws Exception {
		UIStandardTemplateActivity menus = startMenus();

		menus.startVoiceRecognitionActivity("search");
		ShadowActivity.IntentForResult voice = shadowOf(menus).getNextStartedActivityForResult();
		assertEquals(1234, voice.requestCode);

		ArrayList<String> heard = new ArrayList<String>();
		heard.add("balance");
		heard.add("transfer");
		shadowOf(menus).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("", heard));
		android.app.AlertDialog choices = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence[] items = shadowOf(choices).getItems();
		assertEquals("balance", items[0].toString());
		assertEquals("transfer", items[1].toString());
	}

	@Test
	public void loginFromTheMenusAndReloginWhenLoggedIn() throws Exception {
		UIStandardTemplateActivity menus = startMenus();
		while (shadowOf(menus).getNextStartedActivity() != null) {
		}

		menus.StartLoginActivity("back");
		ShadowActivity.IntentForResult login = shadowOf(menus).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(menus).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertTrue(menus.isFinishing());

		AppState.getInstance().setLoginType("ywt");
		ReflectionHelpers.callInstanceMethod(menus, "onLoginRequired");
		Dialog relogin = shownDialog();
		assertNotNull(relogin);
		click(relogin, true);
		assertTrue(!AppState.getInstance().isLoggedIn());
	}
}
