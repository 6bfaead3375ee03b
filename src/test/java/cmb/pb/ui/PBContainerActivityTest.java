package cmb.pb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cmb.AppState;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PBContainerActivityTest extends AppTestCase {

	/** The logged-in frame as LoginActivity opens it after a login of type ywt. */
	static PBContainerActivity startContainer() throws Exception {
		runInit();
		AppState.getInstance().setLoginType("ywt");
		return (PBContainerActivity) launch(PBContainerActivity.class);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void framesItsTabs() throws Exception {
		PBContainerActivity frame = startContainer();

		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(Shadow.extract(frame.getTabHost()), "tabSpecs");
		assertFalse(tabs.isEmpty());
		assertTrue(AppState.getInstance().containerActivity == frame);
	}

	@Test
	public void withNoUserLoggedInTheFrameShowsTheLoggedOutTab() throws Exception {
		runInit();
		PBContainerActivity frame = (PBContainerActivity) launch(PBContainerActivity.class);

		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(Shadow.extract(frame.getTabHost()), "tabSpecs");
		assertEquals(1, tabs.size());
		Dialog notice = shownDialog();
		assertNotNull(notice);

		frame.findViewById(R.id.head_Image_login).performClick();
		assertNotNull(shownDialog());
		assertNotSame(notice, shownDialog());
	}

	@Test
	public void sideMenuLogoutGoesBackToTheEntryFrameLoggedOut() throws Exception {
		PBContainerActivity frame = startContainer();
		while (next(frame) != null) {
		}

		PBContainerActivity.toggleRightMenu();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		clickText(frame, "Log out");
		click(shownDialog(), true);

		assertEquals(PBEntryActivity.class.getName(), next(frame).getComponent().getClassName());
		assertFalse(AppState.getInstance().isLoggedIn());
		assertTrue(frame.isFinishing());
	}

	@Test
	public void menuOpensFunctionSearchAndExitEndsTheApp() throws Exception {
		PBContainerActivity frame = startContainer();
		while (next(frame) != null) {
		}

		frame.onOptionsItemSelected(new RoboMenuItem(R.id.funcSearch));
		assertEquals(FuncSearchActivity.class.getName(), next(frame).getComponent().getClassName());

		frame.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		click(shownDialog(), true);
		assertTrue(frame.isFinishing());
		assertFalse(AppState.getInstance().isLoggedIn());
	}

	@Test
	public void galleryPictureIsCroppedAndTheUploadStopsAtTheHiddenStoragePaths() throws Exception {
		PBContainerActivity frame = startContainer();
		while (next(frame) != null) {
		}

		java.io.File picture = java.io.File.createTempFile("avatar", ".png");
		Intent picked = new Intent().setData(Uri.fromFile(picture));
		ReflectionHelpers.callInstanceMethod(frame, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 330), ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class, picked));
		ShadowActivity.IntentForResult crop = shadowOf(frame).getNextStartedActivityForResult();
		assertEquals(332, crop.requestCode);
		assertEquals(picture.getPath(), crop.intent.getData().getPath());

		ReflectionHelpers.callInstanceMethod(frame, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 332), ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
		settle(1000);
		assertEquals("", AppState.getInstance().avatarHash);
	}
}
