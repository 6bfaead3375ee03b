package cmb.pb.lu;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import cmb.AppState;
import cmb.pb.AppTestCase;
import cmb.pb.ui.LoginActivity;
import cmb.pb.ui.PBEntryActivity;
import cmb.pb.ui.UIStandardTemplateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PBLuBaseFunc.navigate: the commands that menus, pages and outside links hand on. */
public class PBLuBaseFuncTest extends AppTestCase {

	private static Activity screen() throws Exception {
		runInit();
		Activity menus = launch(UIStandardTemplateActivity.class);
		while (shadowOf(menus).getNextStartedActivity() != null) {
		}
		return menus;
	}

	@Test
	public void guestCommandsOutsideTheGuestMenusStartTheLogin() throws Exception {
		Activity current = screen();

		assertTrue(PBLuBaseFunc.navigate("pay", "amount=1"));

		Intent login = shadowOf(current).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void commandsOfAnotherRoleOfferARelogin() throws Exception {
		Activity current = screen();
		AppState.getInstance().setLoginType("ykt");

		assertFalse(PBLuBaseFunc.navigate("pay", "amount=1"));
		assertNotNull(shownDialog());
		click(shownDialog(), true);

		Intent entry = shadowOf(current).getNextStartedActivity();
		assertEquals(PBEntryActivity.class.getName(), entry.getComponent().getClassName());
		assertFalse(AppState.getInstance().isLoggedIn());
		assertTrue(current.isFinishing());
	}
}
