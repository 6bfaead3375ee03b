package com.meldenix.libmobilemedia;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.meldenix.libmobilemedia.linphone.LinphoneUtil;
import com.meldenix.libmobilemedia.util.AndroidCameraConfiguration;
import com.meldenix.libmobilemedia.util.AndroidCameraConfigurationReader21;
import com.meldenix.libmobilemedia.util.ErrorCodeEnum;
import com.meldenix.libmobilemedia.util.MediaGlobalParam;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeldenixSipCallTest {

	private final List<String> events = new ArrayList<String>();

	private LinphoneUtil newUtil(Context context) {
		LinphoneUtil util = new LinphoneUtil(context);
		util.setCallBack(new LinphoneUtil.LinphoneCallBack() {
			public void OnLinphoneConnect(ErrorCodeEnum enCode) {
				events.add("connect " + enCode);
			}

			public void OnLinphoneDisconnect(ErrorCodeEnum enCode) {
				events.add("disconnect " + enCode);
			}

			public void OnLinphoneStreamRunning() {
				events.add("running");
			}
		});
		return util;
	}

	@Test
	public void setUpCallSpeakerSnapshotAndEnd() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LinphoneUtil util = newUtil(context);
		util.setupLinphone(new SurfaceView(context), new SurfaceView(context), "127.0.0.1", "5060", "dev1", "1001");

		util.call();
		assertEquals("[connect Error_LinphoneStartConnect, connect Error_LinphoneConnecting, connect Error_Succeed, running]",
				events.toString());

		assertEquals(ErrorCodeEnum.Error_Succeed, util.setSpeakerEnabled(true));
		assertTrue(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		File shot = new File(context.getCacheDir(), "preview.jpg");
		assertEquals(ErrorCodeEnum.Error_Succeed, util.takePreviewSnapshot(shot.getPath()));
		assertTrue(shot.length() > 0);

		events.clear();
		util.endCall();
		util.endCall();
		assertEquals("[disconnect Error_LinphoneStopSucceed]", events.toString());

		util.destoryLinphone();
		assertEquals(ErrorCodeEnum.Error_NotInit, util.setSpeakerEnabled(true));
	}

	@Test
	public void aCallBeforeSetupPlacesNothing() {
		LinphoneUtil util = newUtil(RuntimeEnvironment.getApplication());

		util.call();

		assertEquals("[connect Error_LinphoneStateError]", events.toString());
		assertEquals(ErrorCodeEnum.Error_LinphoneStateError, util.takePreviewSnapshot("unused.jpg"));
	}

	@Test
	public void freeUdpPortSkipsABoundOne() throws Exception {
		try (DatagramSocket taken = new DatagramSocket(0)) {
			int port = taken.getLocalPort();
			assertTrue(!MediaGlobalParam.canUse(port));
			int free = MediaGlobalParam.getFreeUdpPort(port, port + 20);
			assertNotEquals(port, free);
			assertTrue(free > port);
		}
	}

	@Test
	public void cameraReaderProbesEachCamera() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, front);

		Class<?> reader9 = Class.forName("com.meldenix.libmobilemedia.util.AndroidCameraConfigurationReader9");
		Method probe = reader9.getMethod("probeCameras");
		probe.setAccessible(true);
		AndroidCameraConfiguration.AndroidCamera[] cams = (AndroidCameraConfiguration.AndroidCamera[]) probe.invoke(null);

		assertEquals(1, cams.length);
		assertTrue(cams[0].frontFacing);
		assertEquals(270, cams[0].orientation);
		assertTrue(cams[0].resolutions.size() > 0);
	}

	@Test
	public void camera2ReaderProbesTheCamerasWithJpegSizes() {
		Context context = RuntimeEnvironment.getApplication();
		new LinphoneUtil(context);
		CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
		shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
		shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
				StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(640, 480)).build());
		shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", front);

		AndroidCameraConfiguration.AndroidCamera[] cams = AndroidCameraConfigurationReader21.probeCameras();

		assertEquals(1, cams.length);
		assertTrue(cams[0].frontFacing);
		assertEquals(270, cams[0].orientation);
		assertEquals(640, cams[0].resolutions.get(0).width);
		assertEquals(480, cams[0].resolutions.get(0).height);
	}
}
