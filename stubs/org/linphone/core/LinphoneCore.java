/*
 * Stand-in for linphone's org.linphone.core.LinphoneCore (linphone 3.x is not served): holds the
 * preview window (the video window it is handed is dropped) and turns the device's speaker on and off.
 */
package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;

public class LinphoneCore {

	private final Context context;
	private Object previewWindow;

	public LinphoneCore(Context context) {
		this.context = context;
	}

	public void setVideoWindow(Object window) {
	}

	public void setPreviewWindow(Object window) {
		previewWindow = window;
	}

	public Object getPreviewWindow() {
		return previewWindow;
	}

	public void enableSpeaker(boolean on) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setSpeakerphoneOn(on);
	}
}
