package com.zenrimex.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.justalk.cloud.lemon.MtcConf2;
import com.justalk.cloud.lemon.MtcUe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conference API from JCConference.create, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZenrimexConferenceTest {

	private static int nextNumber = 7000;

	private final List<String> calls = new ArrayList<String>();
	private final List<Object[]> args = new ArrayList<Object[]>();
	private JCConference conference;
	private String number;

	@Before
	public void login() {
		MtcUe.Mtc_UeLogin("alice");
		number = String.valueOf(nextNumber++);
		JCConferenceCallback callback = (JCConferenceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { JCConferenceCallback.class }, (proxy, method, a) -> {
					calls.add(method.getName() + (method.getName().endsWith("StateChange") ? Arrays.toString(a) : ""));
					args.add(a);
					return null;
				});
		conference = JCConference.create(new JCClient("Alice"), new JCMediaDevice(RuntimeEnvironment.getApplication()), callback);
	}

	@After
	public void destroy() {
		JCConference.destroy();
	}

	private Object[] lastOf(String name) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).equals(name)) return args.get(i);
		}
		throw new AssertionError(name + " not called: " + calls);
	}

	private JCConferenceParticipant participant(String userId) {
		return conference.getConferenceInfo().getParticipant(userId);
	}

	@Test
	public void startThenMembersLockMuteMessagesAndLeave() throws Exception {
		assertTrue(conference.start(number, false, null));
		assertEquals(Arrays.asList(true, 0), Arrays.asList(lastOf("onConferenceJoin")));
		assertEquals(2, conference.getState());
		assertTrue(participant("alice").isChairman());
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

		MtcConf2.Mtc_Conf2ServerJoin(number, "bob");
		assertEquals("bob", ((JCConferenceParticipant) lastOf("onConferenceParticipantJoin")[0]).getUserId());

		assertTrue(conference.lock());
		assertEquals(true, lastOf("onLockResult")[1]);
		assertTrue(conference.getConferenceInfo().lock);

		assertTrue(conference.mute(true, participant("bob")));
		lastOf("onCommandReceivedResult");
		assertTrue(participant("bob").isMute());

		assertTrue(conference.sendMessage("bob", "text", "hello"));
		assertEquals(Arrays.asList("text", "hello", "alice"), Arrays.asList(lastOf("onMessageReceive")));
		assertFalse(conference.sendMessage("nobody", "text", "hello"));

		assertTrue(conference.sendCommand("delayRemind", "{}"));
		assertEquals(JCConferenceCommandInfo.COMMANDINFO_DELAY_REMIND, ((JCConferenceCommandInfo) lastOf("onCommandReceivedResult")[0]).type);
		assertTrue(conference.muteAll(true));
		assertEquals(JCConferenceCommandInfo.COMMANDINFO_ALLMUTE, ((JCConferenceCommandInfo) lastOf("onCommandReceivedResult")[0]).type);
		assertTrue(conference.getConferenceInfo().allMute);
		int delay = conference.delay(600);
		assertEquals(Arrays.asList(delay, true, 0), Arrays.asList(lastOf("onDelayResult")));
		assertEquals(4200, conference.getConferenceInfo().keepDuration);

		int cookie = conference.invite(Collections.singletonList("carol"));
		assertEquals(Arrays.asList(cookie, true, 0), Arrays.asList(lastOf("onInviteResult")));

		assertTrue(conference.changeChairman(participant("bob")) > 0);
		lastOf("onChangeChairmanResult");
		assertTrue(participant("bob").isChairman());
		assertFalse(participant("alice").isChairman());

		assertTrue(conference.kick(Collections.singletonList(participant("bob"))) == false);

		assertTrue(conference.leave());
		assertEquals(0, lastOf("onConferenceLeave")[0]);
		assertEquals(0, conference.getState());
		assertTrue(calls.contains("onConferenceStateChange[0, 2]"));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	/** A screen share and a CDN address become the conference's properties, which JCNotify reads for the engine's conference join. */
	@Test
	public void screenShareAndDeliveryAreTheConferencesProperties() {
		conference.start(number, true, Collections.singletonMap(JCConference.CONFIG_CDN, "rtmp://127.0.0.1/live/" + number));
		lastOf("onConferenceJoin");
		assertTrue(conference.enableScreenShare(true));
		assertEquals(JCConferenceCommandInfo.COMMANDINFO_SCREEN_SHARE_START, ((JCConferenceCommandInfo) lastOf("onCommandReceivedResult")[0]).type);
		assertEquals("alice", conference.getConferenceInfo().getScreenUserId());

		String joinOk = "{\"MtcConfIdKey\":" + conference.getConferenceInfo().getConfId()
				+ ",\"MtcConfScreenUserKey\":\"[username:alice@cloud]\",\"MtcConfPartpLstKey\":[]}";
		JCNotify.Conf.JoinOk join = JCNotify.create("MtcConfJoinOkNotification", 0, joinOk).confNotify.joinOk;
		assertEquals("[username:alice@cloud]/ZmfCaptureScreen", join.screenRenderId);
		assertEquals(conference.getConferenceInfo().getScreenRenderId(), join.screenRenderId);
		assertEquals("rtmp://127.0.0.1/live/" + number, join.deliveryUri);

		assertTrue(conference.enableScreenShare(false));
		assertEquals(JCConferenceCommandInfo.COMMANDINFO_SCREEN_SHARE_STOP, ((JCConferenceCommandInfo) lastOf("onCommandReceivedResult")[0]).type);
		assertEquals("", JCNotify.create("MtcConfJoinOkNotification", 0, joinOk).confNotify.joinOk.screenRenderId);
	}

	@Test
	public void joiningANumberNobodyStartedFails() {
		assertTrue(conference.join("unknown" + number, false, null));
		assertEquals(Arrays.asList(false, 6), Arrays.asList(lastOf("onConferenceJoin")));
		assertEquals(0, conference.getState());
	}

	@Test
	public void kickRemovesAMemberAndStopEndsTheConferenceForAll() throws Exception {
		conference.start(number, true, null);
		lastOf("onConferenceJoin");
		MtcConf2.Mtc_Conf2ServerJoin(number, "bob");
		lastOf("onConferenceParticipantJoin");

		assertTrue(conference.kick(Collections.singletonList(participant("bob"))));
		assertEquals("bob", ((JCConferenceParticipant) lastOf("onConferenceParticipantLeft")[0]).getUserId());

		assertTrue(conference.enableLocalRecord("/sdcard/record.mp4"));
		assertTrue(conference.getConferenceInfo().mLocalRecordState);

		assertTrue(conference.stop());
		assertFalse(conference.enableLocalRecord("/sdcard/record.mp4"));
		assertTrue(conference.getConferenceInfo().mLocalRecordState);
		assertEquals(15, lastOf("onConferenceLeave")[0]);
		conference.queryGoingConf(number);
		assertEquals(false, lastOf("onQueryGoingConfResult")[1]);
	}

	@Test
	public void kickingAMemberWhoHasAlreadyLeftSkipsThem() throws Exception {
		conference.start(number, true, null);
		lastOf("onConferenceJoin");
		MtcConf2.Mtc_Conf2ServerJoin(number, "bob");
		List<JCConferenceParticipant> bob = Collections.singletonList((JCConferenceParticipant) lastOf("onConferenceParticipantJoin")[0]);
		conference.kick(bob);
		lastOf("onConferenceParticipantLeft");

		conference.kick(bob);
		assertEquals(2, conference.getState());
	}

	@Test
	public void ongoingQueryAndSipInvite() throws Exception {
		conference.start(number, false, null);
		lastOf("onConferenceJoin");

		int cookie = conference.queryGoingConf(number);
		Object[] going = lastOf("onQueryGoingConfResult");
		assertEquals(Arrays.asList(cookie, true), Arrays.asList(going[0], going[1]));
		assertEquals(number, ((JCConferenceInfo) going[3]).confNumber);
		assertEquals("alice", ((List<JCConferenceParticipant>) going[4]).get(0).getUserId());

		JCConferenceSipInviteInfo sip = new JCConferenceSipInviteInfo();
		sip.userId = "1001";
		cookie = conference.inviteSipUser(sip);
		assertEquals(Arrays.asList(cookie, true, 0), Arrays.asList(lastOf("onInviteSipUserResult")));
	}

	@Test
	public void reservationsReserveEditQueryRefreshAndCancel() {
		JCConferenceReserveInfo info = new JCConferenceReserveInfo();
		info.title = "weekly";
		info.startTime = 1700000000000L;
		info.duration = 1800;
		int cookie = conference.reserve(info);
		Object[] reserved = lastOf("onReserveResult");
		assertEquals(Arrays.asList(cookie, true), Arrays.asList(reserved[0], reserved[1]));
		String uuid = ((JCConferenceReserveInfo) reserved[3]).uuid;

		info.uuid = uuid;
		info.title = "monthly";
		conference.editReserve(info);
		assertEquals(true, lastOf("onEditReserveResult")[1]);

		conference.querySingleConf(uuid);
		assertEquals("monthly", ((JCConferenceReserveInfo) lastOf("onQuerySingleConfResult")[3]).title);

		conference.refreshReservedConf(0);
		List<?> added = (List<?>) lastOf("onRefreshReservedConfResult")[4];
		assertTrue(added.size() >= 1);

		conference.cancelReserve(uuid);
		assertEquals(true, lastOf("onCancelReserveResult")[1]);
		conference.cancelReserve(uuid);
		assertEquals(false, lastOf("onCancelReserveResult")[1]);
	}

	@Test
	public void reservedQueryPagesByStateAndCountsEachState() {
		List<String> uuids = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			JCConferenceReserveInfo info = new JCConferenceReserveInfo();
			info.title = "r" + i;
			conference.reserve(info);
			uuids.add(((JCConferenceReserveInfo) lastOf("onReserveResult")[3]).uuid);
		}

		conference.queryReservedConf(1, 2, 0);
		JCConferenceQueryConfResult page = (JCConferenceQueryConfResult) lastOf("onQueryReservedConfResult")[3];
		assertTrue(page.mapCount.get("ReservedCountKey") >= 3);
		int reserved = page.mapCount.get("ReservedCountKey");
		assertEquals(Math.min(2, reserved - 2), page.listReserveInfo.size());

		for (String uuid : uuids) conference.cancelReserve(uuid);
		conference.queryReservedConf(0, 10, 0);
		page = (JCConferenceQueryConfResult) lastOf("onQueryReservedConfResult")[3];
		assertEquals(reserved - 3, (int) page.mapCount.get("ReservedCountKey"));
	}
}
