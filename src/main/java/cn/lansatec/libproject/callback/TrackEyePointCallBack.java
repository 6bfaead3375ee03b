package cn.lansatec.libproject.callback;

/**
 * Told where the tracked point of the face is on screen.
 */
public interface TrackEyePointCallBack {
    void onEyePoint(float x1, float y1, float x2, float y2);
}
