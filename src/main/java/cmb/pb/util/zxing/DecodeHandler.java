package cmb.pb.util.zxing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cmb.pb.R;
import cmb.pb.ui.PBCaptureActivity;
import cmb.pb.util.zxing.camera.CameraManager;
import cmb.pb.util.zxing.camera.PlanarYUVLuminanceSource;
import cmb.StringDecoder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Runs on a looper thread and handles two messages. A decode message carries a camera frame in obj
 * and its width and height in arg1 and arg2; the handler rotates the frame, decodes it with a
 * MultiFormatReader set up from the given hints, and posts success (with the result and a rendered
 * bitmap) or failure to the capture activity's handler. A quit message stops this thread's looper.
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final PBCaptureActivity captureActivity;
	private final MultiFormatReader reader;

	DecodeHandler(PBCaptureActivity captureActivity, Hashtable<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		reader.setHints(hints);
		
		this.captureActivity = captureActivity;
	}

	@Override
	public void handleMessage(Message message) {
	    switch (message.what) {
	    case R.id.decode:
	        decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
	        break;

	    case R.id.quit:
	        // Ends the message loop of the thread this handler runs on.
	        Looper.myLooper().quit();
	        break;
	    }
	}
	
	private final void decodeFrame(byte[] yuvData, int width, int height) {
		long startTime = System.currentTimeMillis();
		Result result = null;
		// Same length as the input, but only the first width*height bytes are written, so any
		// bytes past the luminance plane stay zero.
		byte[] rotatedData = new byte[yuvData.length];
		
		// Rotate the frame by 90 degrees so width and height are swapped
		for (int row = 0; row < height; row++) {
		    for (int col = 0; col < width; col++) {
		        rotatedData[col * height + height - row - 1] = yuvData[row * width + col];
		    }
		}
		
		// Height and width are passed swapped because the rotated image is height pixels wide.
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, height, width);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		
		try {
	        result = reader.decodeWithState(binaryBitmap);
	    } catch (ReaderException e) {
	        // no barcode found in this frame
	    } finally {
	        // Resetting after every attempt, successful or not, clears reader state before the
	        // next frame.
	        reader.reset();
	    }

		if (result != null) {
			long endTime = System.currentTimeMillis();
			Log.d(DecodeHandler.TAG, new StringBuilder(StringDecoder.toString("")).append(endTime - startTime)
			        .append(StringDecoder.toString("")).append(result.toString()).toString());
			Message successMessage = Message.obtain(captureActivity.getHandler(), R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			// The rendered bitmap is sent alongside the result in the message bundle.
			bundle.putParcelable(StringDecoder.toString(""), source.renderBitmap());
			successMessage.setData(bundle);
			successMessage.sendToTarget();
		} else {
			Message failureMessage = Message.obtain(captureActivity.getHandler(), R.id.decode_failed);
			failureMessage.sendToTarget();
		}
	}

}
