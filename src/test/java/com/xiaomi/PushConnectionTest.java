package com.xiaomi;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.network.Fallback;
import com.xiaomi.push.service.ChannelRegistry;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.smack.AbstractConnection;
import com.xiaomi.smack.PacketSender;
import com.xiaomi.smack.TcpConnection;
import com.xiaomi.smack.packet.CommandPacket;
import com.xiaomi.smack.packet.Packet;
import com.xiaomi.smack.packet.PushMessage;
import com.xiaomi.push.thrift.StatsCode;
import com.xiaomi.push.thrift.StatsEvent;
import com.xiaomi.stats.StatsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import app.ui.ConnectionListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushConnectionTest extends PushTestCase {

	@Test
	public void connectsAndSendsTheSignedBindWhoseAnswerItCannotRead() throws Exception {
		Intent start = new Intent().putExtra(ChannelRegistry.EXTRA_CHANNEL_ID, "5").putExtra(ChannelRegistry.EXTRA_APP_ID, "app1")
				.putExtra(ChannelRegistry.EXTRA_USER_ID, "u1").putExtra(ChannelRegistry.EXTRA_SECRET, "s3cret");
		XMPushService service = startService(start);
		ChannelRegistry.PushMessageParams channel = service.getChannels().get("5");
		waitFor(() -> server.stanzas.size() > 0);
		assertTrue(service.getCurrentConnection().isConnected());
		assertEquals(1, server.headers.size());
		// the signed bind packet carries the channel's app id
		assertTrue(server.stanzas.get(0).contains("app1"));
		// the answer's packet id is read under a hidden attribute name (blank), so the bind result
		// is never matched and the channel stays CONNECTING
		Thread.sleep(300);
		assertEquals(ChannelRegistry.ChannelState.CONNECTING, channel.getState());
	}

	@Test
	public void bindsAChannelThatHasNoUrl() throws Exception {
		TcpConnection conn = connect();
		ChannelRegistry.PushMessageParams params = new ChannelRegistry.PushMessageParams();
		params.appId = "app1";
		conn.onBindResult(params);
		waitFor(() -> server.stanzas.size() > 0);
		assertTrue(server.stanzas.get(0).contains("app1"));
	}

	@Test
	public void aBindToTheDefaultUrlIsSigned() throws Exception {
		TcpConnection conn = connect();
		PacketSender sender = new PacketSender();
		ChannelRegistry.PushMessageParams params = new ChannelRegistry.PushMessageParams();
		params.appId = "app1";
		params.secret = "s3cret";
		// a bind with no url names the default url (the third known one); its elements are
		// app id, security, signature, url
		params.url = sender.new RegisterPacket(params, null, conn).getElements().get(3).getDecodedText();
		assertNotNull(sender.new RegisterPacket(params, null, conn).getElements().get(2).getDecodedText());
	}

	@Test
	public void sendsAPacketAsWritten() throws Exception {
		TcpConnection conn = connect();
		CommandPacket cmd = new CommandPacket();
		cmd.setTo("a@b");
		cmd.putProperty("k", "v<&>");
		conn.writePacket(cmd);
		waitFor(() -> server.stanzas.size() > 0);
		assertEquals(cmd.toXml(), server.stanzas.get(0));
	}

	@Test
	public void receivesAMessageParsed() throws Exception {
		TcpConnection conn = connect();
		List<Packet> received = new CopyOnWriteArrayList<>();
		conn.addPacketListener(received::add, null);
		PushMessage message = new PushMessage();
		message.setTo("x@y");
		server.sendDown(message.toXml());
		waitFor(() -> received.size() > 0);
		Packet packet = received.get(0);
		assertTrue(packet instanceof PushMessage);
		// the addresses are read under hidden attribute names (blank), so none comes through
		assertNull(packet.getTo());
	}

	@Test
	public void pingWritesTheStatsLineAndWithoutAnAnswerDisconnectsWithItsReason() throws Exception {
		TcpConnection conn = connect();
		List<Integer> reasons = new CopyOnWriteArrayList<>();
		conn.addConnectionListener(new ReasonListener(reasons));
		Thread.sleep(5);
		long pingTime = System.currentTimeMillis();
		conn.connect();
		waitFor(() -> server.pings.size() == 1 && conn.isActiveSince(pingTime));
		runJobsWithin(Duration.ofSeconds(15));
		assertTrue("answered ping keeps the connection", conn.isConnected());

		server.answerPings = false;
		Thread.sleep(5);
		conn.connect();
		waitFor(() -> server.pings.size() == 2);
		runJobsWithin(Duration.ofSeconds(14));
		assertTrue(conn.isConnected());
		runJobsWithin(Duration.ofSeconds(1));
		assertFalse(conn.isConnected());
		assertEquals(Arrays.asList(22), reasons);
	}

	@Test
	public void aServerThatClosesTheSocketLeadsToAReconnect() throws Exception {
		TcpConnection conn = connect();
		server.dropClients();
		waitFor(() -> !conn.isConnected());
		waitFor(() -> {
			runJobsWithin(Duration.ofSeconds(1));
			return conn.isConnected();
		});
		assertEquals(2, server.headers.size());
	}

	@Test
	public void aChannelWhoseConnectionDropsWhileItBindsLeavesItsStatsEvent() throws Exception {
		Intent start = new Intent().putExtra(ChannelRegistry.EXTRA_CHANNEL_ID, "7").putExtra(ChannelRegistry.EXTRA_APP_ID, "app1");
		XMPushService service = startService(start);
		ChannelRegistry.PushMessageParams channel = service.getChannels().get("7");
		waitFor(() -> channel.getState() == ChannelRegistry.ChannelState.CONNECTING);
		server.dropClients();
		Field field = StatsManager.class.getDeclaredField("events");
		field.setAccessible(true);
		List<?> events = (List<?>) field.get(StatsManager.getInstance());
		Supplier<Optional<?>> channelEvent = () -> new ArrayList<>(events).stream().filter(e -> ((StatsEvent) e).channelId == 7).findFirst();
		waitFor(() -> channelEvent.get().isPresent());
		// the reader's plain Exception has no classification of its own
		assertEquals(StatsCode.CHANNEL_ERROR_OTHER.getValue(), ((StatsEvent) channelEvent.get().get()).type);
	}

	@Test
	public void heartbeatAlarmRunsThePing() throws Exception {
		connect();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull("connected service schedules the heartbeat", alarm);
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XMPushService.class.getName(), ping.getComponent().getClassName());
		controller.withIntent(ping).startCommand(0, 2);
		waitFor(() -> server.pings.size() == 1);
	}

	@Test
	public void wireDebugLogsWhatTheConnectionReadsAndWrites() throws Exception {
		AbstractConnection.debugMode = true;
		try {
			connect();
			waitFor(() -> server.stanzas.size() > 0);
			String session = server.sessions.get(0);
			waitFor(() -> ShadowLog.getLogsForTag("push").stream().anyMatch(l -> l.msg.contains(session)));
		} finally {
			AbstractConnection.debugMode = false;
		}
	}

	@Test
	public void fallbackTriesHostsByFewestFailuresThenConnectTime() {
		Fallback fallback = new Fallback();
		fallback.recordSuccess("slow", 300, 0);
		fallback.recordSuccess("fast", 20, 0);
		fallback.recordFailure("fast", 10000, 0, new Exception());
		fallback.recordFailure("dead", 10000, 0, new Exception());
		fallback.recordFailure("dead", 10000, 0, new Exception());
		assertEquals(Arrays.asList("slow", "fast", "dead"), fallback.getHosts(true));
	}

	private static class ReasonListener implements ConnectionListener {
		final List<Integer> reasons;

		ReasonListener(List<Integer> reasons) {
			this.reasons = reasons;
		}

		public void onConnected(AbstractConnection c) {
		}

		public void onError(AbstractConnection c, int errorCode, Exception e) {
			reasons.add(errorCode);
		}

		public void onFailure(AbstractConnection c, Exception e) {
		}

		public void onClosed(AbstractConnection c) {
		}
	}
}
