package com.solrilio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.solrilio.android.gcm.AbstractC2DMReceiver;
import com.solrilio.android.http.AndroidHttpClient4Impl;
import com.solrilio.android.sdk.wallet.NFCReceiverService;
import com.solrilio.android.sdk.wearable.RHGWearableDeviceManager;
import com.solrilio.android.tsm2.service.RHGHCIReceiver;
import com.solrilio.android.ui.randomkeyboard.RandomKeyboardImpl;
import com.solrilio.cash.PaymentApp;
import com.sun.net.httpserver.HttpServer;
import com.zallerix.rfcepayment.util.ByteUtil;
import com.zallerix.rfcepayment.util.io.RFCIOResult;

import cmb.pb.AppTestCase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import secureelement.EcashApplet;

/** The SE/NFC SDK's own jobs: receivers, keyboard, PPSE entry, HTTP client, push registration, wearable scan. */
public class SolrilioSdkTest extends AppTestCase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A loopback server that answers each POST with the reply and keeps the bodies it got. */
	private static HttpServer server(final String reply, final List<String> bodies) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			bodies.add(b.toString("UTF-8"));
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		return server;
	}

	/** The route change starts the service, which selects the e-cash applet on the SE; a locked applet fails the check. */
	@Test
	public void routeChangeStartsTheNfcReceiverServiceWhichChecksTheSecureElement() {
		app().sendBroadcast(new Intent("com.android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT_EXT"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(NFCReceiverService.class.getName(), started.getComponent().getClassName());
		EcashApplet card = new EcashApplet("6225880112345678", 0, 0, new byte[16]);
		EcashApplet.insert(card);
		try {
			Robolectric.buildService(NFCReceiverService.class, started).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			card.manage("lock");
			Robolectric.buildService(NFCReceiverService.class, started).create().startCommand(0, 2);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			EcashApplet.insert(null);
		}
		List<String> said = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SEConnectionListener")) {
			said.add(item.msg);
		}
		assertEquals(Arrays.asList("secure element ready", "secure element did not answer 9000"), said);
	}

	@Test
	public void transactionEventIsRebroadcastWithAmountTypeAndMaskedPan() {
		String data = "9F0206000001234567" + "9C0100" + "5A086225880112345678" + "00000000000000000000000000000000" + "0080";
		Intent event = new Intent("com.ralvelor.action.TRANSACTION_DETECTED");
		event.putExtra("com.ralvelor.extra.AID", ByteUtil.hexToByteArray("A000000333010106"));
		event.putExtra("com.ralvelor.extra.DATA", ByteUtil.hexToByteArray(data));
		app().sendBroadcast(event);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = null;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.solrilio.nfcwallet.action.TRANSACTION_FINISHED".equals(i.getAction())) {
				sent = i;
			}
		}
		assertNotNull(sent);
		assertEquals(12345.67f, sent.getFloatExtra("com.solrilio.extra.AMOUNT", 0), 0.001f);
		assertEquals("00", sent.getStringExtra("com.solrilio.extra.TRANSTYPE"));
		assertEquals("6225 **** **** 5678", sent.getStringExtra("com.solrilio.extra.PAN"));
		assertTrue(sent.getBooleanExtra("com.solrilio.extra.RESULT", false));
	}

	/** Received on a worker, so that a hang fails the case instead of stalling the run. */
	@Test
	public void transactionEventWithAFourDigitPanIsRebroadcast() throws Exception {
		String data = "9F0206000000001000" + "9C0100" + "5A021234" + "00000000000000000000000000000000000000000000" + "0080";
		final Intent event = new Intent("com.ralvelor.action.TRANSACTION_DETECTED");
		event.putExtra("com.ralvelor.extra.DATA", ByteUtil.hexToByteArray(data));
		Thread receive = new Thread(() -> new RHGHCIReceiver().onReceive(app(), event));
		receive.setDaemon(true);
		receive.start();
		receive.join(5000);
		assertFalse(receive.isAlive());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals("1234", sent.get(sent.size() - 1).getStringExtra("com.solrilio.extra.PAN"));
	}

	@Test
	public void bootReceiverIsRegisteredForBootCompleted() {
		List<String> names = new ArrayList<String>();
		for (android.content.pm.ResolveInfo r : app().getPackageManager()
				.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
			names.add(r.activityInfo.name);
		}
		assertTrue(names.contains("com.solrilio.android.tsm2.service.RHGStartXGPushService"));
	}

	@Test
	public void randomKeyboardShufflesItsDigitsAndMapsKeysBack() {
		RandomKeyboardImpl keyboard = new RandomKeyboardImpl();
		Bitmap[] keys = keyboard.launchPinPage();
		assertEquals(10, keys.length);
		assertNotNull(keys[0]);
		byte[] order = keyboard.retrieveInputData(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		byte[] sorted = order.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, sorted);
	}

	@Test
	public void paymentAppBuildsAndParsesAPpseEntry() {
		PaymentApp app = new PaymentApp();
		app.setAid("A000000333010106");
		app.setLabel("ECASH");
		app.setPriorID((byte) 2);
		byte[] adf = app.toBytes4PPSE();
		byte[] entry = new byte[adf.length + 2];
		entry[0] = 0x61;
		entry[1] = (byte) adf.length;
		System.arraycopy(adf, 0, entry, 2, adf.length);
		PaymentApp parsed = new PaymentApp();
		parsed.disassemble(entry, (short) 0);
		assertEquals("A000000333010106", parsed.getAid());
		assertEquals("ECASH", parsed.getLabel());
		assertEquals(2, parsed.getPriorID());
		// an entry without a label: the priority that follows the AID is still read
		PaymentApp bare = new PaymentApp();
		bare.disassemble(ByteUtil.hexToByteArray("610D4F08A000000333010106870103"), (short) 0);
		assertEquals("A000000333010106", bare.getAid());
		assertEquals(3, bare.getPriorID());
	}

	@Test
	public void httpClientExchangesFormsAndBytesWithTheServer() throws Exception {
		List<String> bodies = new ArrayList<String>();
		HttpServer server = server("pong", bodies);
		try {
			AndroidHttpClient4Impl client = new AndroidHttpClient4Impl("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
			Map<String, String> form = new HashMap<String, String>();
			form.put("a", "1");
			RFCIOResult r = client.exchange(form);
			assertEquals(200, r.getResultCode());
			assertEquals("pong", new String(r.getResult(), "UTF-8"));
			r = client.exchange(new byte[] { 'x', 'a', 'b', 'c' }, 1, 3);
			assertEquals(200, r.getResultCode());
			// form values go in UTF-8
			form.put("a", "\u5f20\u4e09");
			assertEquals(200, client.exchange(form).getResultCode());
			assertEquals(Arrays.asList("a=1", "abc", "a=%E5%BC%A0%E4%B8%89"), bodies);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void httpClientStillExchangesAfterAnErrorAnswerWithABody() throws Exception {
		HttpServer server = server("pong", new ArrayList<String>());
		server.createContext("/bad", ex -> {
			ex.sendResponseHeaders(500, 4);
			ex.getResponseBody().write("fail".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		try {
			AndroidHttpClient4Impl client = new AndroidHttpClient4Impl("http://127.0.0.1:" + server.getAddress().getPort() + "/bad");
			assertEquals(500, client.exchange(new byte[] { 'a' }).getResultCode());
			client.setRequestURL("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
			assertEquals(200, client.exchange(new byte[] { 'a' }).getResultCode());
		} finally {
			server.stop(0);
		}
	}

	/** A C2DM receiver as an app of the SDK writes one. */
	static class PushReceiver extends AbstractC2DMReceiver {
		PushReceiver() {
			super("sender");
		}

		protected void onMessage(Context context, Intent intent) {
		}

		public void onError(Context context, String errorId) {
		}

		public void onRegistered(Context context, String registrationId) {
		}

		public String createRHGReg(Context context, String registrationId) {
			try {
				return generateRHGReg(context, registrationId, "uid", "0", "0");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void c2dmRegistrationGoesToThePushServer() throws Exception {
		List<String> bodies = new ArrayList<String>();
		HttpServer server = server("", bodies);
		try {
			app().getSharedPreferences("com.google.android.c2dm", 0).edit().putString("registration_id", "REG1").commit();
			PushReceiver receiver = new PushReceiver();
			receiver.submitRegistrationIDInfo2RGH(app(), "http://127.0.0.1:" + server.getAddress().getPort() + "/push");
			assertEquals(1, bodies.size());
			assertTrue(bodies.get(0).contains("<registration_id>REG1</registration_id>"));
			assertTrue(bodies.get(0).matches(".*<mac>[0-9A-F]{16}</mac>.*"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void wearableScanStartsTheScanService() {
		ComponentName scan = new ComponentName("com.solrilio.android.wearable", "com.solrilio.android.wearable.ScanService");
		shadowOf(app().getPackageManager()).addServiceIfNotPresent(scan);
		shadowOf(app().getPackageManager()).addIntentFilterForService(scan,
				new IntentFilter(RHGWearableDeviceManager.RHG_ACTION_SERVICE_WEARABLEDEVICE_SCAN));
		RHGWearableDeviceManager.getInstance(app()).startScan(500);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(scan, started.getComponent());
		assertEquals(500, started.getIntExtra("com.solrilio.android.tsm2.service.extra.ScanTime", 0));
		assertTrue(started.getBooleanExtra("com.solrilio.android.tsm2.service.extra.ScanFilter", false));
	}
}
