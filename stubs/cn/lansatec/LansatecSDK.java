/*
 * Stand-in for the closed native liveness SDK (cn.lansatec.LansatecSDK, not served). cwInit is its
 * licence check and refuses every licence (20007, the app id check failed): no key is made here, so
 * the SDK never detects. It keeps only the last frame pushed while frames are taken, which it gives
 * back as the best and next face; the callbacks and settings it is handed are dropped, and nothing
 * else is computed. Tests drive detection through the callbacks, as the engine would after a good
 * init.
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

	private boolean pushFrame = true;
	private byte[] lastFrame;

	public int cwInit(Context context, String licence) {
		return LICENCE_REFUSED;
	}

	public void cwSetLivessLevel(int level) {
	}

	public void cwFaceInfoCallback(FaceInfoCallback callback) {
	}

	public void cwLivessInfoCallback(LivessCallback callback) {
	}

	public void setFrameInfoCallback(FrameInfoCallback callback) {
	}

	public void cwPushFrame(byte[] frame, int width, int height, int format, int rotation, int facing) {
		if (pushFrame) {
			lastFrame = frame;
		}
	}

	public void cwStartLivess(int action) {
	}

	public void cwStopLivess() {
	}

	public void cwResetLivenessTarget() {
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
	}

	public void setStageflag(int flag) {
	}

	public void setResumeDetecting(boolean resume) {
	}

	public void setPushFrame(boolean push) {
		pushFrame = push;
	}

	public void cwDestory() {
		lastFrame = null;
	}
}
