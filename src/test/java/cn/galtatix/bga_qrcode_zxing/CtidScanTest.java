package cn.galtatix.bga_qrcode_zxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import cmb.pb.AppTestCase;
import cn.bingoogolapple.qrcode.core.R;
import cn.bingoogolapple.qrcode.core.d;

/** The CTID scanner: a camera frame of a QR code to the caller's handler, the permission, the retry. */
public class CtidScanTest extends AppTestCase {

	private static final int SIZE = 240;

	/** An NV21 frame of a QR code of the text; shade(y) is the light at row y, 0..1. */
	static byte[] frame(String text, boolean shaded) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		byte[] data = new byte[SIZE * SIZE * 3 / 2];
		java.util.Arrays.fill(data, (byte) 128);
		for (int y = 0; y < SIZE; y++) {
			double light = shaded ? 1.0 - 0.8 * y / SIZE : 1.0;
			for (int x = 0; x < SIZE; x++) {
				data[y * SIZE + x] = (byte) (int) (255 * light * (m.get(x, y) ? 0.25 : 1.0));
			}
		}
		return data;
	}

	@Test
	public void aScannedCodeGoesToTheCallersHandlerAsBase64SegmentsAndText() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		List<Message> messages = new ArrayList<>();
		CaptureActivity.cHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = controller.get();
		CTIDZXingView view = activity.findViewById(R.id.zxingview);
		Field f = cn.bingoogolapple.qrcode.core.QRCodeView.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(view);
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(SIZE, SIZE);
		camera.setParameters(p);

		String text = "ctid-0123456789"; // lower case: a byte segment
		shadowOf(camera).invokePreviewCallback(frame(text, false));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, messages.size());
		assertEquals(-1, messages.get(0).what);
		assertArrayEquals(text.getBytes(StandardCharsets.ISO_8859_1), Base64.decode((String) messages.get(0).obj, Base64.NO_WRAP));
		assertEquals(-2, messages.get(1).what);
		assertEquals(text, messages.get(1).obj);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutCameraPermissionTheScreenEnds() {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertEquals("请打开摄像头权限", ShadowToast.getTextOfLatestToast());
	}

	/** A frame that the global binarizer can't read (light falls off down the picture) is read on the retry. */
	@Test
	public void theHybridBinarizerRetryReadsWhatTheGlobalOneMisses() throws Exception {
		byte[] data = frame("retry", true);
		try {
			new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(
					new PlanarYUVLuminanceSource(data, SIZE, SIZE, 0, 0, SIZE, SIZE, false))));
			throw new AssertionError("the global binarizer read the shaded frame");
		} catch (NotFoundException expected) {
		}
		CTIDZXingView view = new CTIDZXingView(RuntimeEnvironment.getApplication(), null);
		d result = view.processData(data, SIZE, SIZE, false);
		assertEquals("retry", result.a);
		assertNull(view.processData(new byte[SIZE * SIZE * 3 / 2], SIZE, SIZE, false));
	}

	@Test
	public void qrCodeServiceEncodesABitmapThatDecodesBackToItsText() throws Exception {
		QrCodeService.Result<Bitmap> r = QrCodeService.syncEncodeQRCode(RuntimeEnvironment.getApplication(), "hello CTID", 100);
		assertEquals(0, r.code);
		Bitmap b = r.value;
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		com.google.zxing.RGBLuminanceSource source = new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		assertEquals("hello CTID", new MultiFormatReader().decode(new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source))).getText());
	}
}
