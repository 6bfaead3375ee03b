package cn.lansatec.libproject;

/**
 * Sizes of the screen and the camera preview, set by the liveness screen as it lays out.
 */
public class Contants {
    public static int SCREEN_W;
    public static int SCREEN_H;
    public static int PREVIEW_W = 640;
    public static int PREVIEW_H = 480;
    public static int PREVIEW_W_OFFSET;
    public static int PREVIEW_H_OFFSET;
}
