package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.util.zxing.Contents;
import cmb.pb.util.zxing.DecodeImageFileThread;
import cmb.pb.util.zxing.camera.CameraManager;
import cmb.pb.util.zxing.encode.QRCodeEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR scan (PBCaptureActivity with cmb.pb.util.zxing), its help screen, and PBEncodeActivity. */
public class MenusQrTest extends AppTestCase {

	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	private static PBCaptureActivity scanner(Intent intent) throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		// its start stops in onResume at the audio service (a hidden service name); the camera is started as
		// the preview surface's callback starts it
		PBCaptureActivity screen = (PBCaptureActivity) launch(intent);
		screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.preview_view)).getHolder());
		return screen;
	}

	private static Camera camera() {
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	// a landscape NV21 preview frame, white, with a QR code of the text in the middle
	private static byte[] frame(String text, int width, int height) throws Exception {
		byte[] yuv = new byte[width * height * 3 / 2];
		Arrays.fill(yuv, (byte) 0xFF);
		int side = Math.min(width, height) / 3;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				yuv[(top + y) * width + left + x] = qr.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		return yuv;
	}

	@Test
	public void cameraFrameWithQrCodeReturnsItsTextWithBeep() throws Exception {
		PBCaptureActivity screen = scanner(new Intent(RuntimeEnvironment.getApplication(), PBCaptureActivity.class));
		Camera camera = camera();
		assertNotNull(screen.getHandler());
		Camera.Size size = camera.getParameters().getPreviewSize();

		ShadowCamera shadow = Shadow.extract(camera);
		shadow.invokePreviewCallback(frame("pay:12345", size.width, size.height));
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getExtras().toString().contains("pay:12345"));
	}

	@Test
	public void flashlightButtonTurnsTheTorchOnAndOff() throws Exception {
		PBCaptureActivity screen = scanner(new Intent(RuntimeEnvironment.getApplication(), PBCaptureActivity.class));
		Camera camera = camera();
		Camera.Parameters parameters = camera.getParameters();
		org.robolectric.shadows.ShadowCamera.ShadowParameters sp = Shadow.extract(parameters);
		sp.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);

		Button flash = (Button) screen.findViewById(R.id.BtnFlashLight);
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void webModeOpensTheWebContainerWithTheBase64Result() throws Exception {
		PBCaptureActivity screen = scanner(new Intent(RuntimeEnvironment.getApplication(), PBCaptureActivity.class)
				.putExtra("", PBCaptureActivity.WEB_MODE));
		ReflectionHelpers.callInstanceMethod(screen, "handleResultString", ClassParameter.from(String.class, "hello"),
				ClassParameter.from(Bitmap.class, null));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PBWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getExtras().toString().contains(cmb.Base64Helper.encode("hello".getBytes())));
	}

	@Test
	public void imageFileWithQrCodeDecodes() throws Exception {
		BitMatrix qr = new QRCodeWriter().encode("file code", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				bitmap.setPixel(x, y, qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		DecodeImageFileThread thread = new DecodeImageFileThread(file.getPath());
		thread.start();
		thread.join(10000);
		assertTrue(thread.isFinished());
		assertEquals("file code", thread.getResult().getText());
	}

	@Test
	public void helpScreenShowsOnFirstRunAndFromItsButtonWithThreePages() throws Exception {
		cmb.PrefStore.getInstance().putString("", "1");
		PBCaptureActivity scanner = (PBCaptureActivity) launch(PBCaptureActivity.class);
		assertEquals(QrcodeScanInfoActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		scanner.findViewById(R.id.gBtnGoRelogin).performClick();
		assertEquals(QrcodeScanInfoActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

		QrcodeScanInfoActivity screen = (QrcodeScanInfoActivity) launch(QrcodeScanInfoActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.whatsnew_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void encodeScreenShowsTheCodeWithTheIconThatStillDecodesAndSavesIt() throws Exception {
		Intent intent = new Intent("", null, RuntimeEnvironment.getApplication(), PBEncodeActivity.class)
				.putExtra(QRCodeEncoder.EXTRA_TYPE, Contents.Type.textType).putExtra(QRCodeEncoder.EXTRA_DATA, "hello qr");
		// its start stops in onResume at the window service (a hidden service name); the code is made from there
		PBEncodeActivity screen = (PBEncodeActivity) launch(intent);
		QRCodeEncoder encoder = new QRCodeEncoder(screen, intent, 400);
		ReflectionHelpers.setField(screen, "encoder", encoder);
		Bitmap shown = ReflectionHelpers.callInstanceMethod(screen, "overlayLogo", ClassParameter.from(Bitmap.class, encoder.encodeAsBitmap(400, 400)));
		assertEquals("hello qr", decode(shown));
		assertTrue(shown.getPixel(200, 200) != encoder.encodeAsBitmap(400, 400).getPixel(200, 200)
				|| shown.getPixel(195, 195) != encoder.encodeAsBitmap(400, 400).getPixel(195, 195));

		String path = ReflectionHelpers.callInstanceMethod(screen, "saveAndScanQrImage");
		DecodeImageFileThread thread = new DecodeImageFileThread(path);
		thread.run();
		assertEquals("hello qr", thread.getResult().getText());
	}

	@Test
	public void encodeScreenStartedWithoutAnActionCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PBEncodeActivity.class)
				.putExtra(QRCodeEncoder.EXTRA_TYPE, Contents.Type.textType).putExtra(QRCodeEncoder.EXTRA_DATA, "hello qr");

		PBEncodeActivity screen = org.robolectric.Robolectric.buildActivity(PBEncodeActivity.class, intent).create().get();

		assertTrue(screen.isFinishing());
	}
}
