package cmb.pb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cmb.AppUtils;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutBankActivityTest extends AppTestCase {

	@Test
	public void rateStartsAViewOfThePackageWithoutItsHiddenPrefix() throws Exception {
		AboutBankActivity about = (AboutBankActivity) launch(AboutBankActivity.class);

		about.findViewById(R.id.about_rate).performClick();

		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(about.getPackageName(), market.getDataString());
		assertEquals("", market.getAction());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void checkUpdateFindsNoVersionUnderItsHiddenName() throws Exception {
		runInit();
		AboutBankActivity about = (AboutBankActivity) launch(AboutBankActivity.class);

		about.findViewById(R.id.about_checkupdate).performClick();
		settle(100);

		assertEquals("", text(about, R.id.tv_checkupdate_version));
		assertNull(shownDialog());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void versionInfoShowsTheAppNameAndVersion() throws Exception {
		Activity about = launch(AboutBankActivity.class);

		about.findViewById(R.id.about_version).performClick();
		settle(100);

		Dialog info = shownDialog();
		assertNotNull(info);
		assertTrue(texts(info).contains(about.getString(R.string.app_name)));
		assertTrue(texts(info).contains("1.0"));
	}

	@Test
	public void feedbackWhileLoggedOutOnlyToasts() throws Exception {
		AboutBankActivity about = (AboutBankActivity) launch(AboutBankActivity.class);

		about.findViewById(R.id.about_feedback).performClick();

		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void newerVersionComparesNumericParts() {
		assertTrue(AppUtils.isNewerVersion("1.10", "1.9"));
		assertTrue(AppUtils.isNewerVersion("2.0.1", "2.0"));
		assertTrue(AppUtils.isNewerVersion("1.0", ""));
		assertFalse(AppUtils.isNewerVersion("2.0", "2.0.0"));
		assertFalse(AppUtils.isNewerVersion("1.9", "1.10"));
		assertFalse(AppUtils.isNewerVersion("", "1.0"));
		assertFalse(AppUtils.isNewerVersion(null, "1.0"));
	}
}
