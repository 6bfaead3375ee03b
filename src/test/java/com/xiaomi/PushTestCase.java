package com.xiaomi;

import android.content.Intent;
import android.os.Looper;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.smack.TcpConnection;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cmb.pb.AppTestCase;
import cmb.pb.R;
import pushserver.PushServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the push server's stand-in on the app's push_server_port, and XMPushService against it. */
public abstract class PushTestCase extends AppTestCase {
	protected PushServer server;
	protected ServiceController<XMPushService> controller;

	@Before
	public void startServer() throws Exception {
		server = new PushServer(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.push_server_port));
	}

	@After
	public void stopServer() throws Exception {
		if (controller != null) {
			controller.destroy();
		}
		server.close();
	}

	protected XMPushService startService(Intent intent) {
		controller = Robolectric.buildService(XMPushService.class, intent).create().startCommand(0, 1);
		return controller.get();
	}

	protected TcpConnection connect() throws Exception {
		TcpConnection conn = startService(new Intent()).getCurrentConnection();
		waitFor(conn::isConnected);
		return conn;
	}

	/** Lets the service's delayed jobs that fall within the next span run (its clock is Robolectric's). */
	protected static void runJobsWithin(Duration span) {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("XMPushService")) {
				shadowOf(looper).idleFor(span);
			}
		}
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
