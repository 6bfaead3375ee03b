package cmb;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.WebView;

/** Screen-change animations, and the small steps a screen takes when it brings in a web view. */
public class ActivityTransitions {

	/** The action of the broadcast {@link #sendEvent} sends. */
	public static final String ACTION_EVENT = "cmb.pb.action.EVENT";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_DATA = "data";

	/** Plays enterAnim on the screen that comes in and exitAnim on the one that goes. */
	public static void applyTransition(Activity activity, int enterAnim, int exitAnim) {
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/** Lets a web view take the focus on touch, so that its input fields get the keyboard. */
	public static void prepare(WebView webView) {
		if (webView != null) {
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Broadcasts an event (type and data) to the app whose package is appId, or to every receiver
	 * of {@link #ACTION_EVENT} when appId is empty.
	 */
	public static void sendEvent(ContextWrapper cw, String appId, String type, String data) {
		if (cw == null) {
			return;
		}
		Intent intent = new Intent(ACTION_EVENT);
		if (appId != null && appId.length() > 0) {
			intent.setPackage(appId);
		}
		intent.putExtra(EXTRA_APP_ID, appId);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_DATA, data);
		cw.sendBroadcast(intent);
	}
}
