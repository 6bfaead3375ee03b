package cmb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared plumbing of the web container's command helpers: reads the parameters of a command URL and
 * answers the page by calling the JavaScript function the command named, as
 * {@code javascript:callback(ok, "value")}.
 */
abstract class WebCommand {
	/** Command parameter that names the page's JavaScript function to call with the answer. */
	static final String PARAM_CALLBACK = "callback";

	/** Callbacks waiting for an activity result, by request code (the helper may be re-created meanwhile). */
	private static final Map<Integer, String> waiting = new HashMap<Integer, String>();

	protected final Activity activity;
	protected WebView webView;

	WebCommand(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/** Value of a parameter of the command URL, "" when absent. */
	static String param(String url, String name) {
		String value = url == null ? null : Navigator.getValue(url, name);
		return value == null ? "" : value;
	}

	/** Keeps the command's callback for the answer that will come back under requestCode. */
	static void expect(int requestCode, String url) {
		synchronized (waiting) {
			waiting.put(requestCode, param(url, PARAM_CALLBACK));
		}
	}

	/**
	 * Starts the intent for its result under requestCode, keeping the command's callback for the answer;
	 * when nothing handles the intent, the page is answered false at once.
	 */
	void startForResult(Intent intent, int requestCode, String url) {
		try {
			expect(requestCode, url);
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			reply(webView, takeCallback(requestCode), false, e.getMessage());
		}
	}

	/** The callback kept for requestCode (and forgets it), "" when none. */
	static String takeCallback(int requestCode) {
		synchronized (waiting) {
			String callback = waiting.remove(requestCode);
			return callback == null ? "" : callback;
		}
	}

	/** Calls function(ok, "value") in the page; nothing when no page or no function is named. */
	static void reply(final WebView webView, String function, boolean ok, String value) {
		if (webView == null || function == null || function.length() == 0) {
			return;
		}
		final String script = "javascript:" + function + "(" + ok + "," + JSONObject.quote(value == null ? "" : value) + ")";
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(script);
			}
		});
	}

	/** Answers the command's own callback. */
	static void replyTo(WebView webView, String url, boolean ok, String value) {
		reply(webView, param(url, PARAM_CALLBACK), ok, value);
	}

	/** The content behind uri, Base64-encoded. */
	static String readBase64(Activity activity, Uri uri) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException(uri.toString());
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	/** A picture as JPEG, Base64-encoded, its longer side cut down to maxSide pixels. */
	static String jpegBase64(Bitmap bitmap, int maxSide) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > maxSide) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
				bitmap.getHeight() * maxSide / side, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The picture behind uri, null when it is not one. */
	static Bitmap readBitmap(Activity activity, Uri uri) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException(uri.toString());
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
