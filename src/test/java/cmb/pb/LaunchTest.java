package cmb.pb;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import cmb.AppState;
import cmb.pb.ui.PBInitActivity;
import cmb.pb.util.CrashApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app starts as a phone starts it: the Application, then the launcher's splash. */
public class LaunchTest extends AppTestCase {

	@Test
	public void launcherShowsTheSplash() throws Exception {
		assertNotNull(CrashApplication.getInstance());
		assertEquals(PBInitActivity.class.getName(), launcherIntent().getComponent().getClassName());

		Activity splash = launch(launcherIntent());

		assertTrue(splash instanceof PBInitActivity);
		View loading = splash.findViewById(R.id.layout_loading_move);
		assertNotNull(loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(texts(splash).contains(splash.getString(R.string.app_name)));
		assertEquals("1.0", text(splash, R.id.tvVersion));
		assertSame(splash, AppState.getInstance().currentActivity);
	}
}
