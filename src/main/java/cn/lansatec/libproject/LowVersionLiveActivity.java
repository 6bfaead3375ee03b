/*
 * Runs a camera liveness check in which frames from CameraPreview are pushed into LansatecSDK, and
 * the SDK reports tips, finished actions and failures back through the callback interfaces this
 * activity implements. Each attempt uses a group of randomly drawn head-turn, blink and mouth
 * actions, preceded by a prepare countdown. onPrepareSuccess and onActionResult raise
 * completedActions and post message 101, and LiveHandler then starts the next action or, when the
 * count reaches totalActions, saves the best faces and reports success. Failures post 122 or 225.
 * Message 122 retries with a new group while the back, skip and fail counts stay below
 * Bulider.groupCount; otherwise the outcome goes to the Bulider callbacks and showResult. The
 * timer tasks and the handler hold the activity only through weak references, startDetect and
 * stopDetect follow onRestart and onStop, and the light sensor adjusts screen brightness.
 */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lansatec.LansatecSDK;
import cn.lansatec.LogUtils;
import cn.lansatec.callback.FaceInfoCallback;
import cn.lansatec.callback.FrameInfoCallback;
import cn.lansatec.callback.LivessCallback;
import cn.lansatec.jni.FaceInfo;
import cn.lansatec.libproject.callback.TrackEyePointCallBack;
import cn.lansatec.libproject.callback.TrackHeadLeftPointCallBack;
import cn.lansatec.libproject.callback.TrackHeadRightPointCallBack;
import cn.lansatec.libproject.callback.TrackMouthPointCallBack;
import cn.lansatec.libproject.camera.CameraPreview;
import cn.lansatec.libproject.entity.LivenessFaceInfo;
import cn.lansatec.libproject.event.EventLog;
import cn.lansatec.libproject.util.CameraUtil;
import cn.lansatec.libproject.util.DensityUtil;
import cn.lansatec.libproject.util.DetectTipCallback;
import cn.lansatec.libproject.util.LightSensorUtil;
import cn.lansatec.libproject.util.NavigationBarUtil;
import cn.lansatec.libproject.util.NullUtils;
import cn.lansatec.libproject.util.SystemUtil;
import cn.lansatec.libproject.view.NormalFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

//此activity是针对低版本手机使用的活体检测界面
public class LowVersionLiveActivity extends Activity implements SensorEventListener, ViewTreeObserver.OnGlobalLayoutListener, FaceInfoCallback, LivessCallback, FrameInfoCallback, TrackEyePointCallBack, TrackHeadLeftPointCallBack, TrackHeadRightPointCallBack, TrackMouthPointCallBack, CameraPreview.CWPreviewCallback, DetectTipCallback {
    /**
     * Steps finished in the current attempt. The prepare stage counts as the first step, so the
     * action now running is groupActionIds[completedActions - 1]. Changes to it are guarded by a
     * lock on the class, because SDK callbacks and reset() both modify it.
     */
    int completedActions;
    /**
     * Action code taken from groupActionIds for the step now running, and passed to showActionTip
     * and startAction.
     */
    int currentActionId;
    /**
     * One Bundle reused for every frame-rate message. It is filled again before each send in
     * onFrameRate.
     */
    Bundle frameBundle;
    public TextView frameInfoText;
    protected SensorManager sensorManager;
    CameraPreview cameraPreview;
    private ImageView cancelButton;
    private ImageView soundButton;
    TextView bottomTimeText;
    private RelativeLayout bgLayout;
    private ImageView insideCircle;
    private ImageView outsideCircle;
    private ImageView circlePreviewView;
    private TextView tipText;
    private LinearLayout tipLayout;
    /**
     * Set in onCameraOpen. onGlobalLayout needs it in landscape to derive the preview height from
     * the camera's aspect ratio.
     */
    Camera.Size previewSize;
    int orientation;
    /**
     * Set when low light forced full brightness. A later normal reading uses it to know the
     * brightness must go back to 0.5.
     */
    boolean brightnessDimmed;
    private final String logTag;
    public LansatecSDK sdk;
    /**
     * Return value of cwInit, where 0 means ready. reset() only restarts SDK detection when this
     * is 0; any other value makes it post failure message 122 with code 720.
     */
    public int initResult;
    /**
     * Becomes true once the sample with id 1 finishes loading. playMainSound does nothing before
     * then.
     */
    boolean soundLoaded;
    volatile boolean stopRequested;
    /**
     * Cleared whenever an action prompt is played. playMainSound requires it to be true.
     */
    boolean playAllowed;
    /**
     * Time of the last main prompt. It limits the main prompt to one play per
     * Bulider.playDuration, and reset() and startDetect set it to 0 so the next call can play at
     * once.
     */
    long lastPlayTime;
    LiveHandler uiHandler;
    public SoundPool soundPool;
    /**
     * Maps the prompt names used in startAction to the ids returned by SoundPool.load.
     */
    public Map<String, Integer> soundIds;
    int currentSoundId;
    private long actionStartTime;
    private long groupStartTime;
    /**
     * Number of actions in the group plus one for the prepare stage. For example, 3 drawn actions
     * give 4, and message 101 finishes the check when completedActions reaches 4.
     */
    int totalActions;
    /**
     * 1 when CameraUtil reports camera 1, otherwise 0.
     */
    int cameraId;
    /**
     * Set to true at the start of each prepare countdown. onDetectTip sets it to false for every
     * tip except code 0. When the prepare stage times out, message 225 records result 3 if it is
     * still true and 2 if it is false.
     */
    boolean tipEnabled;
    /**
     * Guard that makes showResult and onServerResult act only once per attempt. reset() and
     * failByInvisible clear it.
     */
    boolean finishing;
    /**
     * True between stopDetect and startDetect. While it is set, frames are not pushed, sounds do
     * not play, and results are ignored.
     */
    boolean paused;
    /**
     * Makes startDetect skip checkBackCount on the first start from onCreate, so only later
     * restarts count as returns.
     */
    boolean firstResume;
    boolean livenessDone;
    boolean soundEnabled;
    /**
     * Action codes for the current attempt, taken from groupActions by failCount.
     */
    public List<Integer> groupActionIds;
    /**
     * Event-log record of the current attempt. startPrepareTimer creates it, endPrepare sets its
     * duration and result, and its actions list takes actionRecords.
     */
    private EventLog.GroupInfo actionGroup;
    private List<EventLog.ActionInfo> actionRecords;
    private EventLog.ActionInfo currentAction;
    CountdownTask countdownTask;
    PreTimerTask preTimerTask;
    /**
     * Time of the last tip shown. onDetectTip uses it to show at most one tip per second.
     */
    long lastTipTime;
    /**
     * Pre-drawn action lists keyed 0 to Bulider.groupCount - 1, one for each attempt the activity
     * may make.
     */
    Map<Integer, List<Integer>> groupActions;
    private Toast toast;
    LocalBroadcastManager localBroadcastManager;
    LiveBroadcastReceiver liveReceiver;
    LiveServerBroadcastReceiver serverReceiver;
    /**
     * Counts returns after stopDetect. backCount + skipCount + failCount is compared with
     * Bulider.groupCount to decide whether another attempt is allowed.
     */
    int backCount;
    int failCount;
    int skipCount;
    /**
     * -1 means the next checkBackCount may count a return. stopDetect sets it back to -1, so each
     * stop adds at most one to backCount.
     */
    private int backFlag;
    /**
     * Only appears in the log, to tell reset() calls apart.
     */
    private int resetCount;

    public LowVersionLiveActivity() {
        // Sets only the non-default starting values. Every other field keeps its Java default
        // until onCreate and startDetect run.
        this.logTag = LogUtils.makeLogTag("LiveActivity");
        this.finishing = false;
        this.playAllowed = true;
        this.lastTipTime = 0L;
        this.frameBundle = new Bundle();
        this.tipEnabled = true;
        this.failCount = 0;
        this.skipCount = 0;
        this.backCount = 0;
        this.backFlag = -1;
        this.soundEnabled = false;
        this.firstResume = true;
        this.resetCount = 0;
        this.lastPlayTime = 0L;
        this.brightnessDimmed = false;
    }

    private void initSdk() {
        // cwInit returning 0 fires onInitializeSucc. A non-zero return throws nothing and fires no
        // callback, so reset() later routes that case to failure message 122.
        try {
            this.initResult = this.sdk.cwInit(this, Bulider.licence);
            if (this.initResult == 0 && Bulider.mInitializeCallBack != null) {
                Bulider.mInitializeCallBack.onInitializeSucc();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Bulider.mInitializeCallBack != null) {
                // When init throws, the receiver is registered first so a face-compare broadcast
                // sent in reply to onInitializeFail reaches onFaceCompareResult.
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action.broadcast.live");
                this.liveReceiver = new LiveBroadcastReceiver();
                this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
                this.localBroadcastManager.registerReceiver(this.liveReceiver, intentFilter);
                Bulider.mInitializeCallBack.onInitializeFail(e);
            }
        }
    }

    private void resetTipViews() {
    }

    private void clearBestFace() {
        // Called by message 101 just before the first action starts, so the best face kept by the
        // SDK is collected again from the action stage.
        this.sdk.cwClearBestFace();
    }

    private void onLivenessComplete() {
        livenessDone = true;
        // Sets livenessDone before reporting, so a late onLivenessFail is ignored and showResult
        // reports the check as passed.
        if (Bulider.mDetectCallBack == null) {
            // With no detect callback, the completed check goes straight to its result (618).
            showResult(false, 0.0, "", 618, null);
        } else {
            // The server receiver is registered before onLivenessSuccess is called, so an
            // action.broadcast.server reply sent after the callback reaches onServerResult.
            localBroadcastManager = LocalBroadcastManager.getInstance(LowVersionLiveActivity.this);
            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("action.broadcast.server");
            serverReceiver = new LiveServerBroadcastReceiver();
            localBroadcastManager.registerReceiver(serverReceiver, intentFilter3);
            // Reads the face data that saveFaceData stored in Bulider just before, so saveFaceData
            // must run first.
            LivenessFaceInfo livenessFaceInfo = new LivenessFaceInfo();
            livenessFaceInfo.setClipedBestface(Bulider.clipedBestFaceData);
            livenessFaceInfo.setNextface(Bulider.nextFaceData);
            livenessFaceInfo.setNextInfo(Bulider.nextInfo);
            livenessFaceInfo.setBestInfo(Bulider.bestInfo);
            livenessFaceInfo.setBestface(Bulider.bestFaceData);
            if (Bulider.mDetectCallBack != null) {
                Bulider.mDetectCallBack.onLivenessSuccess(livenessFaceInfo);
                EventLog.setResultCode(0);
                Bulider.mDetectCallBack.onEventInfo(EventLog.getEventInfo());
            }
        }
    }

    private void nextAction() {
        // Sets the wait before message 101. It is 500 ms after the prepare stage (completedActions
        // 1) and 1000 ms between actions. When the last action completes, livenessDone is set and
        // the wait is 500 ms. For example, with totalActions 4: counts 2 and 3 wait 1000 ms, and
        // count 4 waits 500 ms before 101 finishes the check.
        int delay = 500;
        if ((completedActions != 1)) {
            if ((totalActions == completedActions)) {
                livenessDone = true;
            } else {
                delay = 1000;
            }
        }
        uiHandler.sendEmptyMessageDelayed(101, delay);
    }

    private void failByInvisible() {
        // Ends detection with code 75003901 when checkBackCount finds too many attempts used. The
        // path mirrors the final-failure branch of message 122.
        Integer valueOf = Integer.valueOf(75003901);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.broadcast.live");
        liveReceiver = new LiveBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(liveReceiver, intentFilter);
        // hackFailType and resultCode stay in Bulider statics, so other screens can read why the
        // check ended.
        Bulider.hackFailType = 1;
        Bulider.resultCode = valueOf;
        if (Bulider.mDetectCallBack != null) {
            Intent intent = new Intent();
            intent.putExtra("is_live_pass", false);
            setResult(RESULT_OK, intent);
            Bulider.mDetectCallBack.onLivenessFail(Bulider.resultCode);
            EventLog.setResultCode(1);
            Bulider.mDetectCallBack.onEventInfo(EventLog.getEventInfo());
        }
        LogUtils.LOGI("livetrace", "begin to result1111");
        // Both flags are cleared right before showResult, whose guard would otherwise skip the
        // result.
        finishing = false;
        paused = false;
        showResult(false, 0.0, "", valueOf, null);
    }

    private void initActionGroups() {
        // Draws a new random action list for every allowed attempt. startDetect calls this again,
        // so each start or restart gets fresh draws.
        groupActions = new HashMap<>();
        for (int i = 0; i < Bulider.groupCount; i++) {
            groupActions.put(Integer.valueOf(i), buildActionList());
        }
    }

    private void saveFaceData() {
        // Copies the SDK's best, clipped-best and next faces and their info at the PREVIEW_W by
        // PREVIEW_H size into Bulider statics. onLivenessComplete and showResult read them from
        // there.
        Bulider.clipedBestFaceData = this.sdk.cwGetClipedBestFace(Contants.PREVIEW_W, Contants.PREVIEW_H);
        Bulider.bestFaceData = this.sdk.cwGetOriBestFace(Contants.PREVIEW_W, Contants.PREVIEW_H);
        Bulider.nextFaceData = this.sdk.cwGetNextFace(Contants.PREVIEW_W, Contants.PREVIEW_H);
        Bulider.bestInfo = this.sdk.cwGetBestInfo(Contants.PREVIEW_W, Contants.PREVIEW_H);
        Bulider.nextInfo = this.sdk.cwGetNextInfo(Contants.PREVIEW_W, Contants.PREVIEW_H);
    }

    private void selectActionGroup() {
        // Uses failCount as the key, so each failed attempt moves to the next pre-drawn group.
        // Map.get returns null for a key with no group; the retry path in message 122 only calls
        // this while the attempt counts are below Bulider.groupCount.
        groupActionIds = groupActions.get(failCount);
    }

    // 随机抽取动作，若动作池中含有摇头或眨眼/张嘴动作，则保证抽取结果中也包含
    private List<Integer> buildActionList() {
        // Works by shuffling the shared Bulider.totalLiveList in place and taking its first
        // execLiveCount codes, so execLiveCount must not exceed the pool size or subList throws.
        // Codes 1000 and 1001 are the head turns and 1004 and 1005 are eye and mouth. The
        // constraint applies only when 2 to 4 actions are drawn.
        List<Integer> arrayList = new ArrayList<>();
        boolean containsHeadAction;
        boolean containsEyeMouthAction;
        if (Bulider.execLiveCount > 1 && Bulider.execLiveCount <= 4) {
            if (Bulider.totalLiveList.contains(1000) || Bulider.totalLiveList.contains(1001)) {
                containsHeadAction = true;
            } else {
                containsHeadAction = false;
            }
            if (Bulider.totalLiveList.contains(1005) || Bulider.totalLiveList.contains(1004)) {
                containsEyeMouthAction = true;
            } else {
                containsEyeMouthAction = false;
            }
            // When the pool has both kinds, the draw repeats until the result holds at least one
            // of each. For example, with pool [1000, 1004, 1005] and 2 actions, [1004, 1005] is
            // rejected and [1005, 1000] is accepted.
            if (containsEyeMouthAction && containsHeadAction) {
                boolean isMatched = false;
                for (; !isMatched; ) {
                    Collections.shuffle(Bulider.totalLiveList);
                    // subList is only a view of the shared pool, which later shuffles reorder.
                    // Copying it keeps the group's list fixed.
                    arrayList = new CopyOnWriteArrayList<>(Bulider.totalLiveList.subList(0, Bulider.execLiveCount));
                    if (arrayList.contains(1000) || arrayList.contains(1001)) {
                        if (!arrayList.contains(1005) && !arrayList.contains(1004)) {
                            continue;
                        }
                        isMatched = true;
                    }
                }
            } else {
                if (containsEyeMouthAction) {
                    boolean isMatched = false;
                    for (; !isMatched; ) {
                        Collections.shuffle(Bulider.totalLiveList);
                        arrayList = new CopyOnWriteArrayList<>(Bulider.totalLiveList.subList(0, Bulider.execLiveCount));
                        if (!arrayList.contains(1005) && !arrayList.contains(1004)) {
                            continue;
                        }
                        isMatched = true;
                    }
                    return arrayList;
                }
                if (containsHeadAction) {
                    boolean isMatched = false;
                    for (; !isMatched; ) {
                        Collections.shuffle(Bulider.totalLiveList);
                        arrayList = new CopyOnWriteArrayList<>(Bulider.totalLiveList.subList(0, Bulider.execLiveCount));
                        if (arrayList.contains(1000) || arrayList.contains(1001)) {
                            isMatched = true;
                        }
                    }
                    return arrayList;
                }
                Collections.shuffle(Bulider.totalLiveList);
                // With neither kind in the pool, the first shuffle is used as is.
                return new CopyOnWriteArrayList<>(Bulider.totalLiveList.subList(0, Bulider.execLiveCount));
            }
        } else {
            Collections.shuffle(Bulider.totalLiveList);
            return new CopyOnWriteArrayList<>(Bulider.totalLiveList.subList(0, Bulider.execLiveCount));
        }
        return arrayList;
    }

    private void setCallbacks() {
        // Needs sdk from createSdk and cameraPreview from initView, which is why onCreate calls it
        // after both.
        sdk.cwFaceInfoCallback(this);
        sdk.cwLivessInfoCallback(this);
        cameraPreview.setCWPreviewCallback(this);
        sdk.setFrameInfoCallback(this);
    }

    private void initActions() {
        // Draws the groups, picks the one for failCount 0, and sizes totalActions so the prepare
        // stage also counts.
        initActionGroups();
        selectActionGroup();
        totalActions = (groupActionIds.size() + 1);
    }

    private void initView() {
        insideCircle = (ImageView) findViewById(R.id.inside_circle);
        outsideCircle = (ImageView) findViewById(R.id.outside_circle);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        soundButton = (ImageView) findViewById(R.id.iv_toggle);
        bottomTimeText = (TextView) findViewById(R.id.tvBottomTime);
        circlePreviewView = (ImageView) findViewById(R.id.circle_preview);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        bgLayout = (RelativeLayout) findViewById(R.id.ll_bg);
        tipText = (TextView) findViewById(R.id.tvDetectTip);
        bottomTimeText = (TextView) findViewById(R.id.tvBottomTime);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // These values are overwritten in portrait below with the height that keeps the preview's
        // aspect ratio.
        Contants.SCREEN_W = width;
        Contants.SCREEN_H = height;
        cameraPreview = (CameraPreview) findViewById(R.id.preview);
        // onGlobalLayout removes itself on its first call, so the preview is resized once, after
        // the first layout pass has given it a real size.
        cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Read once here. The preview, the layout code and onGlobalLayout all use this value.
        orientation = getResources().getConfiguration().orientation;
        cameraPreview.setScreenOrientation(orientation);
        // Prefers camera 1 when it exists and falls back to camera 0.
        if (CameraUtil.hasCamera(1)) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }
        cameraPreview.setCaremaId(cameraId);
        frameInfoText = (TextView) findViewById(R.id.tv_frame_info);
        LogUtils.LOGE("---orientation==portrait", "true");
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (NavigationBarUtil.hasNavigationBar(this)) {
                NavigationBarUtil.hideNavigationBar(this);
            }
            int height2 = displayMetrics.heightPixels;
            DensityUtil.dip2px(this, 45.0f);
            SystemUtil.getStatusBarHeight(this);
            // Height of a screen-wide preview at the PREVIEW_W to PREVIEW_H ratio, with the
            // leftover split as top and bottom offset. For example, with PREVIEW_W 640 and
            // PREVIEW_H 480, a 1080 by 1920 display gives SCREEN_H 1440 and PREVIEW_H_OFFSET 240.
            int i3 = (int) (1.0d * width * ((double) Contants.PREVIEW_W) / ((double) Contants.PREVIEW_H));
            Contants.SCREEN_W = width;
            Contants.SCREEN_H = i3;
            Contants.PREVIEW_H_OFFSET = (displayMetrics.heightPixels - i3) / 2;
            LogUtils.LOGI("livetrace", "dmWidth = " + displayMetrics.widthPixels + " dmHeight = " + displayMetrics.heightPixels + " dmRatio = " + ((((float) displayMetrics.heightPixels) * 1.0f) / ((float) displayMetrics.widthPixels)));
            cameraPreview.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        // The cancel button goes through onBackPressed, so cancelling by tap and by the back key
        // both record the cancel event and call onLivenessCancel.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LowVersionLiveActivity.this.onBackPressed();
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            // Toggles the prompt sound and its icon. soundEnabled starts false, so prompts stay
            // silent until the user turns them on.
            @Override
            public void onClick(View view) {
                if (soundEnabled) {
                    soundButton.setImageResource(R.drawable.lansatec_sound_close);
                    soundEnabled = false;
                    return;
                }
                soundButton.setImageResource(R.drawable.lansatec_sound_open);
                soundEnabled = true;
            }
        });
    }

    private void createSdk() {
        sdk = new LansatecSDK();
        // The liveness level is set before cwInit runs inside initSdk.
        sdk.cwSetLivessLevel(Bulider.liveLevel);
        initSdk();
    }

    private void playMainSound() {
        // Plays only if no action prompt has taken over, the main sample is loaded, and more than
        // Bulider.playDuration ms have passed since the last play. It then schedules message 200,
        // which calls this again after another playDuration.
        if (playAllowed && soundLoaded && System.currentTimeMillis() - lastPlayTime > (long) Bulider.playDuration) {
            lastPlayTime = System.currentTimeMillis();
            playAllowed = true;
            // Uses sample id 1, the same id whose load completion sets soundLoaded.
            currentSoundId = 1;
            if (soundPool != null && soundEnabled) {
                playSound(currentSoundId);
            }
            uiHandler.sendEmptyMessageDelayed(200, (long) Bulider.playDuration);
        }
    }

    private void initScaleAnim() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatMode(2);
    }

    private void startTipAnim() {
        // Builds two animation sets on tipLayout. The second startAnimation call replaces the
        // first set, so the shown effect comes from the second set and its listener.
        Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 120.0f);
        translateAnimation.setDuration(400);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatCount(1);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipLayout.setVisibility(4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        tipLayout.startAnimation(animationSet);
        // The tip slides in from 800 px to the right while fading from 0.3 to full. When the slide
        // ends, the layout is hidden, scaled about its centre to 1.09 and back over two 200 ms
        // steps, and then shown again (visibility 4 is INVISIBLE, 0 is VISIBLE).
        Animation translateAnimation2 = new TranslateAnimation(800.0f, 0.0f, 0.0f, 0.0f);
        translateAnimation2.setDuration(400);
        translateAnimation2.setFillEnabled(true);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipLayout.setVisibility(4);
                Animation scaleAnimation2 = new ScaleAnimation(1.0f, 1.09f, 1.0f, 1.09f, 1, 0.5f, 1, 0.5f);
                scaleAnimation2.setDuration(200);
                scaleAnimation2.setFillEnabled(true);
                scaleAnimation2.setFillAfter(false);
                scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation scaleAnimation = new ScaleAnimation(1.09f, 1.0f, 1.09f, 1.0f, 1, 0.5f, 1, 0.5f);
                        scaleAnimation.setDuration(200);
                        scaleAnimation.setFillEnabled(true);
                        scaleAnimation.setFillAfter(false);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tipLayout.setVisibility(0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        tipLayout.startAnimation(scaleAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                tipLayout.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation alphaAnimation2 = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation2.setDuration(400);
        alphaAnimation2.setRepeatCount(1);
        AnimationSet animationSet2 = new AnimationSet(true);
        animationSet2.addAnimation(translateAnimation2);
        animationSet2.addAnimation(alphaAnimation2);
        tipLayout.startAnimation(animationSet2);
    }

    private void startBgAnim() {
    }

    private void onActionStart() {
    }

    private void startPrepareTimer(int i) {
        // The prepare countdown starts at once and re-posts itself every second. Its first tick
        // shows the full count.
        preTimerTask = new PreTimerTask(i, this);
        preTimerTask.setRunning(true);
        uiHandler.postDelayed(preTimerTask, 0);
        // Starts timing a new event-log group. endPrepare later turns this into the group's
        // duration.
        groupStartTime = System.currentTimeMillis();
        tipEnabled = true;
        actionGroup = new EventLog.GroupInfo();
    }

    private void setScreenBrightness(float f) {
        // A value from 0 to 1 overrides the system brightness for this window only.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = f;
        getWindow().setAttributes(attributes);
    }

    private void startAction(final int i) {
        // Closes the prepare stage with result 0. Once preTimerTask has stopped, endPrepare
        // returns early, so only the first action records this.
        endPrepare(0);
        currentAction = new EventLog.ActionInfo();
        // Each known code sets the event type and prompt sound. After 100 ms it plays the prompt,
        // starts the countdown and starts SDK detection for that code. Any other code starts
        // nothing, so no timer or SDK detection runs for it.
        switch (i) {
            case 1000:
                currentAction.type = 4;
                currentSoundId = soundIds.get("head_left");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (soundEnabled) {
                            playAllowed = false;
                            playSound(currentSoundId);
                        }
                        startActionTimer(Bulider.timerCount);
                        sdk.cwStartLivess(i);
                    }
                }, 100);
                return;
            case 1001:
                currentAction.type = 5;
                currentSoundId = soundIds.get("head_right");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (soundEnabled) {
                            playAllowed = false;
                            playSound(currentSoundId);
                        }
                        startActionTimer(Bulider.timerCount);
                        sdk.cwStartLivess(i);
                    }
                }, 100);
                return;
            case 1004:
                currentAction.type = 2;
                currentSoundId = soundIds.get("eye_blink");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (soundEnabled) {
                            playAllowed = false;
                            playSound(currentSoundId);
                        }
                        startActionTimer(Bulider.timerCount);
                        sdk.cwStartLivess(i);
                    }
                }, 100);
                return;
            case 1005:
                currentAction.type = 3;
                currentSoundId = soundIds.get("mouth_open");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (soundEnabled) {
                            playAllowed = false;
                            playSound(currentSoundId);
                        }
                        startActionTimer(Bulider.timerCount);
                        sdk.cwStartLivess(i);
                    }
                }, 100);
                return;
            default:
                return;
        }
    }

    void endPrepare(int i) {
        // Returns early once the prepare task has stopped, so only the first caller sets the
        // group's duration and result. With no task yet, it still records, and actionGroup must
        // already exist.
        if (preTimerTask != null) {
            if (!preTimerTask.running) {
                return;
            }
            preTimerTask.setRunning(false);
        }
        actionGroup.duration = System.currentTimeMillis() - groupStartTime;
        actionGroup.result = i;
        EventLog.setResultCode(actionGroup.result);
        // A new action list begins when the prepare stage ends, so actions recorded later belong
        // only to this group.
        actionRecords = new ArrayList<>();
    }

    void endAction(int i) {
        // Same early-return guard as endPrepare, so an action already ended by success, timeout or
        // failure is not closed a second time.
        if (countdownTask != null) {
            if (!countdownTask.isRunning()) {
                return;
            }
            countdownTask.setRunning(false);
        }
        if (currentAction != null) {
            currentAction.duration = System.currentTimeMillis() - actionStartTime;
            currentAction.result = i;
            EventLog.setResultCode(currentAction.result);
        }
        if (actionRecords != null) {
            actionRecords.add(currentAction);
        }
    }

    private void startActionTimer(int i) {
        // Only the activity, the tick count and the sound id are kept by the task. actionStartTime
        // feeds endAction's duration.
        countdownTask = new CountdownTask(i, this, soundPool, soundIds, currentSoundId);
        uiHandler.postDelayed(countdownTask, 0);
        actionStartTime = System.currentTimeMillis();
    }

    void reset() {
        // Starts a new attempt with the current groupActionIds. Clearing every pending handler
        // callback first drops old timers and delayed messages, so the prepare timer posted at the
        // end is the only one left.
        resetCount++;
        LogUtils.LOGI("livetrace", "reset ... " + resetCount);
        currentAction = null;
        uiHandler.removeCallbacksAndMessages(null);
        Bulider.bestFaceData = null;
        Bulider.clipedBestFaceData = null;
        // The per-action pictures are kept only when Bulider.isLivesPicReturn is set, and each
        // attempt starts them empty.
        if (Bulider.isLivesPicReturn) {
            Bulider.liveDatas = new HashMap<>();
        }
        livenessDone = false;
        finishing = false;
        synchronized (LowVersionLiveActivity.class) {
            completedActions = 0;
        }
        lastPlayTime = 0;
        // Restarts SDK detection and frame pushing only if init succeeded. Otherwise message 122
        // with code 720 sends the attempt down the failure path.
        if (initResult == 0) {
            sdk.setWorkType(LansatecSDK.DetectType.LIVE_DETECT);
            sdk.cwResetLivenessTarget();
            sdk.setStageflag(1);
            sdk.setResumeDetecting(true);
            sdk.setPushFrame(true);
            cameraPreview.setPushFrame(true);
            playMainSound();
        } else {
            uiHandler.obtainMessage(122, Integer.valueOf(720)).sendToTarget();
        }
        // -1 matches no action code, so the not-frontal prompt is shown while preparing.
        showActionTip(-1);
        startPrepareTimer(Bulider.timerPrepare);
        bottomTimeText.setVisibility(View.VISIBLE);
        resetTipViews();
        initScaleAnim();
        startBgAnim();
    }

    private void showActionTip(final int i) {
        // Any code other than the four action codes, including -1 from reset(), shows the
        // not-frontal tip.
        switch (i) {
            case 1000:
                tipText.setText(R.string.lansatec_live_headleft);
                return;
            case 1001:
                tipText.setText(R.string.lansatec_live_headright);
                return;
            case 1004:
                tipText.setText(R.string.lansatec_live_eye);
                return;
            case 1005:
                tipText.setText(R.string.lansatec_live_mouth);
                return;
            default:
                tipText.setText(R.string.lansatec_tip_not_frontal);
                return;
        }
    }

    private void showResult(boolean z, double score, String sessionId, int errorType, String str) {
        // Pending timers are cancelled even when the guard below then skips the result.
        uiHandler.removeCallbacksAndMessages(null);
        LogUtils.LOGI("livetrace", "begin to result2222");
        if (!this.finishing && !this.paused) {
            this.finishing = true;
            LogUtils.LOGI("livetrace", "begin to result333");
            // Bulider.isResultPage chooses between opening LiveResultActivity with the outcome as
            // extras and calling mResultCallBack with the stored faces and pictures. Either way
            // this screen and LiveStartActivity close.
            if (Bulider.isResultPage) {
                LogUtils.LOGI("livetrace", "begin to result4444");
                Intent intent = new Intent(this, LiveResultActivity.class);
                intent.putExtra("facedect_result_type", errorType);
                if (NullUtils.isNotEmpty(str)) {
                    intent.putExtra("facedect_result_msg", str);
                }
                intent.putExtra("islivepass", this.livenessDone);
                intent.putExtra("isverfypass", z);
                intent.putExtra("facescore", score);
                intent.putExtra("sessionid", sessionId);
                startActivity(intent);
                finish();
                if (LiveStartActivity.activity != null) {
                    LiveStartActivity.activity.finish();
                }
            } else {
                if (Bulider.mResultCallBack != null) {
                    Bulider.mResultCallBack.result(this.livenessDone, z, sessionId, score, errorType, Bulider.bestFaceData, Bulider.clipedBestFaceData, Bulider.liveDatas);
                }
                finish();
                if (LiveStartActivity.activity != null) {
                    LiveStartActivity.activity.finish();
                }
            }
        }
    }

    private void onServerResult(int extInfo, int result) {
        // Verification passes only when result is 10 and extInfo is 1. The receiver's default of 9
        // for a missing extra therefore counts as not passed.
        boolean verifyPass = false;
        if (result == 10 && extInfo == 1) {
            verifyPass = true;
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (!finishing && !paused) {
            finishing = true;
            if (Bulider.isResultPage) {
                Intent intent = new Intent(this, LiveServerActivity.class);
                intent.putExtra("facedect_result_type", verifyPass);
                startActivity(intent);
            }
            // Both screens close whether or not a result page was opened.
            finish();
            if (LiveStartActivity.activity != null) {
                LiveStartActivity.activity.finish();
            }
        }
    }

    private void showToast(String str) {
        // Cancels the previous toast so a new light warning replaces it instead of waiting behind
        // it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        toast.show();
    }

    public void initSoundPool(Context context) {
        soundIds = new HashMap<>();
        // Allows only one stream at a time, so a new prompt takes the place of one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Only the load with sample id 1 marks sound as ready, and it starts the main
                // prompt at once.
                if (1 == sampleId) {
                    soundLoaded = true;
                    playMainSound();
                }
            }
        });
        soundIds.put("main", Integer.valueOf(soundPool.load(context, R.raw.lansatec_main, 1)));
        soundIds.put("mouth_open", Integer.valueOf(soundPool.load(context, R.raw.lansatec_live_mouth, 1)));
        soundIds.put("head_left", Integer.valueOf(soundPool.load(context, R.raw.lansatec_live_left, 1)));
        soundIds.put("head_right", Integer.valueOf(soundPool.load(context, R.raw.lansatec_live_right, 1)));
        soundIds.put("eye_blink", Integer.valueOf(soundPool.load(context, R.raw.lansatec_live_eye, 1)));
    }

    private void playSound(int i) {
        // No sound plays while paused or after the pool is released.
        if (!paused && soundPool != null) {
            soundPool.play(i, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void releaseSoundPool() {
        if (soundPool != null) {
            // The listener is removed before release, and the field is set to null so the null
            // checks in playSound and playMainSound skip playback afterwards.
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
    }

    public boolean isLiveFailCode(int i) {
        return i == 720 || i == 700 || i == 701 || i == 702 || i == 703 || i == 704 || i == 75003901;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE and flag 1024 is FLAG_FULLSCREEN. The feature must
        // be requested before setContentView.
        requestWindowFeature(1);
        // Gives each activity a new event map, so actionGroups collects only this run's attempts.
        EventLog.infoMap = new HashMap<>();
        EventLog.infoMap.put("source", "lansaTec");
        EventLog.infoMap.put("logLevel", "Info");
        EventLog.infoMap.put("logTime", SystemUtil.getCurrentTime());
        getWindow().setFlags(1024, 1024);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Math.round(displayMetrics.widthPixels * displayMetrics.density);
        Math.round(displayMetrics.heightPixels * displayMetrics.density);
        setContentView(R.layout.lansatec_activity_facedect_lowversion);
        setTitle(R.string.lansatec_live_title);
        // The handler and the sound pool must exist before initView and startDetect, because
        // reset() posts to the handler and plays the main prompt.
        uiHandler = new LiveHandler(this);
        liveReceiver = new LiveBroadcastReceiver();
        initSoundPool(this);
        initView();
        initActions();
        createSdk();
        setCallbacks();
        LogUtils.LOGI(this.logTag, new StringBuilder("应用版本号：").append("4.2.7.20180523").append(" 算法版本号：").append("3.4.7.20180515  4.4.4.20180118").toString());
        LogUtils.LOGI("livetrace", "LowVersionLiveActivity onCreate ...");
        // Runs last because it needs the camera view, the action groups, the SDK and the handler
        // set up above.
        startDetect();
    }

    protected void stopDetect() {
        // Called from both onStop and onDestroy. It stops frames and the camera and closes any
        // running action or prepare stage with result 1.
        LogUtils.LOGI(this.logTag, "onPause ...");
        backFlag = -1;
        bottomTimeText.setText("");
        sdk.setPushFrame(false);
        sdk.setStageflag(1);
        cameraPreview.stopCamera();
        endAction(1);
        endPrepare(1);
        // paused is set before the handler queue is cleared, so results arriving later are ignored
        // by showResult and onActionResult.
        paused = true;
        uiHandler.removeCallbacksAndMessages(null);
        soundPool.stop(currentSoundId);
        unregisterSensor();
    }

    protected void startDetect() {
        // Clears paused, redraws the action groups, and reopens the camera before reset() restarts
        // detection. On later starts it first counts the return and may end detection.
        paused = false;
        bottomTimeText.setText("");
        Bulider.hackFailType = 0;
        lastPlayTime = 0;
        initActionGroups();
        selectActionGroup();
        cameraPreview.startCamera();
        Bulider.hackFailType = 0;
        if (!firstResume) {
            checkBackCount();
        }
        firstResume = false;
        reset();
        registerSensor();
        LogUtils.LOGI("livetrace", "failCount ..." + failCount);
    }

    protected void registerSensor() {
        // LightSensorUtil may return null, for example when no sensor manager is available, and
        // then no light readings arrive.
        sensorManager = LightSensorUtil.getSensorManager(this);
        if (sensorManager != null) {
            LightSensorUtil.register(sensorManager, this);
        }
    }

    protected void unregisterSensor() {
        if (sensorManager != null) {
            LightSensorUtil.unregister(sensorManager, this);
        }
    }

    public void checkBackCount() {
        // Adds at most one return per stop, because stopDetect resets backFlag to -1. When
        // returns, skips and failures together reach Bulider.groupCount, detection ends. For
        // example, with groupCount 3 and one failure, the second return gives 1 + 0 + 2 = 3 and
        // calls failByInvisible.
        if (backFlag == -1) {
            backCount++;
            backFlag = 1;
        }
        LogUtils.LOGE("--onResume", "--backCount:" + backCount);
        if (backCount + skipCount + failCount >= Bulider.groupCount) {
            Toast.makeText(this, "不可见次数超过设定值，退出检测", Toast.LENGTH_SHORT).show();
            failByInvisible();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.LOGI(this.logTag, "onStop ...");
        stopDetect();
    }

    @Override
    protected void onDestroy() {
        // stopDetect records the cancel and stops the camera before the SDK is destroyed and the
        // sound pool released. A receiver is unregistered only if it was registered.
        super.onDestroy();
        stopDetect();
        cameraPreview.setCWPreviewCallback(null);
        uiHandler.removeCallbacksAndMessages(null);
        sdk.cwDestory();
        releaseSoundPool();
        if (!(localBroadcastManager == null || liveReceiver == null)) {
            localBroadcastManager.unregisterReceiver(liveReceiver);
        }
        if (!(localBroadcastManager == null || serverReceiver == null)) {
            localBroadcastManager.unregisterReceiver(serverReceiver);
        }
    }

    @Override
    public void onCameraOpen(Camera camera) {
        // Kept for the landscape aspect calculation in onGlobalLayout.
        previewSize = camera.getParameters().getPreviewSize();
    }

    @Override
    public void onPreviewData(byte[] data, int width, int height, int format, int rotation, int facing) {
        // Frames reach the SDK only while not paused. The background layout is shown once frames
        // arrive.
        if (!paused) {
            sdk.cwPushFrame(data, width, height, format, rotation, facing);
        }
        bgLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFaceInfo(FaceInfo[] faceInfoArr, int i) {
    }

    @Override
    public void onPrepareSuccess() {
        // The SDK reports the prepare stage is done. The first increment makes the count 1, so
        // nextAction waits 500 ms and message 101 starts action index 0.
        synchronized (LowVersionLiveActivity.class) {
            completedActions++;
        }
        sdk.cwStopLivess();
        nextAction();
    }

    public void animScaleIn(final View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(2);
        scaleAnimation.setRepeatCount(2);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatCount(0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        if (view != null) {
            view.startAnimation(animationSet);
        }
    }

    /**
     * Runs on the UI thread. A code-0 tip before any tip has been shown is skipped, tips closer
     * than 1000 ms apart are dropped, and tips appear only while preparing (completedActions 0).
     * Codes 0, 4 and 8 fall through to replay the main prompt; the other known codes only set the
     * text; any unknown code leaves the text unchanged with tipEnabled false. For example, code 4
     * sets tipEnabled false, shows not-frontal and plays the prompt.
     */
    @Override
    public void onDetectTip(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis;
                if ((i != 0 || lastTipTime != 0) && (currentTimeMillis = System.currentTimeMillis()) - lastTipTime > 1000) {
                    lastTipTime = currentTimeMillis;
                    if ((completedActions != 0) || tipText == null) {
                        return;
                    }
                    //显示tip的值，仅在未居中、未正对时继续播放提示音
                    tipEnabled = false;
                    if (i == 0) {
                        tipEnabled = true;
                        tipText.setText(R.string.lansatec_tip_not_center);
                    } else if (i == 2) {
                        tipText.setText(R.string.lansatec_tip_too_far);
                        return;
                    } else if (i == 3) {
                        tipText.setText(R.string.lansatec_tip_too_close);
                        return;
                    } else if (i == 4) {
                        tipText.setText(R.string.lansatec_tip_not_frontal);
                    } else if (i == 5) {
                        tipText.setText(R.string.lansatec_tip_not_stable);
                        return;
                    } else if (i == 6) {
                        tipText.setText(R.string.lansatec_tip_too_dark);
                        return;
                    } else if (i == 7) {
                        tipText.setText(R.string.lansatec_tip_too_bright);
                        return;
                    } else if (i == 8) {
                        tipText.setText(R.string.lansatec_tip_not_center);
                    } else if (i == 20002) {
                        tipText.setText(R.string.lansatec_tip_no_face);
                        return;
                    } else if (i == 10) {
                        tipText.setText(R.string.lansatec_tip_face_shield);
                        return;
                    } else if (i == 20007) {
                        tipText.setText(R.string.facedectfail_appid);
                        return;
                    } else if (i == 15) {
                        tipText.setText(R.string.lansatec_tip_glass);
                        return;
                    } else {
                        return;
                    }
                    playMainSound();
                }
            }
        });
    }

    @Override
    public void onFrameRate(int i) {
        LogUtils.LOGI("frame", "" + i);
        Message obtain = Message.obtain();
        obtain.what = 201;
        if (frameBundle != null) {
            frameBundle.putInt("frame", i);
            obtain.setData(frameBundle);
            uiHandler.sendMessage(obtain);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs only once, because the listener removes itself.
        cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
        int originalWidth = cameraPreview.getWidth();
        // Makes the preview a square whose side is 56% of its smaller side. For example, a 1000 by
        // 1500 view becomes 560 by 560.
        layoutParams.height = layoutParams.width = (Math.min(cameraPreview.getWidth(), cameraPreview.getHeight()) * 56) / 100;
        cameraPreview.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = cameraPreview.getLayoutParams();
        int previewWidth = layoutParams2.width;
        // Landscape uses the camera's preview size, so previewSize must already be set, while
        // portrait uses a fixed 640:480 ratio. Continuing the example in portrait, a width of 560
        // gives a height of 746.
        int previewHeight = orientation == Configuration.ORIENTATION_LANDSCAPE ? (previewSize.height * previewWidth) / previewSize.width : (previewWidth * 640) / 480;
        if (previewHeight != layoutParams2.height) {
            // When the frame is not square, the preview is moved into a square NormalFrameLayout
            // whose side is the smaller dimension (560 in the example). It is placed at 22% and
            // 20% of the original width (220 and 200).
            FrameLayout normalFrameLayout = new NormalFrameLayout(this);
            int min = Math.min(previewWidth, previewHeight);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(min, min);
            layoutParams3.leftMargin = (originalWidth * 22) / 100;
            layoutParams3.topMargin = (originalWidth * 20) / 100;
            normalFrameLayout.setLayoutParams(layoutParams3);
            FrameLayout frameLayout = (FrameLayout) cameraPreview.getParent();
            frameLayout.removeView(cameraPreview);
            frameLayout.removeView(circlePreviewView);
            frameLayout.removeView(insideCircle);
            frameLayout.removeView(outsideCircle);
            frameLayout.addView(normalFrameLayout);
            ((RelativeLayout) bgLayout.getParent()).removeView(bgLayout);
            normalFrameLayout.addView(cameraPreview);
            normalFrameLayout.addView(bgLayout);
            normalFrameLayout.addView(circlePreviewView);
            // The preview keeps its full 560 by 746 size with a top margin of -93, so it is
            // centred and the square parent crops the extra height. In landscape the left margin
            // is used instead.
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(previewWidth, previewHeight);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams4.leftMargin = (previewHeight - previewWidth) / 2;
            } else {
                layoutParams4.topMargin = (-(previewHeight - previewWidth)) / 2;
            }
            // getWidth still returns the width from before this layout change (1000 in the
            // example), so the inner circle is 620 at 190 and 170 and the outer circle is 680 at
            // 160 and 140.
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(cameraPreview.getWidth() * 62 / 100, cameraPreview.getWidth() * 62 / 100);
            layoutParams5.leftMargin = (originalWidth * 19) / 100;
            layoutParams5.topMargin = (originalWidth * 17) / 100;
            insideCircle.setLayoutParams(layoutParams5);
            FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(cameraPreview.getWidth() * 68 / 100, cameraPreview.getWidth() * 68 / 100);
            layoutParams6.leftMargin = (originalWidth * 16) / 100;
            layoutParams6.topMargin = (originalWidth * 14) / 100;
            outsideCircle.setLayoutParams(layoutParams6);
            circlePreviewView.setLayoutParams(layoutParams4);
            cameraPreview.setLayoutParams(layoutParams4);
            // The circles are added back to the original parent after the wrapper, so they draw on
            // top of it.
            frameLayout.addView(insideCircle);
            frameLayout.addView(outsideCircle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onBackPressed() {
        // Closes the screen first, then reports the cancel only when a detect callback is set.
        super.onBackPressed();
        if (Bulider.mDetectCallBack != null) {
            // A positive group duration means the prepare stage has ended. The running action is
            // then closed as cancelled (result 1) and the action list attached. Otherwise the
            // prepare stage itself is recorded as cancelled.
            if (actionGroup.duration > 0L) {
                if (currentAction != null) {
                    currentAction.duration = System.currentTimeMillis() - actionStartTime;
                    currentAction.result = 1;
                    EventLog.setResultCode(currentAction.result);
                    actionRecords.add(currentAction);
                }
                actionGroup.actions = actionRecords;
            } else {
                actionGroup.duration = System.currentTimeMillis() - groupStartTime;
                actionGroup.result = 1;
                EventLog.setResultCode(actionGroup.result);
            }
            // Adds this attempt to the actionGroups list kept in EventLog.infoMap, creating the
            // list if it is missing.
            List list = (List) EventLog.infoMap.get("actionGroups");
            if (list == null) {
                list = new ArrayList();
            }
            list.add(actionGroup);
            EventLog.infoMap.put("actionGroups", list);
            Bulider.mDetectCallBack.onLivenessCancel();
            EventLog.setResultCode(1);
            Bulider.mDetectCallBack.onEventInfo(EventLog.getEventInfo());
        }
    }

    @Override
    public void onEyePoint(float f1, float f2, float f3, float f4) {
    }

    @Override
    public void onHeadLeftPoint(float f1, float f2) {
    }

    @Override
    public void onHeadRightPoint(float f1, float f2) {
    }

    @Override
    public void onMouthPoint(float f1, float f2) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes detection after onStop. This counts as a return in checkBackCount.
        startDetect();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            float light = event.values[0];
            LogUtils.LOGE(logTag, "光线传感器得到的光线强度-->" + light);
            int accuracy = event.accuracy;
            // Readings with accuracy 0 or -1 are ignored. Below 1 lux it warns and forces full
            // brightness, and above 10000 lux it warns and sets 0.5. A normal reading resets to
            // 0.5 only after a forced full brightness. For example, 0.5 lux followed by 200 lux
            // gives 1.0 and then 0.5; a second 200 lux reading changes nothing.
            if (accuracy != 0 && accuracy != -1) {
                if (light < 1.0f) {
                    showToast("请保持光线充足!");
                    brightnessDimmed = true;
                    setScreenBrightness(1.0f);
                } else {
                    if (light > 10000.0f) {
                        showToast("请避开强光!");
                    } else if (!brightnessDimmed) {
                        return;
                    }
                    brightnessDimmed = false;
                    setScreenBrightness(0.5f);
                }
            }
        }
    }

    @Override
    public void onActionResult(int i, byte[] bArr) {
        // The action is recorded as successful before the finishing and paused checks, so the
        // event log keeps it even if the result is ignored.
        sdk.cwStopLivess();
        endAction(0);
        if (Bulider.isLivesPicReturn) {
            // The picture for each action result code is stored only when per-action pictures are
            // requested.
            Bulider.liveDatas.put(i, bArr);
        }
        if (!(finishing || paused)) {
            // Only codes 600 to 605 move the check forward. Any other code ends the action without
            // starting the next one.
            switch (i) {
                case 600:
                case 601:
                case 602:
                case 603:
                case 604:
                case 605:
                    synchronized (LowVersionLiveActivity.class) {
                        completedActions++;
                    }
                    nextAction();
                    return;
                default:
                    return;
            }
        }
    }

    public void onFaceCompareResult(int i, double d, String sessionId, String tipMsg) {
        boolean z;
        // Compare code 5 counts as verified. The receiver's default of 6 for a missing extra
        // counts as not verified.
        if (5 == i) {
            z = true;
        } else {
            z = false;
        }
        showResult(z, d, sessionId, i, tipMsg);
    }

    @Override
    public void onLivenessFail(int i) {
        // Ignored once every action has completed. Code 700 closes the action with result 3 and
        // any other code with 4. The same value goes in arg1 of message 122, which runs 1000 ms
        // later so the failure can be handled after the SDK is stopped.
        if (!livenessDone) {
            boolean z2 = i == 700;
            int i2 = z2 ? 3 : 4;
            endAction(i2);
            if (sdk != null) {
                sdk.cwStopLivess();
            }
            Message obtain = Message.obtain();
            obtain.what = 122;
            obtain.obj = Integer.valueOf(i);
            obtain.arg1 = !z2 ? 4 : 3;
            uiHandler.sendMessageDelayed(obtain, 1000);
            if (actionRecords != null) {
                actionGroup.actions = actionRecords;
            }
        }
    }

    /**
     * Prepare countdown that ticks once per second on the UI handler. It holds the activity
     * weakly, so it stops quietly once the activity is gone. setRunning(false) makes every later
     * tick do nothing.
     */
    static class PreTimerTask implements Runnable {
        int remaining;
        boolean running = true;
        private final WeakReference<LowVersionLiveActivity> activityRef;

        PreTimerTask(int i, LowVersionLiveActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.remaining = i;
        }

        public void setRunning(boolean z) {
            this.running = z;
        }

        @Override
        public void run() {
            LowVersionLiveActivity activity = this.activityRef.get();
            if (this.running && activity != null) {
                // Posts the seconds left before counting down. With 3, it shows 3, 2 and 1 one
                // second apart. After showing 1, it stops the SDK and sends message 225 with code
                // 703 one second later.
                activity.uiHandler.obtainMessage(106, Integer.valueOf(this.remaining)).sendToTarget();
                this.remaining--;
                if (this.remaining > 0) {
                    // Re-posts the task held in the activity's field, which is this task unless a
                    // newer prepare timer has replaced it.
                    activity.uiHandler.postDelayed(activity.preTimerTask, 1000);
                    return;
                }
                activity.uiHandler.sendEmptyMessage(223);
                if (activity.sdk != null) {
                    activity.sdk.cwStopLivess();
                }
                Message obtain = Message.obtain();
                obtain.what = 225;
                obtain.obj = Integer.valueOf(703);
                activity.uiHandler.sendMessageDelayed(obtain, 1000);
            }
        }
    }

    /**
     * Countdown for one action. It ticks like PreTimerTask but times out through message 122, so
     * the attempt can be retried. The sound pool and map arguments are not kept.
     */
    static class CountdownTask implements Runnable {
        int remaining;
        boolean running = true;
        private final int soundId;
        private final WeakReference<LowVersionLiveActivity> activityRef;

        public CountdownTask(int i, LowVersionLiveActivity activity, SoundPool soundPool, Map<String, Integer> map, int i2) {
            this.remaining = i;
            this.activityRef = new WeakReference<>(activity);
            this.soundId = i2;
        }

        public void setRunning(boolean z) {
            this.running = z;
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            LowVersionLiveActivity activity = this.activityRef.get();
            if (this.running && activity != null) {
                activity.uiHandler.obtainMessage(106, Integer.valueOf(this.remaining)).sendToTarget();
                this.remaining--;
                if (this.remaining > 0) {
                    activity.uiHandler.postDelayed(activity.countdownTask, 1000);
                    // 每隔5秒重复播放一次动作提示音
                    if ((Bulider.timerCount - this.remaining) % 5 == 0 && activity.soundEnabled) {
                        // With Bulider.timerCount 12, the prompt plays again after the ticks that
                        // show 8 and 3.
                        activity.playAllowed = false;
                        activity.playSound(this.soundId);
                    }
                    return;
                }
                activity.uiHandler.sendEmptyMessage(223);
                if (activity.sdk != null) {
                    activity.sdk.cwStopLivess();
                }
                // Closes the action with result 2. Message.obtain leaves arg1 at 0, so message 122
                // skips the prepare-stage branch and retries when the counts allow.
                activity.endAction(2);
                Message obtain = Message.obtain();
                obtain.what = 122;
                obtain.obj = Integer.valueOf(703);
                activity.uiHandler.sendMessageDelayed(obtain, 1000);
            }
        }
    }

    public class LiveServerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 9, which onServerResult treats as not verified.
            int extInfo = intent.getIntExtra("extInfo", 9);
            int result = intent.getIntExtra("result", 9);
            LowVersionLiveActivity.this.onServerResult(extInfo, result);
        }
    }

    public class LiveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 6, a failed compare, and to a score of 0.
            int intExtra = intent.getIntExtra("isFaceComparePass", 6);
            String stringExtra = intent.getStringExtra("faceSessionId");
            String tipMsg = intent.getStringExtra("faceCompareTipMsg");
            double doubleExtra = intent.getDoubleExtra("faceCompareScore", 0.0d);
            LowVersionLiveActivity.this.onFaceCompareResult(intExtra, doubleExtra, stringExtra, tipMsg);
        }
    }

    /**
     * Handles every timed step on the thread that created it. It holds the activity weakly and
     * drops messages once the activity is gone.
     */
    public static class LiveHandler extends Handler {
        private final WeakReference<LowVersionLiveActivity> activityRef;

        public LiveHandler(LowVersionLiveActivity lowVersionLiveActivity) {
            this.activityRef = new WeakReference<>(lowVersionLiveActivity);
        }

        @Override
        public void handleMessage(Message message) {
            int skipAdvance;
            Intent intent;
            IntentFilter intentFilter;
            LowVersionLiveActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            List list;
            switch (message.what) {
                case 101:
                    // When every step is done, it records the group, stops frame pushing, saves
                    // the best faces and reports success. Otherwise it starts action index
                    // completedActions - 1, clearing the best face before the first action.
                    if (activity.totalActions == activity.completedActions) {
                        List list2 = (List) EventLog.infoMap.get("actionGroups");
                        if (list2 == null) {
                            list2 = new ArrayList();
                        }
                        list2.add(activity.actionGroup);
                        EventLog.infoMap.put("actionGroups", list2);
                        if (activity.cameraPreview != null) {
                            activity.cameraPreview.setPushFrame(false);
                        }
                        activity.saveFaceData();
                        activity.onLivenessComplete();
                        break;
                    }
                    if (activity.completedActions == 1) {
                        activity.clearBestFace();
                    }
                    activity.currentActionId = activity.groupActionIds.get(activity.completedActions - 1);
                    activity.showActionTip(activity.currentActionId);
                    activity.bottomTimeText.setVisibility(View.VISIBLE);
                    activity.onActionStart();
                    activity.startTipAnim();
                    activity.startAction(activity.currentActionId);
                    if (activity.actionRecords != null) {
                        activity.actionGroup.actions = activity.actionRecords;
                    }
                    break;
                case 106:
                    // Shows the seconds left from the prepare or action countdown.
                    activity.bottomTimeText.setText(message.obj + "s");
                    break;
                case 122:
                    // Records the failed group and counts it. It then either ends the check or,
                    // below Bulider.groupCount total attempts, resets with the next group.
                    list = (List) EventLog.infoMap.get("actionGroups");
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(activity.actionGroup);
                    EventLog.infoMap.put("actionGroups", list);
                    activity.failCount++;
                    activity.sdk.setPushFrame(false);
                    activity.cameraPreview.setPushFrame(false);
                    LogUtils.LOGI("livetrace", "failCount = " + activity.failCount);
                    skipAdvance = 0;
                    //准备阶段尚未结束时直接退出，对该组回调失败的原因
                    if (message.arg1 == 4 && activity.actionGroup.duration <= 0) {
                        // A failure other than 700 that arrives while the prepare stage is still
                        // open closes that stage with result 4. It then clears the recorded
                        // actions of the last group entry and forces the final failure even if
                        // retries remain.
                        activity.currentAction = null;
                        activity.endPrepare(((Integer) message.obj).intValue() == 700 ? 3 : 4);
                        List list3 = (List) EventLog.infoMap.get("actionGroups");
                        if (list3 != null && !list3.isEmpty()) {
                            ((EventLog.GroupInfo) list3.get(list3.size() - 1)).actions = null;
                        }
                        skipAdvance = 1;
                    }
                    if (activity.backCount + activity.skipCount + activity.failCount < Bulider.groupCount && skipAdvance == 0) {
                        // Retry: failCount already points at the next group. endPrepare does
                        // nothing if the stage was already closed, and reset() starts the new
                        // attempt.
                        activity.selectActionGroup();
                        activity.endPrepare(((Integer) message.obj).intValue() != 700 ? 4 : 3);
                        activity.reset();
                        break;
                    }
                    // Final failure: registers for the face-compare broadcast and stores the code
                    // in Bulider. The detect callback is called only for codes listed in
                    // isLiveFailCode, and showResult always runs.
                    Integer num = (Integer) message.obj;
                    intentFilter = new IntentFilter();
                    intentFilter.addAction("action.broadcast.live");
                    activity.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    activity.localBroadcastManager.registerReceiver(activity.liveReceiver, intentFilter);
                    Bulider.hackFailType = 1;
                    Bulider.resultCode = num;
                    if (Bulider.mDetectCallBack != null && activity.isLiveFailCode(num.intValue())) {
                        intent = new Intent();
                        intent.putExtra("is_live_pass", false);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                        if (LiveStartActivity.activity != null) {
                            LiveStartActivity.activity.finish();
                        }
                        Bulider.mDetectCallBack.onLivenessFail(Bulider.resultCode);
                        Bulider.mDetectCallBack.onEventInfo(EventLog.getEventInfo());
                        Log.e("####", "handleMessage: " + EventLog.getEventInfo());
                    }
                    activity.showResult(false, 0.0, "", num, null);
                    break;
                case 125:
                    // Only sets stopRequested.
                    activity.stopRequested = true;
                    break;
                case 126:
                    removeMessages(126);
                    activity.nextAction();
                    break;
                case 200:
                    activity.playMainSound();
                    break;
                case 201:
                    activity.frameInfoText.setText("帧率" + ":" + message.getData().getInt("frame", 0));
                    break;
                case 225:
                    // The prepare stage timed out. It closes with result 3 if tipEnabled is still
                    // true and 2 otherwise. Unlike message 122, this path never retries: it counts
                    // the failure and ends the check with the given code.
                    activity.endPrepare(!activity.tipEnabled ? 2 : 3);
                    activity.failCount++;
                    Integer num3 = (Integer) message.obj;
                    activity.sdk.setPushFrame(false);
                    LogUtils.LOGI(activity.logTag, "---failCount&resultCode = " + activity.failCount);
                    IntentFilter intentFilter2 = new IntentFilter();
                    intentFilter2.addAction("action.broadcast.live");
                    activity.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    activity.localBroadcastManager.registerReceiver(activity.liveReceiver, intentFilter2);
                    Bulider.hackFailType = 1;
                    Bulider.resultCode = num3;
                    if (Bulider.mDetectCallBack != null && activity.isLiveFailCode(num3.intValue())) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("is_live_pass", false);
                        activity.setResult(RESULT_OK, intent2);
                        activity.finish();
                        if (LiveStartActivity.activity != null) {
                            LiveStartActivity.activity.finish();
                        }
                        Bulider.mDetectCallBack.onLivenessFail(Bulider.resultCode);
                    }
                    List list4 = (List) EventLog.infoMap.get("actionGroups");
                    if (list4 == null) {
                        list4 = new ArrayList();
                    }
                    list4.add(activity.actionGroup);
                    EventLog.infoMap.put("actionGroups", list4);
                    activity.showResult(false, 0.0, "", num3, null);
                    if (Bulider.mDetectCallBack != null) {
                        Bulider.mDetectCallBack.onEventInfo(EventLog.getEventInfo());
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }
}
