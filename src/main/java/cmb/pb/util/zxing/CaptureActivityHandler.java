package cmb.pb.util.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cmb.pb.R;
import cmb.pb.ui.PBCaptureActivity;
import cmb.pb.util.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop of {@link PBCaptureActivity} on the main thread: starts the camera
 * preview, hands preview frames to a {@link DecodeHandler} on its own thread, asks for
 * the next frame when one fails, keeps the camera focusing, and gives a found code to the
 * activity.
 */
public final class CaptureActivityHandler extends Handler {

	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final PBCaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	private final Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			if (state == State.PREVIEW && CameraManager.get() != null) {
				CameraManager.get().requestAutoFocus(CaptureActivityHandler.this, this,
						AUTO_FOCUS_INTERVAL);
			}
		}
	};

	public CaptureActivityHandler(PBCaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ALL_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		decodeThread = new DecodeThread(activity, hints);
		decodeThread.start();
		state = State.SUCCESS;

		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, findBitmap(message.getData()));
		} else if (message.what == R.id.decode_failed) {
			// nothing found in that frame: decode the next one
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/** Stops the preview and the decode thread and drops pending results. */
	public void quit() {
		state = State.DONE;
		removeCallbacks(autoFocusTask);
		if (CameraManager.get() != null) {
			CameraManager.get().stopPreview();
		}
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, autoFocusTask, AUTO_FOCUS_INTERVAL);
			activity.drawViewfinder();
		}
	}

	/** The frame picture the decoder put into the result's bundle, if any. */
	private static Bitmap findBitmap(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof Bitmap) {
				return (Bitmap) value;
			}
		}
		return null;
	}

	/** The thread with a Looper on which the {@link DecodeHandler} runs. */
	private static final class DecodeThread extends Thread {

		private final PBCaptureActivity activity;
		private final Hashtable<DecodeHintType, Object> hints;
		private final CountDownLatch handlerReady = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(PBCaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
			this.activity = activity;
			this.hints = hints;
		}

		Handler getHandler() {
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new DecodeHandler(activity, hints);
			handlerReady.countDown();
			Looper.loop();
		}
	}
}
