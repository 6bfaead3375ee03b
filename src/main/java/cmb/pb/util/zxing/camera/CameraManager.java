package cmb.pb.util.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Owns the device camera (android.hardware.Camera) for the QR scanner: opens it on a
 * preview surface in portrait orientation, hands single preview frames to a decode
 * handler, drives auto focus and the torch, and knows the scan frame on the screen.
 * Where the device has no camera, {@link #openCamera} throws an IOException.
 */
public final class CameraManager {

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 720;
	private static final int MAX_FRAME_HEIGHT = 720;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;

	/** Creates the single manager; the scanner calls this before anything else. */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	/** The manager made by {@link #init}, or null before it. */
	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera and shows its preview on the given surface.
	 *
	 * @throws IOException where there is no camera or the preview can't be shown
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			if (Camera.getNumberOfCameras() <= 0) {
				throw new IOException("no camera on this device");
			}
			Camera opened = Camera.open();
			if (opened == null) {
				throw new IOException("no back-facing camera");
			}
			try {
				opened.setPreviewDisplay(holder);
				configure(opened);
			} catch (IOException e) {
				opened.release();
				throw e;
			} catch (RuntimeException e) {
				opened.release();
				throw e;
			}
			camera = opened;
		}
	}

	/** Stops the preview and lets the camera go. */
	public void closeCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.cancelAutoFocus();
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message {@code what}
	 * (obj = YUV data, arg1 = width, arg2 = height).
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					if (handler == null || data == null) {
						return;
					}
					Point size = cameraResolution;
					if (size == null) {
						Camera.Size s = cam.getParameters().getPreviewSize();
						size = new Point(s.width, s.height);
					}
					Message message = handler.obtainMessage(what, size.x, size.y, data);
					message.sendToTarget();
				}
			});
		}
	}

	/** Focuses once and then posts {@code next} on the handler after {@code delayMillis}. */
	public void requestAutoFocus(final Handler handler, final Runnable next, final long delayMillis) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera cam) {
						if (handler != null && next != null) {
							handler.postDelayed(next, delayMillis);
						}
					}
				});
			} catch (RuntimeException e) {
				// the camera has no auto focus: keep the fixed focus
			}
		}
	}

	public void turnOnFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void turnOffFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera == null) {
			throw new IllegalStateException("camera not open");
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(mode)) {
			throw new UnsupportedOperationException("flash mode not supported: " + mode);
		}
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	/** The scan frame in screen coordinates, centred; null before the camera is open. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			int width = clamp(screenResolution.x * 3 / 4, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
			int height = clamp(screenResolution.y * 3 / 4, MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
			int side = Math.min(Math.min(width, height), Math.min(screenResolution.x, screenResolution.y));
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The scan frame in the coordinates of a preview frame rotated to portrait
	 * (the decoder turns each frame by 90 degrees first).
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null || cameraResolution == null) {
				return null;
			}
			Rect rect = new Rect(frame);
			// portrait: the rotated preview is cameraResolution.y wide and cameraResolution.x high
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * Wraps a (rotated) preview frame as a luminance source cut to the scan frame;
	 * without a known frame the whole picture is used.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
		}
		int left = clamp(rect.left, 0, width - 1);
		int top = clamp(rect.top, 0, height - 1);
		int right = clamp(rect.right, left + 1, width);
		int bottom = clamp(rect.bottom, top + 1, height);
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top);
	}

	private void configure(Camera cam) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenResolution = size;

		Camera.Parameters parameters = cam.getParameters();
		Camera.Size best = findPreviewSize(parameters.getSupportedPreviewSizes(), size);
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			cameraResolution = new Point(best.width, best.height);
		} else {
			Camera.Size current = parameters.getPreviewSize();
			cameraResolution = current == null ? new Point(size.y, size.x)
					: new Point(current.width, current.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		cam.setParameters(parameters);
		// the scanner runs in portrait; the sensor delivers landscape frames
		cam.setDisplayOrientation(90);
	}

	/** The preview size (landscape) whose shape is nearest to the portrait screen turned sideways. */
	private static Camera.Size findPreviewSize(List<Camera.Size> sizes, Point screen) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		int screenLong = Math.max(screen.x, screen.y);
		int screenShort = Math.min(screen.x, screen.y);
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		for (Camera.Size s : sizes) {
			long diff = Math.abs(s.width - screenLong) + Math.abs(s.height - screenShort);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = s;
			}
		}
		return best;
	}

	private static int clamp(int value, int min, int max) {
		if (max < min) {
			return min;
		}
		return value < min ? min : (value > max ? max : value);
	}
}
