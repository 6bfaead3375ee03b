package cmb;

// Stand-in for the closed WeChat share SDK behind the share screens. A share goes to the WeChat
// app (package com.tencent.mm) as a plain ACTION_SEND, with the scene (chat session or Moments
// timeline) as the extra "scene"; a web page is sent as its title, text and link. The outcome
// (sent or not installed) is reported as a toast and returned.

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class WechatShareHelper {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String EXTRA_SCENE = "scene";
	public static final String SCENE_SESSION = "session";
	public static final String SCENE_TIMELINE = "timeline";

	public static boolean shareTextToSession(Activity activity, String text) {
		return send(activity, SCENE_SESSION, null, text);
	}

	public static boolean shareTextToTimeline(Activity activity, String text) {
		return send(activity, SCENE_TIMELINE, null, text);
	}

	public static boolean shareWebpageToSession(Activity activity, String title, String text, String link, String image) {
		return send(activity, SCENE_SESSION, title, join(text, link));
	}

	public static boolean shareWebpageToTimeline(Activity activity, String title, String text, String link, String image) {
		return send(activity, SCENE_TIMELINE, title, join(text, link));
	}

	private static String join(String text, String link) {
		return (text == null ? "" : text + " ") + (link == null ? "" : link);
	}

	private static boolean send(Activity activity, String scene, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WECHAT_PACKAGE)
				.putExtra(EXTRA_SCENE, scene).putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Toast.makeText(activity, "WeChat is not installed", Toast.LENGTH_SHORT).show();
			return false;
		}
		activity.startActivity(intent);
		Toast.makeText(activity, "Sent to WeChat", Toast.LENGTH_SHORT).show();
		return true;
	}
}
