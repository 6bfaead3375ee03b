package cmb.pb.util.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes a QR code (or another code zxing reads) from a picture file on its own
 * thread; the caller polls {@link #isFinished()} and then takes {@link #getResult()},
 * which is null when nothing could be read.
 */
public class DecodeImageFileThread extends Thread {

	private static final String TAG = DecodeImageFileThread.class.getSimpleName();
	/** Longest side the picture is scaled down to before decoding. */
	private static final int MAX_SIDE = 1024;

	private final String imagePath;
	private volatile boolean finished = false;
	private volatile Result result = null;

	public DecodeImageFileThread(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public void run() {
		try {
			result = decode(imagePath);
		} catch (RuntimeException e) {
			Log.w(TAG, "decoding " + imagePath + " failed", e);
			result = null;
		} finally {
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public Result getResult() {
		return result;
	}

	private static Result decode(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = loadBitmap(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

		MultiFormatReader multiReader = new MultiFormatReader();
		try {
			return multiReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			// try the QR reader on the other binarizer below
		} finally {
			multiReader.reset();
		}
		QRCodeReader qrReader = new QRCodeReader();
		try {
			return qrReader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		} finally {
			qrReader.reset();
		}
	}

	private static Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		int longest = Math.max(options.outWidth, options.outHeight);
		while (longest / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
