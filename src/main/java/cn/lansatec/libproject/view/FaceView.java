/*
 * A custom view that draws tracked face landmark points over a camera preview. `setFaceInfos`
 * hands it the latest faces and asks for a redraw. `onDraw` then scales each face's preview
 * coordinates to screen coordinates, caches them on the `FaceInfo` and derives a mouth position.
 * Separately, a `Timer` fires once a second and posts a message code to `handler`, chosen from the
 * liveness action type last given to `setCurrentLiveType`. The timer starts in the constructor,
 * stops on detach and restarts on the next attach.
 */
package cn.lansatec.libproject.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.lansatec.LogUtils;
import cn.lansatec.jni.FaceInfo;
import cn.lansatec.libproject.Contants;
import cn.lansatec.libproject.callback.TrackEyePointCallBack;
import cn.lansatec.libproject.callback.TrackHeadLeftPointCallBack;
import cn.lansatec.libproject.callback.TrackHeadRightPointCallBack;
import cn.lansatec.libproject.callback.TrackMouthPointCallBack;
import cn.lansatec.libproject.util.DensityUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class FaceView extends View {

    static {
        LogUtils.makeLogTag("FaceView");
    }

    Paint rectPaint;
    Paint textPaint;
    Paint pointPaint;
    /**
     * Default only; `initPaints` replaces it with 16dp converted to pixels.
     */
    int textSize = 22;
    Context context;
    private int[] centerPoint;
    /**
     * Number of leading entries of `faceInfos` that `onDraw` visits. It must not exceed the
     * array's length.
     */
    private int faceCount;
    /**
     * Read from the timer thread each second. Codes 1004, 1005, 1000 and 1001 map to messages 1,
     * 3, 2 and 4; any other value posts nothing.
     */
    private int currentLiveType;
    /**
     * Both are recomputed on every draw, and `updateScale` makes them equal.
     */
    double scaleX;
    double scaleY;
    FaceInfo[] faceInfos;
    TimerTask timerTask;
    private Timer timer;
    /**
     * Midpoint of landmarks 7 and 8, moved 50 px up and 50 px left.
     */
    private float mouthCenterX;
    private float mouthCenterY;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new DecimalFormat("0.00");
        // The no-argument Handler binds to the Looper of the thread that builds the view, normally
        // the UI thread. Messages from the timer thread are therefore handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Posts a message code depending on the current liveness action type
                if (currentLiveType == 1004) {
                    handler.sendEmptyMessage(1);
                } else if (currentLiveType == 1005) {
                    handler.sendEmptyMessage(3);
                } else if (currentLiveType == 1000) {
                    handler.sendEmptyMessage(2);
                } else if (currentLiveType == 1001) {
                    handler.sendEmptyMessage(4);
                }

            }
        };
        context.getResources();
        this.context = context;
        timer = new Timer();
        // First run immediately, then every 1000 ms on the Timer's own background thread.
        timer.schedule(timerTask, 0, 1000);
        initPaints();

    }

    /**
     * All three paints share the same green at alpha 180. Rectangles use a 5 px stroke, points are
     * 10 px wide, and text uses `textSize`.
     */
    private void initPaints() {

        new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = DensityUtils.dip2px(context, 16);
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.rgb(0x62, 0xd4, 0x44);
        rectPaint.setColor(color);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);
        rectPaint.setAlpha(180);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(color);
        pointPaint.setStrokeWidth(10);
        pointPaint.setAlpha(180);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(color);
        textPaint.setTextSize(textSize);

        textPaint.setAlpha(180);
    }

    /**
     * Only the vertical ratio is used: `scaleX` is overwritten with `scaleY`, so the preview
     * scales uniformly. For example, viewH=1280 and ph=640 give 2.0 for both axes, whatever
     * viewW/pw would be.
     */
    public void updateScale(final int viewW, final int viewH, final int pw, final int ph) {
        scaleY = 1.0 * viewH / ph;
        scaleX = 1.0 * viewW / pw;
        scaleX = scaleY;

    }

    /**
     * Keeps the array reference rather than a copy. `invalidate` is meant to be called on the UI
     * thread and only schedules `onDraw`.
     */
    public void setFaceInfos(final FaceInfo[] faceInfos, final int faceCount) {
        this.faceInfos = faceInfos;
        this.faceCount = faceCount;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Width and height of the preview are passed swapped, so the vertical scale is screen
        // height divided by the preview width constant.
        updateScale(Contants.SCREEN_W, Contants.SCREEN_H, Contants.PREVIEW_H, Contants.PREVIEW_W);
        if (faceInfos != null) {
            for (int i = 0; i < faceCount; i++) {
                FaceInfo faceInfo = faceInfos[i];
                // Faces without landmark arrays are skipped rather than drawn.
                if (faceInfo.pointX == null || faceInfo.pointY == null) continue;
                LogUtils.LOGI("faceinfo", faceInfo.pointX[0] + "  " + faceInfo.pointY[0]);
                final int pointCount = faceInfo.pointX.length;
                // The screen-coordinate arrays are allocated once per `FaceInfo` and reused on
                // later draws.
                if (faceInfo.drawpointX == null) {
                    faceInfo.drawpointX = new float[pointCount];
                }
                if (faceInfo.drawpointY == null) {
                    faceInfo.drawpointY = new float[pointCount];
                }
                for (int j = 0; j < pointCount; j++) {
                    // Each x is scaled, truncated to an int, then shifted by the horizontal
                    // offset; y gets no offset. For example, pointX=100 with scale 1.5 gives 150 +
                    // `PREVIEW_W_OFFSET`.
                    faceInfo.drawpointX[j] = (int) ((double) (faceInfo.pointX[j]) * scaleX) + Contants.PREVIEW_W_OFFSET;
                    faceInfo.drawpointY[j] = (int) ((double) (faceInfo.pointY[j]) * scaleY);
                    canvas.drawPoint(faceInfo.drawpointX[j], faceInfo.drawpointY[j], pointPaint);
                    LogUtils.LOGI("faceinfo", "j = " + j + " " + faceInfo.drawpointX[j] + "  " + faceInfo.drawpointY[j]);
                }

                // Reads landmark indices up to 8, so each drawn face needs at least nine points.
                // Fewer would throw ArrayIndexOutOfBoundsException.
                float x1 = faceInfo.drawpointX[1];
                float y1 = faceInfo.drawpointY[1];
                float x2 = faceInfo.drawpointX[1];
                float y2 = faceInfo.drawpointY[2];
                float x3 = faceInfo.drawpointX[3];
                float y3 = faceInfo.drawpointY[3];
                float x4 = faceInfo.drawpointX[4];
                float y4 = faceInfo.drawpointY[4];
                float x5 = faceInfo.drawpointX[7];
                float y5 = faceInfo.drawpointY[7];
                float x6 = faceInfo.drawpointX[8];
                float y6 = faceInfo.drawpointY[8];
                // Example: x5=300 and x6=400 give 350, then 300 after the 50 px shift.
                mouthCenterX = (x5 + x6) / 2 - 50;
                mouthCenterY = (y5 + y6) / 2 - 50;
                LogUtils.LOGI("faceinfo mouth ", "drawMouthPointx1 = " + mouthCenterX + "drawMouthPointx1 = " + mouthCenterY + "  ");

            }
        }
    }

    public void setTrackHeadLeftPointCallBack(TrackHeadLeftPointCallBack trackHeadLeftPointCallBack) {

    }

    public void setMouthPointPositionCallBack(TrackMouthPointCallBack trackMouthPointCallBack) {

    }

    public void setTrackPointPositionCallBack(TrackEyePointCallBack trackEyePointCallBack) {

    }

    public void setTrackHeadRightPointCallBack(TrackHeadRightPointCallBack trackHeadRightPointCallBack) {

    }

    /**
     * When non-null, the array is read as x at index 0 and y at index 1, so it needs at least two
     * elements.
     */
    public void setCenterPoint(int[] centerPoint) {
        this.centerPoint = centerPoint;
        int frameLayoutHeight = DensityUtils.dip2px(context, 150);
        if (centerPoint != null) {
            int wleft = (centerPoint[0] / 2) - (frameLayoutHeight / 2);
            int wright = (centerPoint[0] / 2) + (frameLayoutHeight / 2);
            int hleft = (centerPoint[1] / 2) - (frameLayoutHeight / 2);
            int hright = (centerPoint[1] / 2) + (frameLayoutHeight / 2);
        }


    }

    /**
     * Takes effect on the next timer tick, within about one second.
     */
    public void setCurrentLiveType(int currentLiveType) {
        this.currentLiveType = currentLiveType;
    }

    /**
     * Only recreates the timer after a detach has cleared it; the first attach keeps the
     * constructor's timer. A new wrapper task is scheduled instead of `timerTask` itself, because
     * Java's Timer rejects a TimerTask that was already scheduled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerTask.run();
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the timer thread. Setting the field to null lets the next attach start
        // a fresh timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

}
