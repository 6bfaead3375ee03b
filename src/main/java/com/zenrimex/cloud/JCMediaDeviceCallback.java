package com.zenrimex.cloud;

/**
 * Events of the media device.
 */
public interface JCMediaDeviceCallback {
    void onCameraUpdate();

    void onAudioOutputTypeChange(int type);

    void onDeviceError(boolean audio);

    void onRenderReceived(JCMediaDeviceVideoCanvas canvas);

    void onRenderStart(JCMediaDeviceVideoCanvas canvas);
}
