package cn.lansatec.libproject.callback;

/**
 * Told where the tracked point of the face is on screen.
 */
public interface TrackHeadLeftPointCallBack {
    void onHeadLeftPoint(float x, float y);
}
