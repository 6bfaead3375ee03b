/*
 * Stand-in for linphone's org.linphone.LinphoneManager (linphone 3.x is not served; no SIP stack or
 * media here). It holds one core, places one call to "number@host:port" and steps it through the
 * states a call passes (OutgoingInit, OutgoingProgress, Connected, StreamsRunning; CallEnd and
 * CallReleased when it ends), telling the listener each step on the caller's thread. A snapshot of
 * the preview is a picture of the preview window's size written to the given file.
 */
package org.linphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.meldenix.libmobilemedia.util.ErrorCodeEnum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.MediastreamerAndroidContext;

public class LinphoneManager {

	private static LinphoneCore core;

	private final LinphoneCoreListenerBase listener;
	private LinphoneCall call;

	public LinphoneManager(Context context, LinphoneCoreListenerBase listener) {
		this.listener = listener;
		MediastreamerAndroidContext.setContext(context);
		core = new LinphoneCore(context);
	}

	public static LinphoneCore getLc() {
		return core;
	}

	/** False when the host can't be reached; throws on an address that is no "number@host:port". */
	public boolean newOutgoingCall(String to, String displayName) throws LinphoneCoreException {
		String[] parts = to.split("[@:]");
		if (parts.length != 3 || parts[0].isEmpty() || !parts[2].matches("\\d{1,5}")) {
			throw new LinphoneCoreException("Bad SIP address: " + to);
		}
		try {
			InetAddress.getByName(parts[1]);
		} catch (UnknownHostException e) {
			return false;
		}
		call = new LinphoneCall();
		step(LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		step(LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
		step(LinphoneCall.State.Connected, "Connected");
		step(LinphoneCall.State.StreamsRunning, "Streams running");
		return true;
	}

	public ErrorCodeEnum takePreviewSnapshot(String path) {
		if (core == null) return ErrorCodeEnum.Error_NotInit;
		if (call == null || call.getState() != LinphoneCall.State.StreamsRunning) {
			return ErrorCodeEnum.Error_LinphoneStateError;
		}
		Object window = core.getPreviewWindow();
		int w = window instanceof View ? Math.max(1, ((View) window).getWidth()) : 1;
		int h = window instanceof View ? Math.max(1, ((View) window).getHeight()) : 1;
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return ErrorCodeEnum.Error_Succeed;
		} catch (IOException e) {
			return ErrorCodeEnum.Error_LinphoneStateError;
		}
	}

	public void terminateCall() {
		if (call == null) return;
		step(LinphoneCall.State.CallEnd, "Call terminated");
		step(LinphoneCall.State.CallReleased, "Call released");
		call = null;
	}

	public void destroy() {
		terminateCall();
		core = null;
	}

	private void step(LinphoneCall.State state, String message) {
		call.setState(state);
		listener.callState(core, call, state, message);
	}
}
