package com.meldenix.libmobilemedia.util;

import android.hardware.Camera;

import cmb.shield.InstallDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists cameras through the legacy Camera API. Each index is opened briefly to read its supported
 * preview sizes, then released; facing and orientation come from CameraInfo.
 */
class AndroidCameraConfigurationReader9 {

    AndroidCameraConfigurationReader9() {
        InstallDex.stub();
    }

    public static AndroidCameraConfiguration.AndroidCamera[] probeCameras() {
        List<AndroidCameraConfiguration.AndroidCamera> cams = new ArrayList<AndroidCameraConfiguration.AndroidCamera>(Camera.getNumberOfCameras());
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            // Camera.open throws a RuntimeException if the camera is held elsewhere, which ends
            // the whole probe.
            Camera c = Camera.open(i);
            // A facing value of 1 is Camera.CameraInfo.CAMERA_FACING_FRONT.
            cams.add(new AndroidCameraConfiguration.AndroidCamera(i, info.facing == 1, info.orientation, c.getParameters().getSupportedPreviewSizes()));
            c.release();
        }
        return cams.toArray(new AndroidCameraConfiguration.AndroidCamera[cams.size()]);
    }
}
