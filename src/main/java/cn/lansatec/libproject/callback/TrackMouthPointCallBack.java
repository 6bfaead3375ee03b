package cn.lansatec.libproject.callback;

/**
 * Told where the tracked point of the face is on screen.
 */
public interface TrackMouthPointCallBack {
    void onMouthPoint(float x, float y);
}
