// Stand-in for BGA qrcode's scanner view (cn.bingoogolapple.qrcode, not served). The camera is the
// device's: startCamera opens it with a preview callback, and each preview frame (NV21, its Y plane
// first) goes to processData while spotting is on; the first result goes to the delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

	/** The screen that gets the scan's outcome. */
	public interface a_2 {
		void onScanQRCodeSuccess(String result);

		void onCameraAmbientBrightnessChanged(boolean isDark);

		void onScanQRCodeOpenCameraError();

		/** The library's debug log, as its subclasses call it by this name. */
		static void a(String msg) {
			cn.bingoogolapple.qrcode.core.a_2.a(msg);
		}
	}

	protected ScanBoxView mScanBoxView;
	protected a_2 mDelegate;
	protected Camera mCamera;
	protected boolean mSpotAble;

	public QRCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mScanBoxView = new ScanBoxView(context);
		addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setupReader();
	}

	protected abstract void setupReader();

	protected abstract d processData(byte[] data, int width, int height, boolean isRetry);

	public void setDelegate(a_2 delegate) {
		mDelegate = delegate;
	}

	public ScanBoxView getScanBoxView() {
		return mScanBoxView;
	}

	public boolean isShowLocationPoint() {
		return false;
	}

	public boolean isAutoZoom() {
		return false;
	}

	/** No zoom here: the result is always reported. */
	protected boolean transformToViewCoordinates(PointF[] points, Rect scanBoxAreaRect, boolean isNeedAutoZoom, String result) {
		return false;
	}

	public void startCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			mCamera = null;
			if (mDelegate != null) {
				mDelegate.onScanQRCodeOpenCameraError();
			}
		}
	}

	public void startSpot() {
		mSpotAble = true;
	}

	public void stopCamera() {
		mSpotAble = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void openFlashlight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void closeFlashlight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
	}

	public void onDestroy() {
		stopCamera();
		mDelegate = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!mSpotAble || mDelegate == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		d result = processData(data, size.width, size.height, false);
		if (result != null && result.a != null) {
			mSpotAble = false;
			mDelegate.onScanQRCodeSuccess(result.a);
		}
	}
}
