/*
 * Scans barcodes either from a live camera preview or from an image the user picks, then hands the
 * decoded text on. The camera is opened only once a preview surface exists: onResume calls
 * initCamera directly when hasSurface is already set, or registers this activity as the
 * SurfaceHolder callback so that surfaceCreated calls it, and onPause quits the
 * CaptureActivityHandler before closing the camera. Camera results enter through handleDecode,
 * while picked images are decoded on a background thread that posts to resultHandler. Both paths
 * end in handleResultString, which follows sourceMode, read from the launch intent in initViews.
 */
package cmb.pb.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.R;
import cmb.pb.util.zxing.CaptureActivityHandler;
import cmb.pb.util.zxing.DecodeImageFileThread;
import cmb.pb.util.zxing.InactivityTimer;
import cmb.pb.util.zxing.ViewfinderView;
import cmb.pb.util.zxing.camera.CameraManager;
import cmb.AppConfig;
import cmb.DialogHelper;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.AppUtils;
import cmb.Base64Helper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * PB Capture activity for zXing
 */
public class PBCaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	private static String TAG = StringDecoder
			.toString("");

	/**
	 * Tracks the torch state for the flashlight button; onResume resets it to false together with
	 * the button background.
	 */
	private boolean flashOn = false;

	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every onResume together with characterSet, and passed unchanged to each new
	 * CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Created by initCamera after a successful open and quit and set to null in onPause, so
	 * getHandler may return null while the camera is closed.
	 */
	private CaptureActivityHandler captureHandler;

	private Camera camera = null;

	private String imagePath;
	public static int RESULT_MODE = 0;
	public static int WEB_MODE = 1;
	/**
	 * Defaults to RESULT_MODE and is replaced only by the launch intent extra read in initViews.
	 */
	private int sourceMode = RESULT_MODE;
	private String callerTag = null;

	final String[] titles = {
			StringDecoder.toString(""),
			StringDecoder.toString("") };

	/**
	 * Built on the thread that creates the activity, so the image-decoding thread can route
	 * results back to it before any Toast or navigation. Code 300 carries decoded text and 303
	 * carries a message to show.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300: {
				handleResultString((String) msg.obj, barcodeBitmap);
			}
				break;

			case 303: {
				Toast.makeText(PBCaptureActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pbcapture);

		initViews();

		return;
	}

	/**
	 * CameraManager.init runs here, before any CameraManager.get() call made later in initCamera,
	 * onPause or the flash methods.
	 */
	private final void initViews() {
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		Button button = (Button) findViewById(R.id.gBtnGoBack);
		// The header views are null-checked, but the import and flashlight buttons below are used
		// without checks, so the layout must contain those two.
		if (button != null) {
			button.setText(StringDecoder
					.toString(""));
			button.setOnClickListener(this);
		}
		View imageview = (View) findViewById(R.id.gIvGoBack);
		if (imageview != null) {
			imageview.setOnClickListener(this);
		}
		TextView tView = (TextView) findViewById(R.id.gTvMenuTitle);
		if (tView != null) {
			tView.setText(StringDecoder
					.toString(""));
		}
		button = (Button) findViewById(R.id.gBtnGoRelogin);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(StringDecoder
					.toString(""));
			button.setOnClickListener(this);
		}

		Button importBtn = (Button) findViewById(R.id.BtnQrcode_import);
		importBtn.setOnClickListener(this);

		Button flashlightBtn = (Button) findViewById(R.id.BtnFlashLight);
		flashlightBtn.setOnClickListener(this);

		// Read the launch mode and, in web mode, the caller's tag
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 0, which equals RESULT_MODE.
			sourceMode = intent.getIntExtra(StringDecoder.toString(""), 0);
			if (sourceMode == WEB_MODE) {
				callerTag = intent.getStringExtra(StringDecoder.toString(""));
			}
		}
		return;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.gBtnGoBack:
			finish();
			break;
		case R.id.gIvGoBack:
			finish();
			break;
		case R.id.BtnQrcode_import:
			pickImage();
			break;
		case R.id.BtnFlashLight:
			if (flashOn) {
				turnOffFlash();
				flashOn = false;
				Button flashButton = (Button) findViewById(R.id.BtnFlashLight);
				if (flashButton != null) {
					flashButton.setBackgroundResource(R.drawable.flashlight);
				}
			} else {
				turnOnFlash();
				flashOn = true;
				Button flashButton = (Button) findViewById(R.id.BtnFlashLight);
				if (flashButton != null) {
					flashButton.setBackgroundResource(R.drawable.flashlight_press);
				}
			}
			break;
		case R.id.gBtnGoRelogin:
			gotoScanInfo();
			break;
		}
	}

	/**
	 * Request code 100 matches the one used by pickImage; cancelled picks are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				try {
					// If the result has no URI, getImagePathFromUri throws on getScheme and the
					// outer catch posts a 303 message.
					Uri uri = data.getData();
					imagePath = PBCaptureActivity.getImagePathFromUri(this, uri);
					AppUtils
							.logDebug(StringDecoder
									.toString(""),
									StringDecoder
											.toString("")
											+ imagePath);
					// 显示对话框
					String msg = StringDecoder
							.toString("");
					DialogHelper.showProgress(this, "", msg);
					// Decoding runs off the UI thread, and this thread polls DecodeImageFileThread
					// every 10 ms. For example, a decode that takes 35 ms is seen as finished at
					// the fifth check, about 40 ms after start.
					new Thread(new Runnable() {
						public void run() {
							Result result = null;
							try {
								DecodeImageFileThread decodeThread = new DecodeImageFileThread(
										imagePath);
								decodeThread.start();
								while (!decodeThread.isFinished()) {
									try {
										Thread.sleep(10);
									} catch (Exception ex) {

									}
								}
								result = decodeThread.getResult();
							} catch (Exception ex) {
								AppUtils
										.logDebug(TAG,
												StringDecoder
														.toString("")
														+ ex.getMessage());
							} finally {
								// Sent in finally so DialogHelper's handler gets the signal
								// whether decoding returned or threw, before the result is posted.
								DialogHelper.handler.sendEmptyMessage(100);
							}
							if (result != null) {
								Message message = resultHandler.obtainMessage();
								message.what = 300;
								message.obj = result.getText();
								resultHandler.sendMessage(message);
							} else {
								Message message = resultHandler.obtainMessage();
								message.what = 303;
								message.obj = StringDecoder
										.toString("");
								resultHandler.sendMessage(message);
							}
						}
					}).start();
				} catch (Exception ex) {
					Message message = resultHandler.obtainMessage();
					message.what = 303;
					message.obj = StringDecoder
							.toString("");
					resultHandler.sendMessage(message);
				}
				break;
			}
		}

		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A non-empty pending value in PrefStore is cleared and QrcodeScanInfoActivity is
			// opened instead of the preview. A null value makes equalsIgnoreCase throw, which the
			// empty catch swallows, so camera setup continues.
			String retString = PrefStore
					.getInstance()
					.getString(StringDecoder
							.toString(""));
			if (!retString.equalsIgnoreCase("")) {
				PrefStore.getInstance()
						.putString(StringDecoder
								.toString(""),
								"");
				startActivity(new Intent(this, QrcodeScanInfoActivity.class));
				return;
			}
		} catch (Exception ex) {

		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Both branches end in initCamera, either now or from surfaceCreated.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(StringDecoder
				.toString(""));
		// The beep is enabled only when the ringer mode is normal. Silent or vibrate mode turns it
		// off, while vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the player only on the first resume that allows a beep, because initBeepSound
		// returns when mediaPlayer already exists.
		initBeepSound();
		vibrate = true;
		Button b = (Button) findViewById(R.id.BtnFlashLight);
		if (b != null) {
			b.setBackgroundResource(R.drawable.flashlight);
			flashOn = false;
		}
		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped before the camera it reads frames from is closed.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeCamera();
		return;
	}

	@Override
	protected void onDestroy() {
		// Closes the camera again in case onPause did not; any failure from a camera that is
		// already closed is ignored.
		inactivityTimer.shutdown();
		try {
			CameraManager.get().closeCamera();
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	/**
	 * Handles camera decodes by resetting the inactivity timer and giving the beep and vibration
	 * feedback that the image-file path does not give, before the shared result handling.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		handleResultString(rawResult.getText(), barcode);

		return;
	}

	private Bitmap barcodeBitmap;

	/**
	 * Empty text only shows a short toast and leaves the scanner open. Otherwise the activity
	 * always finishes after delivering the text.
	 */
	private final void handleResultString(String resultString, Bitmap barcode) {
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(
					this,
					StringDecoder
							.toString(""),
					Toast.LENGTH_SHORT).show();
		} else {
			// The text goes back to the caller through setResult, with RESULT_OK and a one-entry
			// bundle.
			if (sourceMode == RESULT_MODE) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(StringDecoder
						.toString(""),
						resultString);
				resultIntent.putExtras(bundle);
				this.setResult(RESULT_OK, resultIntent);
				finish();
			} else if (sourceMode == WEB_MODE) {
				// Builds the URL for PBWebViewActivity from fixed pieces, the Base64 form of the
				// text's bytes in the platform default charset, and AppConfig.urlParam, and passes
				// callerTag along.
				Intent intent = new Intent();
				String data = StringDecoder
						.toString("");
				data += Base64Helper.encode(resultString.getBytes());
				data += StringDecoder
						.toString("");
				data += StringDecoder
						.toString("")
						+ AppConfig.urlParam;
				intent.putExtra(StringDecoder
						.toString(""),
						PBWebViewActivity.MODE_ELEMENT);
				intent.putExtra(StringDecoder
						.toString(""), callerTag);
				if (!AppUtils.isEmpty(data)) {
					intent.putExtra(PBWebViewActivity.EXTRA_KEY_URL, data);
				}
				intent.setClass(this, PBWebViewActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return;
	}

	/**
	 * Any IOException or RuntimeException from openCamera shows an alert and leaves captureHandler
	 * null. A handler is created only when none exists, so a repeated call does not create a
	 * second one.
	 */
	private final void initCamera(SurfaceHolder surfaceHolder) {
		boolean initializedCamera = true;
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			initializedCamera = false;
		} catch (RuntimeException e) {
			initializedCamera = false;
		}
		if (!initializedCamera) {
			AppUtils.showAlertDialog(
					this,
					StringDecoder
							.toString(""),
					StringDecoder
							.toString(""),
					StringDecoder
							.toString(""));
			return;
		} else {
			if (captureHandler == null) {
				captureHandler = new CaptureActivityHandler(this, decodeFormats,
						characterSet);
			}
		}
		return;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores repeated creation callbacks so the camera is opened once per surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

		return;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		return;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
		return;
	}
	
	/**
	 * Rewinds after each play so the next start plays the beep from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	private final void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			// The raw resource's descriptor, offset and length are passed so the player reads only
			// the beep's bytes. The volume is set to 0.1 of full on both channels.
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed setup leaves mediaPlayer null, which makes playBeepAndVibrate skip the
				// sound.
				mediaPlayer = null;
			}
		}

		return;
	}

	/**
	 * Vibration length in milliseconds, used by playBeepAndVibrate.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private final void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}

		// vibrate is set to true on every onResume, so this branch runs on each camera decode.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(StringDecoder
					.toString(""));
			vibrator.vibrate(VIBRATE_DURATION);
		}

		return;
	}

	/**
	 * Opens a chooser with request code 100, which onActivityResult handles. If no chooser can be
	 * started, a long toast is shown.
	 */
	private final void pickImage() {
		try {
			Intent intent = new Intent(
					StringDecoder.toString(""));
			intent.setType(StringDecoder.toString(""));
			startActivityForResult(
					Intent.createChooser(intent, StringDecoder
							.toString("")), 100);
		} catch (Exception e) {
			Toast.makeText(
					this,
					StringDecoder
							.toString(""),
					Toast.LENGTH_LONG).show();
		}
		return;
	}

	/**
	 * Returns the first projected column of the first row for the first scheme, the URI path for
	 * the second scheme, and null for any other scheme, an empty cursor or a failed query.
	 */
	public static String getImagePathFromUri(Context context, Uri uri) {
		if (StringDecoder.toString("")
				.equalsIgnoreCase(uri.getScheme())) {
			String[] proj = { StringDecoder.toString("") };
			try {
				Cursor cursor = context.getContentResolver().query(uri, proj,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(StringDecoder.toString(""));
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception ex) {

			}
		} else if (StringDecoder.toString("")
				.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}

	/**
	 * Starts the info screen without finishing, so the scanner is resumed when the user comes
	 * back.
	 */
	private final void gotoScanInfo() {
		startActivity(new Intent(this, QrcodeScanInfoActivity.class));
		return;
	}

	/**
	 * Exceptions from CameraManager are logged under TAG and go no further, and onClick still
	 * updates flashOn and the button image.
	 */
	private final void turnOnFlash() {
		try {
			CameraManager.get().turnOnFlashLight();
		} catch (Exception ex) {
			AppUtils.logDebug(TAG, ex.getMessage());
		}
		return;
	}

	private final void turnOffFlash() {
		try {
			CameraManager.get().turnOffFlashLight();
		} catch (Exception ex) {
			AppUtils.logDebug(TAG, ex.getMessage());
		}
		return;
	}
}
