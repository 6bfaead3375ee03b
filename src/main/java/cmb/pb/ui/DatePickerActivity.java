/*
 * Lets the user pick a date and returns it as a string extra with RESULT_OK, or returns
 * RESULT_CANCELED on cancel. The drum picker is sized to the screen width and filled from intent
 * extras: an option list, a date type and an optional initial date. If reading those extras or
 * setting up the drum throws, the screen switches to a layout with three text fields for year,
 * month and day, filled from the initial date. resultDate is shared between the paths. The drum's
 * change listener writes it on every change. In field mode, the finish handler overwrites it with
 * the joined field texts, but only after validateDate returns 0.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import cmb.pb.R;
import cmb.pb.ui.lib.DateDrumPicker;
import cmb.AppKeys;
import cmb.StringDecoder;
import cmb.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Needed because Display.getWidth is deprecated but is still used to size the window.
 */
@SuppressWarnings("deprecation")
public class DatePickerActivity extends BaseActivity {

	private String[] options = null;
	private String initialDate = null;
	private String resultDate = null;
	private final String tag = StringDecoder.toString("");
	private String dateType = null;

	private EditText yearEdit = null;
	private EditText monthEdit = null;
	private EditText dayEdit = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.datepicker);
		
		// Resize
		Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Stretches the window to the full display width, so the dialog-style screen spans the
        // screen horizontally.
        attributes.width = (int) display.getWidth();
        attributes.alpha = 1.0f;
        getWindow().setAttributes(attributes);

		// Exceptions from reading the extras are handled inside initPicker. Anything else it
		// throws, such as a failed view lookup or cast, is dropped here and leaves the buttons
		// without handlers.
		try {
			initPicker();
		} catch (Exception e) {
			
		}
	}

	private final void initPicker() {

		final DateDrumPicker datePicker = (DateDrumPicker) findViewById(R.id.datepicker);

		datePicker
				.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Formats the listener's year, month and day arguments exactly as
						// received, so resultDate always reflects the drum's last reported
						// position.
						String data = String.format(StringDecoder.toString(""),
								year, monthOfYear, dayOfMonth);
						resultDate = data;
					}
				});

		try {
			Bundle bundle = this.getIntent().getExtras();

			if (bundle != null) {

				ArrayList<String> list = bundle.getStringArrayList(StringDecoder.toString(""));
				if (list != null) {
					// If the option list extra is missing, options keeps its earlier value (null
					// on first use), and that value is still passed to setValues.
					options = (String[]) list.toArray(new String[list.size()]);
				}
				datePicker.setValues(options);

				dateType = bundle.getString(AppKeys.KEY_DATE_TYPE);
				
				SimpleDateFormat format = new SimpleDateFormat(StringDecoder.toString(""));
				initialDate = bundle.getString(StringDecoder.toString(""));
				AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(
						StringDecoder.toString("")).append(
						initialDate).toString());

				// With no initial date, the drum starts at the current time.
				if (initialDate == null) {
					datePicker.setDate(Calendar.getInstance().getTime());
				} else {
					try {
						// The initial date is applied only when the date type matches TYPE_DATE,
						// ignoring case. For other types, the drum stays at its default position.
						if (AppKeys.TYPE_DATE.equalsIgnoreCase(dateType)) {
							String dateString = null;

							// Parses the initial date with one pattern and re-formats it with
							// another, because setDateFromString expects its own text form. If
							// parsing fails, the inner catch leaves the drum where it was.
							format = new SimpleDateFormat(StringDecoder.toString(""));
							Date date = format.parse(initialDate);
							format = new SimpleDateFormat(StringDecoder.toString(""));
							dateString = format.format(date);

							AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(
									StringDecoder.toString("")).append(
									dateString).toString());

							datePicker.setDateFromString(dateString);
						}
					} catch (Exception lde) {
					}
				}
			}
		} catch (Exception e) {
			// Any exception in the drum setup swaps in the manual-entry layout. The finish and
			// cancel buttons below are looked up afterwards, so they bind to whichever layout is
			// current.
			setContentView(R.layout.inputdate);
			
			yearEdit = (EditText) findViewById(R.id.edtYear);
			monthEdit = (EditText) findViewById(R.id.edtMonth);
			dayEdit = (EditText) findViewById(R.id.edtDay);
			
			// initialDate may still be null if the exception happened before it was read; the
			// fields are then left empty.
			if (initialDate != null) {
				try {
					if (AppKeys.TYPE_DATE.equalsIgnoreCase(dateType)) {
						SimpleDateFormat format = new SimpleDateFormat(StringDecoder.toString(""));
						format = new SimpleDateFormat(StringDecoder.toString(""));
						Date date = format.parse(initialDate);

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						
						int year = calendar.get(Calendar.YEAR);
						// Calendar months are zero-based; the input field expects 1-12
						int month = calendar.get(Calendar.MONTH) + 1;
						int day = calendar.get(Calendar.DAY_OF_MONTH);

						yearEdit.setText(String.valueOf(year));
						monthEdit.setText(String.valueOf(month));
						dayEdit.setText(String.valueOf(day));
					}
				} catch (Exception lde) {
				}
			}
		}

		this.findViewById(R.id.finish).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						// The edit fields are non-null only after the fallback layout was loaded,
						// so this check separates field mode from drum mode.
						if (yearEdit != null && monthEdit != null && dayEdit != null) {
							int validData = validateDate();
							if (1 == validData) {
								AppUtils.showAlertDialog(DatePickerActivity.this,
										StringDecoder.toString(""), 
										StringDecoder.toString(""), 
										StringDecoder.toString(""));
								return;
							} else if (2 == validData) {
								AppUtils.showAlertDialog(DatePickerActivity.this,
										StringDecoder.toString(""), 
										StringDecoder.toString(""), 
										StringDecoder.toString(""));
								return;
							} else if (3 == validData) {
								AppUtils.showAlertDialog(DatePickerActivity.this,
										StringDecoder.toString(""), 
										StringDecoder.toString(""), 
										StringDecoder.toString(""));
								return;
							}
							
							// Joins the field texts in year, month, day order exactly as typed,
							// with no zero-padding. For example, "2000", "3", "7" stay as "3" and
							// "7".
							resultDate = new StringBuilder(String.valueOf(yearEdit.getText().toString())).append("").append(
									monthEdit.getText().toString()).append("").append(dayEdit.getText().toString())
									.append("").toString();
						}
						Bundle bundle = new Bundle();
						bundle.putString(StringDecoder.toString(""), resultDate);
						// The launching intent is reused as the result carrier, so the caller gets
						// back its own extras plus the date.
						Intent intent = getIntent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}

				});

		this.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						Intent intent = getIntent();
						setResult(RESULT_CANCELED, intent);
						finish();
					}

				});

	}
	
	/**
	 * Checks the fields in order: year, then month, then day. It stops at the first bad field. The
	 * upper bound for the day depends on the year and month already accepted.
	 */
	private final int validateDate() {
		
		// 0: correct.
		// 1: Year not correct.
		// 2: Month not correct.
		// 3: Day not correct.
		// A parse error reports the field being checked.
		
		String sYear = yearEdit.getText().toString();
		String sMonth = monthEdit.getText().toString();
		String sDay = dayEdit.getText().toString();
		
		int year, month, day;
		// result tracks which field is being parsed, so a NumberFormatException is reported
		// against that field. For example, month text "1x" throws while result is 2, so the method
		// returns 2.
		int result = 1;
		
		try {

			if (sYear.length() == 0) {
				return 1;
			}
			else {
				year = Integer.valueOf(sYear);
				if (year < 1 || year > 9999) {
					return 1;
				}
			}
			result = 2;
			if (sMonth.length() == 0) {
				return 2;
			}
			else {
				month = Integer.valueOf(sMonth);
				if (month < 1 || month > 12) {
					return 2;
				}
			}
			result = 3;
			if (sDay.length() == 0) {
				return 3;
			}
			else {
				day = Integer.valueOf(sDay);
				
				// Day 0, or any day above DateDrumPicker.getDaysInMonth for the accepted year and
				// month (1-12), returns 3.
				if (day < 1 || day > DateDrumPicker.getDaysInMonth(year, month)) {
					return 3;
				}
			}
		}
		catch (Exception e) {
			return result;	
		}
		
		return 0;
	}
}
