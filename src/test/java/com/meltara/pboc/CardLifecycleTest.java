package com.meltara.pboc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.meltara.pboc.HttpConnect.AndoridHttpClient;
import com.meltara.pboc.cardop.CardOp;
import com.meltara.pboc.cardop.PBOCAppManager;
import com.meltara.pboc.util.Constants;
import com.solrilio.android.sdk.tsm.SEITSM2Service;
import com.solrilio.android.sdk.tsm.SEITSM2ServiceImpl;
import com.solrilio.android.sdk.tsm.TSMServiceFactory;

import cmb.AppConfig;
import cmb.pb.AppTestCase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import secureelement.EcashApplet;

/**
 * The applet's life cycle (PBOCAppManager through the TSM service and the SP server) and the OTA
 * personalisation (CardOp with the portal), against the stand-in card and the bank's stand-in.
 */
public class CardLifecycleTest extends AppTestCase {

	private EcashApplet card;

	@Before
	public void setUp() throws Exception {
		card = CardTestSupport.phoneWithCard(0, 0);
		AppConfig.load(RuntimeEnvironment.getApplication());
		BankServer.start(AppConfig.baseUrl);
	}

	@After
	public void tearDown() {
		EcashApplet.insert(null);
	}

	/** Lets the main thread and the manager's worker run until the condition holds (5 s at most). */
	private static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		return done.call();
	}

	/** The SDK's load and install of an applet (SEITSM2ServiceImpl.loadInstall, which nothing calls yet), signed as the app. */
	private static boolean loadInstall(SEITSM2Service tsm, String aid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("3082") };
		Method method = SEITSM2ServiceImpl.class.getDeclaredMethod("loadInstall", String.class);
		method.setAccessible(true);
		try {
			return (Boolean) method.invoke(tsm, aid);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	@Test
	public void installAndDeleteTheAppletThroughTheTsm() throws Exception {
		card.manage("delete");
		final PBOCAppManager manager = new PBOCAppManager(AppConfig.baseUrl + "sp", RuntimeEnvironment.getApplication(), "debit", null);
		manager.InstallApplication();
		await(() -> manager.getInstallStatus() == 3);
		assertEquals(3, manager.getInstallStatus());
		assertTrue(card.installed());
		assertEquals("6225880112345678", manager.getSEID());

		// the TSM loads and installs only the applet that the SP server's command named
		SEITSM2Service tsm = TSMServiceFactory.getSEITSM2Service(RuntimeEnvironment.getApplication(), null);
		CardTestSupport.idle();
		assertTrue(loadInstall(tsm, Constants.APPLICATION_AID_16));
		try {
			loadInstall(tsm, Constants.APPLICATION_AID_16_DEBIT_CARD);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("the SP server named no install of " + Constants.APPLICATION_AID_16_DEBIT_CARD));
		}
		tsm.shutdown();

		// the instance check looks for the debit-card applet, which this SE does not hold
		manager.detectInstanceExisted();
		assertTrue(await(() -> manager.isInstanceExisted() != -1));
		assertEquals(1, manager.isInstanceExisted());

		manager.DetectSEID();
		assertTrue(await(() -> manager.getSEIDStatus() == 2));

		manager.DeleteApplication();
		assertTrue(await(() -> manager.getDeleteStatus() == 3));
		assertFalse(card.installed());
	}

	@Test
	public void aSeidDetectionWhoseCplcReadFailsEndsAtMinusThree() throws Exception {
		EcashApplet.insert(null);
		final PBOCAppManager manager = new PBOCAppManager(AppConfig.baseUrl + "sp", RuntimeEnvironment.getApplication(), "debit", null);
		manager.DetectSEID();
		assertTrue(await(() -> manager.getSEIDStatus() == -3));
		assertNull(manager.getSEID());
	}

	@Test
	public void aCplcReadOnAWorkerBeforeTheTsmConnectsWaitsForTheBinding() throws Exception {
		SEITSM2Service tsm = TSMServiceFactory.getSEITSM2Service(RuntimeEnvironment.getApplication(), null);
		FutureTask<byte[]> read = new FutureTask<byte[]>(tsm::retrieveCPLC);
		new Thread(read).start();
		await(read::isDone);
		assertArrayEquals(card.cplc(), read.get());
		tsm.shutdown();
	}

	@Test
	public void lockAndUnlockTheAppletEachAfterADetection() throws Exception {
		final PBOCAppManager manager = new PBOCAppManager(AppConfig.baseUrl + "sp", RuntimeEnvironment.getApplication(), "debit", null);
		manager.detectInstanceExisted();
		assertTrue(await(() -> manager.isInstanceExisted() != -1));
		assertEquals(0, manager.LockApplication());
		assertTrue(await(() -> card.locked()));
		// the lock used up the detection's connection
		assertEquals(1, manager.UnLockApplication());
		manager.detectInstanceExisted();
		assertTrue(await(() -> manager.isInstanceExisted() != -1));
		assertEquals(0, manager.UnLockApplication());
		assertTrue(await(() -> !card.locked()));
	}

	@Test
	public void anInstallThatTheSpServerDoesNotAnswerEndsAtMinusTwo() throws Exception {
		card.manage("delete");
		final PBOCAppManager manager = new PBOCAppManager(AppConfig.baseUrl + "nosuch", RuntimeEnvironment.getApplication(), "debit", null);
		manager.InstallApplication();
		assertTrue(await(() -> manager.getInstallStatus() == -2));
		assertFalse(card.installed());
	}

	@Test
	public void otaPersonalisationSetsTheCardsLimit() throws Exception {
		CardOp wallet = new CardOp(RuntimeEnvironment.getApplication(), "nfc", null);
		wallet.ConnectSe();
		CardTestSupport.idle();
		assertEquals(4, wallet.get_Connect_status());
		AndoridHttpClient http = new AndoridHttpClient();
		StringBuffer answer = new StringBuffer();
		assertEquals(0, http.sendRequest(AppConfig.baseUrl + "Fox/OTAServlet", wallet.gen_Perso_Init_Msg((byte) 2), answer));
		String data = answer.substring(answer.indexOf("data=") + 5);
		assertEquals(0, wallet.Excu_Perso_Init_Script(data));
		assertEquals(100000, card.limit());
		Hashtable perso = wallet.gen_Perso_Msg();
		answer.setLength(0);
		assertEquals(0, http.sendRequest(AppConfig.baseUrl + "Fox/OTAServlet", perso, answer));
		assertEquals("result=succ", answer.toString());
		assertEquals(111, wallet.Excu_Perso_Init_Script(""));
	}
}
