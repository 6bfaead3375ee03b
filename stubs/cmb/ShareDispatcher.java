package cmb;

// Stand-in for the closed Weibo share SDK behind the share screens. It hands the text to the
// Weibo app (package com.sina.weibo) as a plain ACTION_SEND for result, and reports the outcome
// (not installed, shared, cancelled) that the app's result brings back, as a toast.

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class ShareDispatcher {

	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final int REQUEST_CODE = 32973;

	private Activity activity = null;

	public void shareText(Activity activity, String text) {
		this.activity = activity;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WEIBO_PACKAGE)
				.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			report("Weibo is not installed");
			return;
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void shareTextWithLink(Activity activity, String text, String link) {
		shareText(activity, (text == null ? "" : text + " ") + (link == null ? "" : link));
	}

	/** The Weibo app's answer to a share. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			report(resultCode == Activity.RESULT_OK ? "Shared to Weibo" : "Weibo share cancelled");
		}
	}

	private final void report(String outcome) {
		if (activity != null) {
			Toast.makeText(activity, outcome, Toast.LENGTH_SHORT).show();
		}
	}
}
