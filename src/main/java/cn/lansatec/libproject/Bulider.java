package cn.lansatec.libproject;

import cn.lansatec.libproject.entity.LivenessFaceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The liveness check's settings, set by the host before it starts LiveStartActivity, its callbacks,
 * and the results that the screen leaves here.
 */
public class Bulider {

    /** Detection's licence key, checked by the SDK's cwInit. */
    public static String licence = "";
    public static int liveLevel = 1;
    /** How many groups of actions may be tried; failures and returns from the background use them up. */
    public static int groupCount = 3;
    /** Actions per group, drawn from totalLiveList (1000 head left, 1001 head right, 1004 blink, 1005 mouth). */
    public static int execLiveCount = 3;
    public static List<Integer> totalLiveList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
    /** Seconds for each action, and for the preparation stage. */
    public static int timerCount = 10;
    public static int timerPrepare = 10;
    /** Milliseconds between two plays of the main prompt. */
    public static int playDuration = 5000;
    /** Whether the result goes to LiveResultActivity (else to mResultCallBack). */
    public static boolean isResultPage = true;
    /** Whether each action's frame is kept in liveDatas. */
    public static boolean isLivesPicReturn = false;

    public static Map<Integer, byte[]> liveDatas = new HashMap<>();
    public static byte[] bestFaceData;
    public static byte[] clipedBestFaceData;
    public static byte[] nextFaceData;
    public static String bestInfo;
    public static String nextInfo;
    public static int hackFailType;
    public static Integer resultCode;

    public static DetectCallBack mDetectCallBack;
    public static InitializeCallBack mInitializeCallBack;
    public static ResultCallBack mResultCallBack;

    public interface DetectCallBack {
        void onLivenessSuccess(LivenessFaceInfo faceInfo);

        void onLivenessFail(int resultCode);

        void onLivenessCancel();

        void onEventInfo(String eventInfo);
    }

    public interface InitializeCallBack {
        void onInitializeSucc();

        void onInitializeFail(Exception e);
    }

    public interface ResultCallBack {
        void result(boolean livePass, boolean verifyPass, String sessionId, double score, int resultType,
                    byte[] bestFace, byte[] clipedBestFace, Map<Integer, byte[]> liveDatas);
    }
}
