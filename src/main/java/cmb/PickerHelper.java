package cmb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picking for a page. Parameters: "date", the date to start from, and "format", the date pattern
 * of both (default yyyyMMdd). The chosen date goes to the command's callback; cancelling answers false.
 * A date picked by an activity (request 4001) comes back as its result's "date" string.
 */
public class PickerHelper extends WebCommand {
	static final int REQUEST_CODE = 4001;
	static final String EXTRA_DATE = "date";

	public PickerHelper(Activity activity) {
		super(activity, null);
	}

	public void handle(final WebView webView, String url) {
		this.webView = webView;
		final String callback = param(url, PARAM_CALLBACK);
		String pattern = param(url, "format");
		final SimpleDateFormat format = new SimpleDateFormat(pattern.length() == 0 ? "yyyyMMdd" : pattern);
		Calendar start = Calendar.getInstance();
		try {
			String date = param(url, "date");
			if (date.length() > 0) {
				start.setTime(format.parse(date));
			}
		} catch (Exception e) {
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(year, month, day);
				reply(webView, callback, true, format.format(chosen.getTime()));
			}
		}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				reply(webView, callback, false, "");
			}
		});
		dialog.show();
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		String date = data == null ? null : data.getStringExtra(EXTRA_DATE);
		reply(webView, takeCallback(requestCode), resultCode == Activity.RESULT_OK && date != null, date);
	}
}
