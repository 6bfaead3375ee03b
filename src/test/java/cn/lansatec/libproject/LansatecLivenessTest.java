package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lansatec.jni.FaceInfo;
import cn.lansatec.libproject.entity.LivenessFaceInfo;
import cn.lansatec.libproject.view.FaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LansatecLivenessTest {

	private final List<String> events = new ArrayList<String>();

	@Before
	public void settings() {
		Bulider.groupCount = 3;
		Bulider.execLiveCount = 3;
		Bulider.totalLiveList = new ArrayList<Integer>(Arrays.asList(1000, 1001, 1004, 1005));
		Bulider.timerCount = 10;
		Bulider.timerPrepare = 10;
		Bulider.isResultPage = true;
		Bulider.mInitializeCallBack = null;
		Bulider.mResultCallBack = null;
		Bulider.mDetectCallBack = new Bulider.DetectCallBack() {
			public void onLivenessSuccess(LivenessFaceInfo faceInfo) {
				events.add("success");
			}

			public void onLivenessFail(int resultCode) {
				events.add("fail " + resultCode);
			}

			public void onLivenessCancel() {
				events.add("cancel");
			}

			public void onEventInfo(String eventInfo) {
				events.add("info");
			}
		};
	}

	/** The liveness screen as LiveStartActivity starts it. */
	private Intent liveIntent() {
		Activity start = Robolectric.buildActivity(LiveStartActivity.class).setup().get();
		Intent live = shadowOf(start).getNextStartedActivity();
		assertEquals(LowVersionLiveActivity.class.getName(), live.getComponent().getClassName());
		return live;
	}

	/** Behind the licence check: the screen made with its looper held, then started as after a good init. */
	private LowVersionLiveActivity behindTheLicence() {
		Intent intent = liveIntent();
		shadowOf(Looper.getMainLooper()).pause();
		LowVersionLiveActivity live = Robolectric.buildActivity(LowVersionLiveActivity.class, intent).create().get();
		live.uiHandler.removeCallbacksAndMessages(null);
		live.initResult = 0;
		live.reset();
		return live;
	}

	private static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void withTheLicenceRefusedTheScreenFailsToItsResultPage() {
		LowVersionLiveActivity live = Robolectric.buildActivity(LowVersionLiveActivity.class, liveIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(20007, live.initResult);
		assertEquals(3, live.failCount);
		assertTrue(live.isFinishing());
		assertEquals(Arrays.asList("fail 720", "info"), events);
		Intent result = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(720, result.getIntExtra("facedect_result_type", 0));
		assertFalse(result.getBooleanExtra("islivepass", true));
		Activity page = Robolectric.buildActivity(LiveResultActivity.class, result).setup().get();
		TextView shown = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getString(R.string.lansatec_result_fail) + "\n720", shown.getText().toString());
	}

	@Test
	public void actionsWithCountdownAndPromptsThenSuccessAndTheServerResult() {
		LowVersionLiveActivity live = behindTheLicence();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lansatec_tip_not_frontal), text(live, R.id.tvDetectTip));

		live.onPrepareSuccess();
		int[] prompts = { 1000, R.string.lansatec_live_headleft, 1001, R.string.lansatec_live_headright,
				1004, R.string.lansatec_live_eye, 1005, R.string.lansatec_live_mouth };
		for (int i = 0; i < 3; i++) {
			advance(1000);
			int action = live.groupActionIds.get(i);
			assertEquals(action, live.currentActionId);
			for (int p = 0; p < prompts.length; p += 2) {
				if (prompts[p] == action) assertEquals(live.getString(prompts[p + 1]), text(live, R.id.tvDetectTip));
			}
			assertEquals(Bulider.timerCount + "s", text(live, R.id.tvBottomTime));
			live.onActionResult(600 + i, new byte[] { 1 });
		}
		advance(1000);

		assertEquals(Arrays.asList("success", "info"), events);
		Intent server = new Intent("action.broadcast.server").putExtra("extInfo", 1).putExtra("result", 10);
		LocalBroadcastManager.getInstance(live).sendBroadcast(server);
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveServerActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("facedect_result_type", false));
		assertTrue(live.isFinishing());
	}

	@Test
	public void withoutADetectCallbackASuccessGoesToTheResultCallback() {
		Bulider.mDetectCallBack = null;
		Bulider.isResultPage = false;
		Bulider.mResultCallBack = (livePass, verifyPass, sessionId, score, resultType, best, cliped, datas) ->
				events.add("result " + livePass + " " + resultType);
		LowVersionLiveActivity live = behindTheLicence();
		live.onPrepareSuccess();
		for (int i = 0; i < 3; i++) {
			advance(1000);
			live.onActionResult(600, null);
		}
		advance(1000);

		assertEquals(0, live.failCount);
		assertEquals(Arrays.asList("result true 618"), events);
		assertTrue(live.isFinishing());
	}

	@Test
	public void anActionTimesOutThenTheNextGroupIsTriedUntilTheBudgetEnds() {
		LowVersionLiveActivity live = behindTheLicence();
		List<Integer> firstGroup = live.groupActionIds;
		live.onPrepareSuccess();
		advance(1000);
		advance(Bulider.timerCount * 1000L + 1000);

		assertEquals(1, live.failCount);
		assertEquals(live.getString(R.string.lansatec_tip_not_frontal), text(live, R.id.tvDetectTip));
		assertEquals(0, live.completedActions);
		assertTrue(firstGroup != live.groupActionIds);
		live.onPreviewData(new byte[] { 7 }, 640, 480, 17, 90, 1);
		assertArrayEquals(new byte[] { 7 }, live.sdk.cwGetOriBestFace(640, 480));

		live.onLivenessFail(700);
		advance(1000);
		assertEquals(2, live.failCount);
		live.onLivenessFail(701);
		advance(1000);

		assertEquals(Arrays.asList("fail 701", "info"), events);
		Intent result = shadowOf(live).getNextStartedActivity();
		assertEquals(701, result.getIntExtra("facedect_result_type", 0));
	}

	@Test
	public void leavingTheScreenStopsTheLightSensorAndComingBackStartsItAgain() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		Intent intent = liveIntent();
		shadowOf(Looper.getMainLooper()).pause();
		ActivityController<LowVersionLiveActivity> screen = Robolectric.buildActivity(LowVersionLiveActivity.class, intent).setup();
		LowVersionLiveActivity live = screen.get();
		assertTrue(shadowOf(sensors).hasListener(live));

		screen.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(live));
		screen.restart().resume();
		assertTrue(shadowOf(sensors).hasListener(live));
		assertEquals(1, live.backCount);
	}

	@Test
	public void eachDrawnGroupHoldsAHeadTurnAndABlinkOrMouth() {
		LowVersionLiveActivity live = behindTheLicence();
		for (int g = 0; g < Bulider.groupCount; g++) {
			List<Integer> group = live.groupActions.get(g);
			assertEquals(3, group.size());
			assertEquals(3, new HashSet<Integer>(group).size());
			assertTrue(group.contains(1000) || group.contains(1001));
			assertTrue(group.contains(1004) || group.contains(1005));
		}
		assertEquals(4, live.totalActions);
	}

	@Test
	public void faceViewDrawsTheFacePointsItIsGiven() {
		Contants.SCREEN_W = 480;
		Contants.SCREEN_H = 640;
		Contants.PREVIEW_W_OFFSET = 0;
		FaceView view = new FaceView(RuntimeEnvironment.getApplication(), null);
		FaceInfo face = new FaceInfo();
		face.pointX = new float[] { 100, 110, 120, 130, 140, 150, 160, 170, 180 };
		face.pointY = new float[] { 100, 110, 120, 130, 140, 150, 160, 170, 180 };
		view.setFaceInfos(new FaceInfo[] { face }, 1);

		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		assertTrue(bitmap.getPixel(100, 100) != 0);
		assertTrue(bitmap.getPixel(180, 180) != 0);
		assertEquals(0, bitmap.getPixel(300, 100));
		assertNotNull(face.drawpointX);
	}
}
