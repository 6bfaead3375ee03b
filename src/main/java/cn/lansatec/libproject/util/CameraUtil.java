package cn.lansatec.libproject.util;

import android.hardware.Camera;

public class CameraUtil {

    /** Whether the device has a camera facing that way (Camera.CameraInfo.CAMERA_FACING_*). */
    public static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }
}
