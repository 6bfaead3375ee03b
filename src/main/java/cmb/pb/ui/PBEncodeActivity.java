/*
 * Builds a QR code from the launching intent, draws the app icon scaled into its centre, and shows
 * it with the intent's text below it. The encoder made in onResume is kept in a field, and the
 * save and share paths reuse it to encode the image again at 400 by 400 pixels before writing a
 * PNG to external storage. A hidden menu button opens a dialog that routes to either sharing or
 * saving.
 */
package cmb.pb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cmb.AppUtils;
import cmb.StringDecoder;
import cmb.pb.R;
import cmb.pb.util.zxing.encode.QRCodeEncoder;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the QR code built from the launching intent, with the app icon drawn
 * in its centre, and lets the user share or save it.
 */
public class PBEncodeActivity extends BaseActivity {

	public static final String defaultTextA = "";
	public static final String defaultTextB = "";

	private static final String TAG = PBEncodeActivity.class.getSimpleName();

	private QRCodeEncoder encoder;
	/**
	 * Passed to the encoder as its dimension, while every encodeAsBitmap call here asks for 400 by
	 * 400 explicitly.
	 */
	private static int qrSize = 400;

	String pendingText = defaultTextA;

	final String[] dialogItems = new String[] {
			StringDecoder.toString(""), StringDecoder.toString(""),
			StringDecoder.toString("") };

	/**
	 * Any intent that is missing or carries an action other than the two accepted ones finishes
	 * the activity at once, so no layout is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();

		if (intent != null) {
			final String action = intent.getAction();
			if (StringDecoder.toString("").equals(action)
					|| StringDecoder.toString("").equals(action)) {
				setContentView(R.layout.encode_show);
				initViews();
				return;
			}
		}
		finish();
	}

	/**
	 * Both back controls just finish the activity. The menu button is hidden here with GONE, so
	 * its dialog opens only if the button is made visible.
	 */
	private final void initViews() {
		Button backBtn = (Button) findViewById(R.id.gBtnGoBack);
		if (backBtn != null) {
			backBtn.setText(StringDecoder.toString(""));
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PBEncodeActivity.this.finish();
				}
			});
		}
		View view = findViewById(R.id.gIvGoBack);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PBEncodeActivity.this.finish();
				}
			});
		}

		TextView tv = (TextView) findViewById(R.id.gTvMenuTitle);
		if (tv != null) {
			tv.setText(StringDecoder.toString(""));
		}

		Button btnRelogin = (Button) findViewById(R.id.gBtnGoRelogin);
		if (btnRelogin != null) {
			btnRelogin.setText(StringDecoder.toString(""));
			btnRelogin.setVisibility(View.GONE);
			btnRelogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							PBEncodeActivity.this);
					alertBuilder.setTitle(StringDecoder.toString(""))
							.setItems(dialogItems,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The index is passed on before dismissing. Only
											// indices 0 and 1 have actions, so choosing the third
											// of the three items closes the dialog with no effect.
											handleMenuChoice(which);
											dialog.dismiss();
										}
									}).show();
				}
			});
		}
	}

	/**
	 * The contents argument is not read; the name is a prefix plus the current millisecond time,
	 * cut to 24 characters. With a 13-digit time, a prefix longer than 11 characters loses
	 * trailing digits, so two saves in close succession can share a name.
	 */
	static private CharSequence generateFileName(CharSequence contents) {

		long currentMillis = System.currentTimeMillis();

		String fileName = StringDecoder.toString("")
				+ String.valueOf(currentMillis);

		if (fileName.length() > 24) {

			return fileName.substring(0, 24);
		} else {
			return fileName;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		{
			WindowManager manager = (WindowManager) getSystemService(StringDecoder
					.toString(""));
			Display display = manager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			int smallerDimension = width < height ? width : height;
			smallerDimension = smallerDimension * 7 / 8;
		}
		int dimension = qrSize;

		Intent intent = getIntent();
		try {
			encoder = new QRCodeEncoder(this, intent, dimension);
			final Bitmap bitmap = encoder.encodeAsBitmap(400, 400);
			Bitmap logo = overlayLogo(bitmap);
			ImageView view = (ImageView) findViewById(R.id.image_view);
			view.setImageBitmap(logo);

			TextView contents = (TextView) findViewById(R.id.contents_text_view);
			String short_encodeTypeExtra = intent
					.getStringExtra(StringDecoder.toString(""));
			// If the extra is absent, replaceAll below throws a NullPointerException, which
			// reaches the generic catch and only shows a toast.
			AppUtils.logDebug(TAG, StringDecoder.toString("") + short_encodeTypeExtra);
			short_encodeTypeExtra = short_encodeTypeExtra.replaceAll(
					StringDecoder.toString(""), "");
			AppUtils.logDebug(TAG, StringDecoder.toString("") + short_encodeTypeExtra);
			contents.setText(short_encodeTypeExtra);

		} catch (WriterException e) {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
			AppUtils.showToast(this, StringDecoder.toString(""));
			encoder = null;
		} catch (IllegalArgumentException e) {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
			AppUtils.showToast(this, StringDecoder.toString(""));
			encoder = null;

		} catch (Exception e) {
			AppUtils.showToast(this, StringDecoder.toString("")
					+ e.getMessage() + "");
		}
	}

	/**
	 * Re-encodes and overlays the logo, then writes a PNG under a time-based name, toasts the path
	 * and asks the media scanner to index it. Returns the absolute path, or null on any failure
	 * before writing.
	 */
	private final String saveAndScanQrImage() {

		if (encoder == null) {
			AppUtils.logDebug(TAG, StringDecoder.toString(""));
			return null;
		}
		String contents = encoder.getContents();
		final int width = 400;
		final int height = 400;

		Bitmap rwBitmap = null;
		try {
			Bitmap bitmap = encoder.encodeAsBitmap(width, height);
			rwBitmap = overlayLogo(bitmap);
			if (rwBitmap == null)
				return null;
		} catch (WriterException e) {
			AppUtils.logDebug(TAG, e.getMessage());
			return null;
		}

		String path = null;

		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, StringDecoder.toString(""));
		File newDir = new File(dir, StringDecoder.toString(""));
		// The directory is created only when missing; a failed mkdirs stops the save with a toast.
		if (!newDir.exists() && !newDir.mkdirs()) {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + newDir);
			AppUtils.showToast(this, StringDecoder.toString(""));
			return null;
		}

		File file = new File(newDir, generateFileName(contents)
				+ StringDecoder.toString(""));
		try {
			// Any existing file with the same name is removed first so the stream writes a fresh
			// file.
			file.delete();
		} catch (Exception e) {
			// nothing
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 0 has no effect on the output.
			rwBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
		} catch (FileNotFoundException e) {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + file
					+ StringDecoder.toString("") + e);
			AppUtils.showToast(this, StringDecoder.toString(""));
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();

				} catch (IOException e) {
					// do nothing
				}
			}
		}

		path = file.getAbsolutePath();

		AppUtils.logDebug(TAG, StringDecoder.toString("") + path);

		Toast.makeText(this, StringDecoder.toString("") + path,
				Toast.LENGTH_LONG).show();

		try {
			// The scan makes the new image visible to gallery apps; its failure does not change
			// the returned path.
			MediaScannerConnection.scanFile(this, new String[] { path }, null,
					null);
		} catch (Exception e) {
			// ignore
		}

		return path;
	}

	/**
	 * Same encoding and write steps as the save path, but to one fixed file name, so each share
	 * overwrites the previous image. On success it shows no toast and starts no media scan.
	 */
	private final String saveQrImageQuietly() {

		if (encoder == null) {
			AppUtils.logDebug(TAG, StringDecoder.toString(""));
			return null;
		}
		final int width = 400;
		final int height = 400;

		Bitmap rwBitmap = null;
		try {
			Bitmap bitmap = encoder.encodeAsBitmap(width, height);
			rwBitmap = overlayLogo(bitmap);
			if (rwBitmap == null)
				return null;
		} catch (WriterException e) {
			AppUtils.logDebug(TAG, e.getMessage());
			return null;
		}

		String path = null;

		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, StringDecoder.toString(""));
		File newDir = new File(dir, StringDecoder.toString(""));
		if (!newDir.exists() && !newDir.mkdirs()) {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + newDir);
			AppUtils.showToast(this, StringDecoder.toString(""));
			return null;
		}

		File file = new File(newDir, StringDecoder.toString(""));
		try {
			file.delete();
		} catch (Exception e) {
			// nothing
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			rwBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
		} catch (FileNotFoundException e) {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + file
					+ StringDecoder.toString("") + e);
			AppUtils.showToast(this, StringDecoder.toString(""));
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();

				} catch (IOException e) {
					// do nothing
				}
			}
		}

		path = file.getAbsolutePath();

		AppUtils.logDebug(TAG, StringDecoder.toString("") + path);

		return path;

	}

	/**
	 * Each branch catches its own exceptions so a failure shows a toast instead of crashing the
	 * dialog callback.
	 */
	private final void handleMenuChoice(int position) {
		if (position == 0) {

			try {
				shareQrImage();
			} catch (Exception e) {
				Toast.makeText(
						this,
						StringDecoder.toString("")
								+ e.getMessage() + "", Toast.LENGTH_LONG)
						.show();
			}
		} else if (position == 1) {
			try {
				saveAndScanQrImage();
			} catch (Exception e) {
				AppUtils.logDebug(TAG, e.getMessage());
				Toast.makeText(
						this,
						StringDecoder.toString("")
								+ e.getMessage() + "", Toast.LENGTH_LONG)
						.show();
			}

		}

	}

	/**
	 * Writes the image first and aborts with a toast when no path comes back, so the share intent
	 * never points at a missing file.
	 */
	private final void shareQrImage() {
		String path = null;
		try {
			path = saveQrImageQuietly();
		} catch (Exception e) {
			// ignore
		}

		if (AppUtils.isEmpty(path)) {
			Toast.makeText(this, StringDecoder.toString(""),
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(StringDecoder.toString(""));
		intent.putExtra(StringDecoder.toString(""),
				StringDecoder.toString(""));

		final Intent sourceIntent = getIntent();
		String subject = sourceIntent
				.getStringExtra(StringDecoder.toString(""));
		// A missing or empty subject extra falls back to a default subject string.
		if (AppUtils.isEmpty(subject)) {
			subject = StringDecoder.toString("");
		}
		intent.putExtra(StringDecoder.toString(""),
				subject);

		// The stream Uri is formed by putting a prefix before the absolute file path.
		intent.putExtra(StringDecoder.toString(""),
				Uri.parse(StringDecoder.toString("")
						+ path));
		intent.setType(StringDecoder.toString(""));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The chooser is given a null title, so the system default title is shown.
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the QR size with the icon drawn over its centre, or null
	 * if the input is null or drawing throws. Callers treat null as failure.
	 */
	private final Bitmap overlayLogo(Bitmap qrBitmap) {
		if (qrBitmap == null)
			return null;

		int qrW = qrBitmap.getWidth();
		int qrH = qrBitmap.getHeight();

		int logoWidth = qrW / 5;
		int logoHeight = qrH / 5;

		// logo is scaled to 32/280 of the QR code's size
		int tranLogoW = (qrW << 5) / 280;
		// For a 400 by 400 code, 400 shifted left by 5 is 12800, and 12800 / 280 truncates to 45,
		// so the icon becomes 45 by 45.
		int tranLogoH = (qrH << 5) / 280;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		Bitmap orginLogoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon, opt);

		Matrix matrix = new Matrix();
		// Separate X and Y scales stretch the icon to the target size even when its aspect ratio
		// differs.
		float scaleX = (float) tranLogoW / orginLogoBitmap.getWidth();
		float scaleY = (float) tranLogoH / orginLogoBitmap.getHeight();
		matrix.setScale(scaleX, scaleY);
		Bitmap tranLogoBitmap = Bitmap.createBitmap(orginLogoBitmap, 0, 0,
				orginLogoBitmap.getWidth(), orginLogoBitmap.getHeight(),
				matrix, false);

		Bitmap endQrBitmap = Bitmap.createBitmap(qrW, qrH, Bitmap.Config.ARGB_8888);
		try {
			Canvas cv = new Canvas(endQrBitmap);
			cv.drawBitmap(qrBitmap, 0, 0, null);
			// The centre offset for the 400 and 45 case is (400 - 45) / 2 = 177 on each axis.
			cv.drawBitmap(tranLogoBitmap, Math.abs(qrW - tranLogoW) / 2,
					Math.abs(qrH - tranLogoH) / 2, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		} catch (Exception e) {
			endQrBitmap = null;
			e.getStackTrace();
		}

		return endQrBitmap;
	}

}
