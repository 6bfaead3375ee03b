package com.zenrimex.cloud;

import android.os.Looper;

import com.justalk.cloud.lemon.MtcUe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account status, push tokens, call settings, the whiteboard, and the engine notifications they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ZenrimexServicesTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountStatusOfEachUser() {
		MtcUe.Mtc_UeLogin("dave");
		final List<String> results = new ArrayList<String>();
		JCAccount account = JCAccount.create((cookie, ok, items) -> {
			for (JCAccountItem item : items) results.add(cookie + " " + item.userId + "=" + item.status);
		});

		int cookie = account.queryUserStatus(Arrays.asList("dave", "erin"));
		idle();

		assertEquals(Arrays.asList(cookie + " dave=1", cookie + " erin=0"), results);
		JCAccount.destroy();
	}

	@Test
	public void pushTokenOfEachProviderIsRegisteredInTurn() {
		MtcUe.Mtc_UeLogin("alice");
		final List<String> results = new ArrayList<String>();
		JCNewPush push = JCNewPush.create(new JCClient("Alice"), (cookie, ok, reason) -> results.add(cookie + " " + ok));

		assertEquals(-1, push.updateToken(JCNewPush.MI, "app", "token"));
		assertTrue(push.init(JCNewPush.TEMPLATE_TYPE_ID, "template-1"));
		idle();
		List<String> expected = new ArrayList<String>();
		for (int provider : new int[] { JCNewPush.MI, JCNewPush.HMS, JCNewPush.FCM, JCNewPush.FLYME, JCNewPush.OPPO,
				JCNewPush.VIVO, JCNewPush.XTC }) {
			expected.add(push.updateToken(provider, "app", "token-" + provider) + " true");
		}
		idle();

		assertEquals(expected, results);
		assertTrue(push.uninit());
		JCNewPush.destroy();
		JCNewPush.destroy();
		idle();
	}

	@Test
	public void callSettingsReachTheEngine() {
		JCConfig config = JCConfig.create();
		assertSame(config, JCConfig.create());

		assertTrue(config.call.setAudioCodecEnable("opus", false));
		assertFalse(Arrays.asList(config.call.getEnableAudioCodec()).contains("opus"));
		assertTrue(config.call.setAudioCodecEnable("opus", true));
		assertTrue(config.call.setAudioCodecByPriority("opus", (short) 0));
		assertEquals("opus", config.call.getEnableAudioCodec()[0]);
		assertFalse(config.call.setVideoCodecEnable("nonexistent", true));

		assertTrue(config.call.setVideoArs(true));
		assertTrue(config.call.getVideoArs());
		assertTrue(config.call.setVideoSmoothMode(true));
		assertTrue(config.call.getVideoSmoothMode());
		JCConfig.destory();
	}

	@Test
	public void whiteboardActionsGoToTextAndBack() {
		final List<JCDoodleAction> drawn = new ArrayList<JCDoodleAction>();
		JCDoodle doodle = JCDoodle.create(drawn::add);
		doodle.bindDoodleInteractor(drawn::add);

		JCDoodleAction action = new JCDoodleAction.Builder(JCDoodle.ACTION_DRAW).userId("alice").pageId(2)
				.paintColor(0xff0000).paintStrokeWidth(3f).addActionPoint(1, 10.5f, 20f).addActionPoint(2, 11f, 21f).build();
		JCDoodleAction back = doodle.doodleActionFromString(doodle.stringFromDoodleAction(action));

		assertEquals(JCDoodle.ACTION_DRAW, back.getActionType());
		assertEquals("alice", back.getUserId());
		assertEquals(2, back.getPageId());
		assertEquals(0xff0000, back.getPaintColor());
		assertEquals(action.getIntervalPointList(), back.getIntervalPointList());
		assertNull(doodle.doodleActionFromString("not an action"));

		doodle.generateDoodleAction(back);
		assertEquals(2, drawn.size());
	}

	@Test
	public void conf2NotificationsAreParsedAsTheirOwnCategory() {
		JCNotify join = JCNotify.create("MtcConf2MsgJoinOkNotification", 7,
				"{\"confId\":3,\"capacity\":16,\"memberList\":[{\"userIdentity\":\"[username:bob@cloud]\"}]}");
		assertEquals(JCNotify.CONF2, join.type);
		assertEquals(47, join.conf2Notify.type);
		assertEquals(3, join.conf2Notify.joinOk.confId);
		assertEquals(16, join.conf2Notify.joinOk.capacity);
		assertEquals("bob", JCConferenceParticipant.jsonToParticipants(join.conf2Notify.joinOk.memberList).get(0).getUserId());
		assertNull(join.confNotify);

		JCNotify command = JCNotify.create("MtcConf2CommandReceivedNotification", 0,
				"{\"confId\":3,\"type\":\"mute\",\"uri\":\"[username:alice@cloud]\",\"memberList\":[{\"userIdentity\":\"[username:bob@cloud]\",\"isMemberMute\":1}]}");
		JCConferenceCommandInfo info = JCConferenceCommandInfo.create(command.conf2Notify.commandReceived);
		assertEquals(2, info.type);
		assertEquals("bob", info.commandMute.userId);
		assertTrue(info.commandMute.mute);

		JCNotify volume = JCNotify.create("MtcConf2VolumeChangedNotification", 0, "{\"confId\":3,\"mapVolume\":{\"[username:bob@cloud]\":40}}");
		assertEquals(Integer.valueOf(40), volume.conf2Notify.volumeChanged.mapVolume.get("bob"));

		JCNotify fail = JCNotify.create("MtcConf2JoinDidFailNotification", 0, "not json");
		assertEquals(2, fail.conf2Notify.type);
		assertEquals(0, fail.conf2Notify.joinFail.reason);

		JCNotify push = JCNotify.create("MtcPushUpdateInfoOkNotification", 4, "{\"stub\":\"s1\"}");
		assertEquals(JCNotify.PUSH, push.type);
		assertEquals(2, push.pushNotify.type);
		assertEquals("s1", push.pushNotify.update.stub);

		JCNotify status = JCNotify.create("MtcBuddyQueryUsersStatusOkNotification", 0, "[{\"UserUri\":\"[username:bob@cloud]\",\"Status\":2}]");
		assertEquals(JCNotify.ACCOUNT, status.type);
		assertNull(JCNotify.create("Unknown", 0, null));
	}
}
