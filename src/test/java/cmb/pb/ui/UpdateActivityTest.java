package cmb.pb.ui;

import android.app.Dialog;

import org.junit.Test;

import bankserver.BankServer;
import cmb.AppConfig;
import cmb.AppState;
import cmb.HttpClient2;
import cmb.pb.AppTestCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UpdateActivityTest extends AppTestCase {


	@Test
	public void versionInfoFromTheBackendIsCheckedAndTheDialogContinues() throws Exception {
		BankServer server = BankServer.start();
		byte[] info = HttpClient2.getInstance().get(server.baseUrl() + BankServer.VERSION_PATH + "?version=" + AppConfig.appVersion, null);
		AppState.getInstance().store.put("", new String(info, "UTF-8"));

		UpdateActivity update = (UpdateActivity) launch(UpdateActivity.class);

		Dialog dialog = shownDialog();
		assertNotNull(dialog);
		assertTrue(update.ready);
		assertFalse(update.isFinishing());
		click(dialog, true);
		assertTrue(update.isFinishing());
	}

	@Test
	public void withoutVersionInfoItFinishesAtOnce() throws Exception {
		UpdateActivity update = (UpdateActivity) launch(UpdateActivity.class);

		assertNull(shownDialog());
		assertTrue(update.isFinishing());
	}
}
