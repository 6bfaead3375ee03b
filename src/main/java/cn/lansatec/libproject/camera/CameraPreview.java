package cn.lansatec.libproject.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import cn.lansatec.LogUtils;
import cn.lansatec.libproject.Contants;

/**
 * The camera's preview on screen. It opens the camera facing the given way (front 1, back 0) and
 * hands each preview frame to its callback while frames are to be pushed.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface CWPreviewCallback {
        void onCameraOpen(Camera camera);

        /** A frame: its bytes, width, height, format, the display's rotation and the camera's facing. */
        void onPreviewData(byte[] data, int width, int height, int format, int rotation, int facing);
    }

    private CWPreviewCallback callback;
    private Camera camera;
    private int facing;
    private int screenOrientation;
    private int screenWidth;
    private int screenHeight;
    private volatile boolean pushFrame;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCWPreviewCallback(CWPreviewCallback cb) {
        callback = cb;
    }

    public void setCaremaId(int cameraFacing) {
        facing = cameraFacing;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setPushFrame(boolean push) {
        pushFrame = push;
    }

    public void startCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    LogUtils.LOGE("CameraPreview", "open camera " + i + ": " + e.getMessage());
                    return;
                }
            }
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(Contants.PREVIEW_W, Contants.PREVIEW_H);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
        camera.setPreviewCallback(this);
        if (callback != null) {
            callback.onCameraOpen(camera);
        }
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            LogUtils.LOGE("CameraPreview", "preview display: " + e.getMessage());
        }
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (pushFrame && callback != null) {
            Camera.Size size = cam.getParameters().getPreviewSize();
            callback.onPreviewData(data, size.width, size.height, ImageFormat.NV21, screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0, facing);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                LogUtils.LOGE("CameraPreview", "preview display: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
