package cmb.pb.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;

import bankserver.BankServer;
import cmb.AppConfig;
import cmb.AppState;
import cmb.PrefStore;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PBInitActivityTest extends AppTestCase {

	private PBInitActivity startInit() throws Exception {
		return (PBInitActivity) launch(launcherIntent());
	}

	@Test
	public void startStopsAtTheHiddenStatusBarDimension() throws Exception {
		PBInitActivity init = startInit();

		assertNull(shownDialog());
		assertNull(shadowOf(init).getNextStartedActivity());
		assertEquals(0, AppState.getInstance().listItemCount);
	}

	@Test
	public void shortcutIsOfferedForTheLauncher() throws Exception {
		PBInitActivity init = startInit();

		PBInitActivity.createShortcut(init, PBInitActivity.class);

		Intent broadcast = shadowOf(init.getApplication()).getBroadcastIntents().get(0);
		Intent shortcut = broadcast.getParcelableExtra("");
		assertEquals(PBInitActivity.class.getName(), shortcut.getComponent().getClassName());
	}

	@Test
	public void firstRunOpensTheTourThenTheNetworkPrompt() throws Exception {
		PBInitActivity init = startInit();

		init.checkWhatsNew();

		assertEquals(WhatsNewVerticalActivity.class.getName(),
				shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
		assertEquals(AppConfig.appVersion, PrefStore.getInstance().getString(""));

		PBInitActivity again = startInit();
		again.checkWhatsNew();
		settle(100);

		Dialog prompt = shownDialog();
		assertNotNull(find(prompt, R.id.cbNetPermission));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkTheSplashSaysSoAndItsButtonQuits() throws Exception {
		PrefStore.getInstance().putString("", AppConfig.appVersion);
		PBInitActivity init = startInit();
		shadowOf((ConnectivityManager) init.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		init.checkWhatsNew();
		settle(100);

		AlertDialog alert = (AlertDialog) shownDialog();
		assertNotNull(alert);
		assertEquals(init.getString(R.string.fin_applet_error_network), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertTrue(init.isFinishing());
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void cancellingTheNetworkPromptQuits() throws Exception {
		PrefStore.getInstance().putString("", AppConfig.appVersion);
		PBInitActivity init = startInit();
		init.checkWhatsNew();
		settle(100);

		click(shownDialog(), false);

		assertTrue(init.isFinishing());
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void initAskesTheBackendAndStopsAtTheHiddenCharset() throws Exception {
		BankServer server = BankServer.start();
		PrefStore.getInstance().putString("", AppConfig.appVersion);
		PBInitActivity init = startInit();
		init.checkWhatsNew();
		settle(100);

		click(shownDialog(), true);
		settle(3000);

		assertEquals(1, server.requests(BankServer.CONFIG_PATH).size());
		assertTrue(server.requests(BankServer.CONFIG_PATH).get(0).body.contains(AppConfig.appVersion));
		assertFalse(AppState.getInstance().initSuccess);
		assertNotNull(shownDialog());
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void initWithoutTheBackendShowsTheConnectionError() throws Exception {
		PBInitActivity init = startInit();

		init.startMainThread(null);
		settle(3000);

		TextView message = ((cmb.ConfirmDialog) shownDialog()).getMessageView();
		assertTrue(message.getText().toString(), message.getText().toString().contains("refused"));
		assertFalse(AppState.getInstance().initSuccess);
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void afterTheInitUpdateAndNoticeLeadToTheEntryFrame() throws Exception {
		runInit();
		PBInitActivity init = startInit();

		init.handler.sendEmptyMessage(PBInitActivity.MSG_CHECK_UPDATE);
		settle(100);

		assertEquals("config", AppState.getInstance().serverConfig.getName());
		assertEquals(PBEntryActivity.class.getName(),
				shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
	}
}
