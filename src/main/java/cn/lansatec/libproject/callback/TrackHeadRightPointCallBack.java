package cn.lansatec.libproject.callback;

/**
 * Told where the tracked point of the face is on screen.
 */
public interface TrackHeadRightPointCallBack {
    void onHeadRightPoint(float x, float y);
}
