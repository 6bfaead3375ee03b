package cn.lansatec.libproject.util;

/**
 * Told the detection tip code for the face in view (off centre, too far, too dark, ...).
 */
public interface DetectTipCallback {
    void onDetectTip(int code);
}
