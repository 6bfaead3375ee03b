package cmb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import cmb.pb.ui.DatePickerActivity;

/**
 * Date picking for a page: starts DatePickerActivity (request 4001) with the years to choose from and
 * the date to start from. Parameters: "date", the date to start from, and "format", the date pattern
 * of both (default yyyyMMdd). The chosen date goes to the command's callback in that format;
 * cancelling answers false.
 */
public class PickerHelper extends WebCommand {
	static final int REQUEST_CODE = 4001;
	/** Years offered before and after the date to start from. */
	static final int YEARS_BEFORE = 100, YEARS_AFTER = 10;

	/** The page's date pattern of the waiting request (the helper may be re-created meanwhile). */
	private static String pattern = null;

	public PickerHelper(Activity activity) {
		super(activity, null);
	}

	public void handle(final WebView webView, String url) {
		this.webView = webView;
		String format = param(url, "format");
		pattern = format.length() == 0 ? "yyyyMMdd" : format;
		Calendar start = Calendar.getInstance();
		String date = param(url, "date");
		try {
			if (date.length() > 0) {
				start.setTime(new SimpleDateFormat(pattern).parse(date));
			}
		} catch (Exception e) {
		}
		// newest year first, as the drum picker's year column reads them
		ArrayList<String> years = new ArrayList<String>();
		for (int y = start.get(Calendar.YEAR) + YEARS_AFTER; y >= start.get(Calendar.YEAR) - YEARS_BEFORE; y--) {
			years.add(y + "");
		}
		Intent intent = new Intent(activity, DatePickerActivity.class);
		intent.putStringArrayListExtra(StringDecoder.toString(""), years);
		intent.putExtra(AppKeys.KEY_DATE_TYPE, AppKeys.TYPE_DATE);
		if (date.length() > 0) {
			intent.putExtra(StringDecoder.toString(""), date);
		}
		startForResult(intent, REQUEST_CODE, url);
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		String date = data == null ? null : data.getStringExtra(StringDecoder.toString(""));
		String pattern = PickerHelper.pattern;
		PickerHelper.pattern = null;
		boolean ok = resultCode == Activity.RESULT_OK && date != null;
		reply(webView, takeCallback(requestCode), ok, !ok ? "" : pattern == null ? date : format(date, pattern));
	}

	/** A year, month and day apart by any non-digits, in the pattern; the date as it is when it holds no three numbers. */
	static String format(String date, String pattern) {
		String[] parts = date.trim().split("\\D+");
		if (parts.length != 3 || parts[0].length() == 0) {
			return date;
		}
		Calendar chosen = Calendar.getInstance();
		chosen.clear();
		chosen.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		return new SimpleDateFormat(pattern).format(chosen.getTime());
	}
}
