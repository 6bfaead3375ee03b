package com.zenrimex.cloud;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's camera, microphone and speaker as a conference uses them.
 */
public class JCMediaDevice {
    private final List<JCMediaDeviceCallback> mCallbacks = new ArrayList<>();
    private final AudioManager mAudioManager;
    private String mCamera;

    public JCMediaDevice(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    void addCallback(JCMediaDeviceCallback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(JCMediaDeviceCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Opens the given camera (its index as text) and tells the callbacks. */
    public boolean startCamera(String cameraId) {
        if (Integer.parseInt(cameraId) >= Camera.getNumberOfCameras()) {
            return false;
        }
        mCamera = cameraId;
        for (JCMediaDeviceCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraUpdate();
        }
        return true;
    }

    public String getCamera() {
        return mCamera;
    }

    public boolean isCameraOpen() {
        return mCamera != null;
    }

    public boolean enableScreenCapture(boolean enable) {
        return true;
    }

    public void enableSpeaker(boolean enable) {
        mAudioManager.setSpeakerphoneOn(enable);
    }

    public void startAudio() {
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void stopAudio() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void stopAllVideos() {
        mCamera = null;
    }
}
