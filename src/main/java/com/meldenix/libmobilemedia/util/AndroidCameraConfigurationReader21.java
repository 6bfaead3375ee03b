package com.meldenix.libmobilemedia.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import cmb.shield.InstallDex;

import java.util.ArrayList;
import java.util.List;

import org.linphone.mediastream.Log;
import org.linphone.mediastream.MediastreamerAndroidContext;

/**
 * Lists the device cameras through the camera2 CameraManager, using the context held by
 * MediastreamerAndroidContext. For each camera id it reads the lens facing, the sensor orientation
 * and the JPEG output sizes, and builds an AndroidCamera from them. The result is an empty array
 * when there is no context or when camera access fails.
 */
public class AndroidCameraConfigurationReader21 {

    public AndroidCameraConfigurationReader21() {
        InstallDex.stub();
    }

    @TargetApi(21)
    public static AndroidCameraConfiguration.AndroidCamera[] probeCameras() {
        Context context = MediastreamerAndroidContext.getContext();
        if (context != null) {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIds = manager.getCameraIdList();
                List<AndroidCameraConfiguration.AndroidCamera> cams = new ArrayList<AndroidCameraConfiguration.AndroidCamera>(cameraIds.length);
                int availableCam = 0;
                for (int i = 0; i < cameraIds.length; i++) {
                    String id = cameraIds[i];
                    Log.i("Camera","cameraid is " + id);
                    System.out.println("The CameraID is " + id);
                    CameraCharacteristics c = manager.getCameraCharacteristics(id);
                    // Only LENS_FACING_FRONT counts as front-facing; back and external lenses both
                    // give false.
                    boolean frontFacing = c.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT;
                    int orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
                    Size[] sizes = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
                    // A camera with no JPEG sizes is left out, but the loop index is still passed
                    // as its number. For example, if ids 0, 1 and 2 are probed and 1 has no sizes,
                    // the cameras kept are numbered 0 and 2.
                    if (sizes != null) {
                        List<AndroidCameraConfiguration.AndroidCamera.Size> cfgs = new ArrayList<AndroidCameraConfiguration.AndroidCamera.Size>(sizes.length);
                        for (int j = 0; j < sizes.length; j++) {
                            Size size = sizes[j];
                            cfgs.add(new AndroidCameraConfiguration.AndroidCamera.Size(size.getWidth(), size.getHeight()));
                        }
                        cams.add(new AndroidCameraConfiguration.AndroidCamera(i, frontFacing, cfgs, orientation));
                        availableCam++;
                    }
                }
                // availableCam always equals cams.size(), so the array passed in is filled
                // exactly.
                return cams.toArray(new AndroidCameraConfiguration.AndroidCamera[availableCam]);
            } catch (CameraAccessException e) {
                Log.e(e);
            }
        }
        return new AndroidCameraConfiguration.AndroidCamera[0];
    }
}
