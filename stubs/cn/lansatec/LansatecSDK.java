/*
 * Stand-in for the closed native liveness SDK (cn.lansatec.LansatecSDK, not served). cwInit is its
 * licence check and refuses every licence (20007, the app id check failed): no key is made here, so
 * the SDK never detects. It keeps its callbacks and settings, and the last frame pushed while frames
 * are taken, which it gives back as the best and next face; nothing else is computed. Tests drive
 * detection through the callbacks, as the engine would after a good init.
 */
package cn.lansatec;

import android.content.Context;

import cn.lansatec.callback.FaceInfoCallback;
import cn.lansatec.callback.FrameInfoCallback;
import cn.lansatec.callback.LivessCallback;

public class LansatecSDK {

	public enum DetectType {
		LIVE_DETECT
	}

	public static final int LICENCE_REFUSED = 20007;

	private FaceInfoCallback faceInfoCallback;
	private LivessCallback livessCallback;
	private FrameInfoCallback frameInfoCallback;
	private DetectType workType;
	private int level;
	private int stage;
	private int action;
	private boolean resumeDetecting;
	private boolean pushFrame = true;
	private byte[] lastFrame;

	public int cwInit(Context context, String licence) {
		return LICENCE_REFUSED;
	}

	public void cwSetLivessLevel(int level) {
		this.level = level;
	}

	public void cwFaceInfoCallback(FaceInfoCallback callback) {
		faceInfoCallback = callback;
	}

	public void cwLivessInfoCallback(LivessCallback callback) {
		livessCallback = callback;
	}

	public void setFrameInfoCallback(FrameInfoCallback callback) {
		frameInfoCallback = callback;
	}

	public void cwPushFrame(byte[] frame, int width, int height, int format, int rotation, int facing) {
		if (pushFrame) {
			lastFrame = frame;
		}
	}

	public void cwStartLivess(int action) {
		this.action = action;
	}

	public void cwStopLivess() {
		action = 0;
	}

	public void cwResetLivenessTarget() {
		action = 0;
		lastFrame = null;
	}

	public void cwClearBestFace() {
		lastFrame = null;
	}

	public byte[] cwGetClipedBestFace(int width, int height) {
		return lastFrame;
	}

	public byte[] cwGetOriBestFace(int width, int height) {
		return lastFrame;
	}

	public byte[] cwGetNextFace(int width, int height) {
		return lastFrame;
	}

	public String cwGetBestInfo(int width, int height) {
		return lastFrame == null ? "" : "{\"width\":" + width + ",\"height\":" + height + "}";
	}

	public String cwGetNextInfo(int width, int height) {
		return cwGetBestInfo(width, height);
	}

	public void setWorkType(DetectType type) {
		workType = type;
	}

	public void setStageflag(int flag) {
		stage = flag;
	}

	public void setResumeDetecting(boolean resume) {
		resumeDetecting = resume;
	}

	public void setPushFrame(boolean push) {
		pushFrame = push;
	}

	public void cwDestory() {
		faceInfoCallback = null;
		livessCallback = null;
		frameInfoCallback = null;
		lastFrame = null;
	}
}
