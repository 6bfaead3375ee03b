package cmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.CRC32;

import cmb.pb.R;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.ui.AboutBankActivity;

/**
 * The app's common helpers: logging (android.util.Log), string tests, the tagged-text format of the
 * backend messages (&lt;tag&gt;value&lt;/tag&gt;), alert dialogs, screenshot setting, device and version info.
 */
public class AppUtils {

	private static final String TAG = "AppUtils";

	// ---------------------------------------------------------------- logging

	public static void logDebug(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(String.valueOf(tag), String.valueOf(msg));
	}

	/** A screen's lifecycle step (create, start, resume, pause, stop, destroy). */
	public static void logLifecycle(String tag, String msg) {
		Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	/** A screen comes to the front, goes away, or met an exception (the calls carry no message). */
	public static void enterScreen() {
		logLifecycle(TAG, "enter screen");
	}

	public static void logScreenStop() {
		logLifecycle(TAG, "leave screen");
	}

	public static void logException() {
		logLifecycle(TAG, "exception");
	}

	// ---------------------------------------------------------------- strings

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True when null, empty or only white space. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Digits only (at least one). */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/** ASCII letters and digits only (at least one). */
	public static boolean isAlphanumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}

	/** A money amount as typed: digits with at most two decimals. */
	public static boolean isAmount(String s) {
		return s != null && s.matches("\\d+(\\.\\d{1,2})?");
	}

	/** The amount with two decimals, or null when it is not a positive amount with at most two decimals. */
	public static String formatAmount(String s) {
		if (!isAmount(s)) {
			return null;
		}
		BigDecimal amount = new BigDecimal(s);
		if (amount.signum() <= 0) {
			return null;
		}
		return amount.setScale(2).toPlainString();
	}

	/** An account/card number for display: first and last four kept, the rest masked. */
	public static String toDisplayNo(String no) {
		if (no == null || no.length() <= 8) {
			return no;
		}
		StringBuilder sb = new StringBuilder(no.substring(0, 4));
		for (int i = 4; i < no.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(no.substring(no.length() - 4)).toString();
	}

	/** A new password must be letters and digits only and hold at least one of each. */
	public static boolean isValidPassword(String pwd) {
		if (!isAlphanumeric(pwd)) {
			return false;
		}
		boolean letter = false;
		boolean digit = false;
		for (int i = 0; i < pwd.length(); i++) {
			if (Character.isDigit(pwd.charAt(i))) {
				digit = true;
			} else {
				letter = true;
			}
		}
		return letter && digit;
	}

	/** Equal ignoring case; two nulls are equal. */
	public static boolean sameText(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.equalsIgnoreCase(b);
	}

	/** Whether text contains value, ignoring case. */
	public static boolean containsValue(String text, String value) {
		if (text == null || value == null) {
			return false;
		}
		return text.toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US));
	}

	/** Whether value is one of the list's entries. */
	public static boolean isInList(String value, String[] list) {
		if (value == null || list == null) {
			return false;
		}
		for (String item : list) {
			if (value.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/** Whether dotted version a is newer than b (numeric parts compared in turn; missing parts count as 0). */
	public static boolean isNewerVersion(String a, String b) {
		if (isBlank(a)) {
			return false;
		}
		if (isBlank(b)) {
			return true;
		}
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long va = i < pa.length ? versionPart(pa[i]) : 0;
			long vb = i < pb.length ? versionPart(pb[i]) : 0;
			if (va != vb) {
				return va > vb;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			digits.append(part.charAt(i));
		}
		if (digits.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(digits.toString());
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	/** Null becomes "", other text is trimmed. */
	public static String convert(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * Decodes text of a login reply by the named encoding: "base64" (UTF-8 text), "url" (URL
	 * encoding); any other name leaves the text as convert(text) does.
	 */
	public static String convert(String encoding, String text) {
		String value = convert(text);
		try {
			if ("base64".equalsIgnoreCase(encoding)) {
				return new String(Base64Helper.decode(value), "UTF-8");
			}
			if ("url".equalsIgnoreCase(encoding)) {
				return URLDecoder.decode(value, "UTF-8");
			}
		} catch (Exception e) {
			logDebug(TAG, String.valueOf(e));
		}
		return value;
	}

	// ---------------------------------------------------------------- tagged text (<tag>value</tag>)

	/** One field of a request: &lt;tag&gt;value&lt;/tag&gt;. */
	public static String formatField(String tag, String value) {
		return "<" + tag + ">" + (value == null ? "" : value) + "</" + tag + ">";
	}

	/** The value of the first &lt;tag&gt;...&lt;/tag&gt; in text; "" when the tag is missing. */
	public static String getTagValue(String text, String tag) {
		if (text == null || tag == null) {
			return "";
		}
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int start = text.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		int end = text.indexOf(close, start);
		if (end < 0) {
			return "";
		}
		return text.substring(start, end);
	}

	/** The values of every &lt;tag&gt;...&lt;/tag&gt; in text, in order. */
	public static Vector<String> getRecords(String text, String tag) {
		Vector<String> records = new Vector<String>();
		if (text == null || tag == null) {
			return records;
		}
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int pos = 0;
		while (true) {
			int start = text.indexOf(open, pos);
			if (start < 0) {
				break;
			}
			start += open.length();
			int end = text.indexOf(close, start);
			if (end < 0) {
				break;
			}
			records.add(text.substring(start, end));
			pos = end + close.length();
		}
		return records;
	}

	/**
	 * Splits a command expression into its fields: "name(a,b,c)" gives name, a, b, c; a plain "a,b,c"
	 * gives a, b, c. Fields are trimmed. False when the expression is empty or its brackets do not close.
	 */
	public static boolean splitParameters(String expression, Vector<String> fields) {
		if (expression == null || fields == null) {
			return false;
		}
		String exp = expression.trim();
		if (exp.length() == 0) {
			return false;
		}
		int open = exp.indexOf('(');
		if (open >= 0) {
			if (!exp.endsWith(")")) {
				return false;
			}
			fields.add(exp.substring(0, open).trim());
			exp = exp.substring(open + 1, exp.length() - 1);
		}
		int pos = 0;
		while (true) {
			int comma = exp.indexOf(',', pos);
			if (comma < 0) {
				fields.add(exp.substring(pos).trim());
				break;
			}
			fields.add(exp.substring(pos, comma).trim());
			pos = comma + 1;
		}
		return true;
	}

	/** A CRC-32 check value (decimal) of the text's UTF-8 bytes; null when there is no text. */
	public static String checksum(String text) {
		if (text == null) {
			return null;
		}
		try {
			CRC32 crc = new CRC32();
			crc.update(text.getBytes("UTF-8"));
			return String.valueOf(crc.getValue());
		} catch (Exception e) {
			return null;
		}
	}

	/** Request time stamp, yyyyMMddHHmmss. */
	public static String getTimestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	// ---------------------------------------------------------------- intents, device, app

	/** The i-th parameter of a control as text, "" when missing. */
	public static String getParam(Object[] params, int i) {
		return params == null || i >= params.length || params[i] == null ? "" : params[i].toString();
	}

	/** A string extra of the intent, "" when missing. */
	public static String getExtra(Intent intent, String key) {
		if (intent == null) {
			return "";
		}
		String value = intent.getStringExtra(key);
		return value == null ? "" : value;
	}

	/** The device id read at start (AppState.init). */
	public static String getDeviceId() {
		return AppState.getInstance().deviceId;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Model, system version and screen size of the device. */
	public static String getDeviceInfo() {
		AppState.DeviceInfo screen = AppState.getInstance().deviceInfo;
		return Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";" + screen.screenWidth + "x" + screen.screenHeight;
	}

	/** The installed version name of the app ("" when it can't be read). */
	public static String getAppInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return convert(info.versionName);
		} catch (Exception e) {
			logDebug(TAG, String.valueOf(e));
			return "";
		}
	}

	// ---------------------------------------------------------------- web

	/** Gives the web view the app's user agent. */
	public static void setupWebView(WebView webView) {
		if (webView != null) {
			webView.getSettings().setUserAgentString(PBLuBaseFunc.buildUserAgent());
		}
	}

	/** A command sent by a page: goes to the function it names. */
	public static void runCommand(Activity activity, String command) {
		if (!PBLuBaseFunc.navigate(command, "")) {
			logDebug(TAG, "" + command);
		}
	}

	// ---------------------------------------------------------------- screen, dialogs

	/** Screenshots allowed: clears FLAG_SECURE on the screen's window. */
	public static void enableScreenshot(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/** Screenshots forbidden: sets FLAG_SECURE on the screen's window. */
	public static void disableScreenshot(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	public static void showToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** An alert with a title, a message and one button that closes it (the system's OK when no text is given). */
	public static void showAlertDialog(final Context context, final String title, final String msg, final String button) {
		if (context == null) {
			return;
		}
		final String buttonText = isEmpty(button) ? context.getString(android.R.string.ok) : button;
		runOnUi(context, new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
						.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/** An alert with a title and a message; its button is the system's OK. */
	public static void showAlertDialog(Context context, String title, String msg) {
		showAlertDialog(context, title, msg, null);
	}

	/** A message alert with the system's OK. */
	public static void showAlertDialog(Context context, String msg) {
		showAlertDialog(context, null, msg);
	}

	/** An alert for a screen that could not be shown: its button closes the screen. */
	public static void showFatalAlert(final Activity activity, final String title, final String msg, final String button) {
		if (activity == null) {
			return;
		}
		final String buttonText = isEmpty(button) ? activity.getString(android.R.string.ok) : button;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.finish();
							}
						}).show();
			}
		});
	}

	/** Asks before leaving the app; OK ends it. */
	public static void confirmExit(final Activity activity, String title, String msg) {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(activity.getString(android.R.string.ok), new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				dialog.cancel();
				AppState.getInstance().exitApp(activity, 0);
				exitProcess();
			}
		});
		dialog.setNegativeButton(activity.getString(android.R.string.cancel), new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public static void showAbout(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, AboutBankActivity.class);
		activity.startActivity(intent);
	}

	/** The app's name and installed version. */
	public static void showVersionInfo(Activity activity) {
		showAlertDialog(activity, activity.getString(R.string.app_name), getAppInfo(activity));
	}

	/** Ends the app's process. */
	public static void exitProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static void runOnUi(Context context, Runnable r) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(r);
		} else {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
		}
	}
}
