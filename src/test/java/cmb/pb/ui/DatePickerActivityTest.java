package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cmb.DrumPicker;
import cmb.PickerHelper;
import cmb.StringDecoder;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.ui.lib.DateDrumPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container's date command: PickerHelper starts DatePickerActivity (4001) and answers the page. */
public class DatePickerActivityTest extends AppTestCase {

	private Activity host;
	private WebView page;
	private PickerHelper helper;

	/** The page's date command; returns the picker as it was started. */
	private Activity pick(String query) throws Exception {
		host = launch(BaseActivity.class);
		page = new WebView(host);
		host.setContentView(page);
		helper = new PickerHelper(host);
		helper.handle(page, "cmbpb:date?callback=onDate&" + query);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(4001, started.requestCode);
		assertEquals(DatePickerActivity.class.getName(), started.intent.getComponent().getClassName());
		return launch(started.intent);
	}

	/** Hands the picker's result back to the helper, as the web container does, and gives the page's answer. */
	private String answer(Activity picker) {
		ShadowActivity s = shadowOf(picker);
		helper.onResult(page, 4001, s.getResultCode(), s.getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(page).getLastLoadedUrl();
	}

	private static void type(Activity picker, String year, String month, String day) {
		((EditText) picker.findViewById(R.id.edtYear)).setText(year);
		((EditText) picker.findViewById(R.id.edtMonth)).setText(month);
		((EditText) picker.findViewById(R.id.edtDay)).setText(day);
	}

	@Test
	public void typedDateGoesBackToThePage() throws Exception {
		Activity picker = pick("format=yyyy-MM-dd&date=2024-03-15");
		// the drum picker's year column cuts each year at a hidden separator (blank): it fails, and the
		// year/month/day fields show instead
		assertNull(picker.findViewById(R.id.datepicker));
		type(picker, "2024", "2", "29");
		picker.findViewById(R.id.finish).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// the fields are joined with hidden separators (blank), so no format can be read back from them
		assertEquals("javascript:onDate(true,\"2024229\")", answer(picker));
	}

	@Test
	public void cancelAnswersFalse() throws Exception {
		Activity picker = pick("date=20240315");
		picker.findViewById(R.id.cancel).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("javascript:onDate(false,\"\")", answer(picker));
	}

	@Test
	public void dateOutsideItsLimitsIsRefused() throws Exception {
		Activity picker = pick("");
		String[][] wrong = { { "", "1", "1" }, { "0", "1", "1" }, { "10000", "1", "1" }, { "2023", "13", "1" },
				{ "2023", "0", "1" }, { "2023", "2", "29" }, { "1900", "2", "29" }, { "2023", "4", "31" }, { "2023", "1", "" } };
		for (String[] date : wrong) {
			type(picker, date[0], date[1], date[2]);
			picker.findViewById(R.id.finish).performClick();
			assertTrue(date[0] + "/" + date[1] + "/" + date[2], !picker.isFinishing());
			assertNotNull(shownDialog());
			shownDialog().dismiss();
		}
		type(picker, "2000", "2", "29");
		picker.findViewById(R.id.finish).performClick();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void chosenDateIsAnsweredInThePagesFormat() throws Exception {
		pick("format=dd.MM.yyyy&date=01.01.2020");
		Intent result = new Intent().putExtra(StringDecoder.toString(""), "2024-3-5");
		helper.onResult(page, 4001, Activity.RESULT_OK, result);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("javascript:onDate(true,\"05.03.2024\")", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void drumPickerTakesItsFixedHeight() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateDrumPicker drum = new DateDrumPicker(activity);
		drum.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals((int) (150 * DrumPicker.getDensity(activity)), drum.getMeasuredHeight());
	}

	@Test
	public void drumColumnsScrollAndStopOnAnItem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateDrumPicker drum = new DateDrumPicker(activity);
		String[] items = new String[31];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(31 - i);
		}
		drum.addColumn(new String[] { "2025", "2024", "2023" }, 130);
		drum.addColumn(items, 80);
		final List<String> selected = new ArrayList<String>();
		drum.setOnDrumScrollListener(new DrumPicker.OnDrumScrollListener() {
			@Override
			public void onItemSelected(int columnIndex, int itemIndex) {
				selected.add(columnIndex + ":" + itemIndex);
			}
		});
		activity.setContentView(drum);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View days = drum.getChildAt(1);
		int row = (int) (30 * DrumPicker.getDensity(activity));

		// a slow drag up by two rows and a bit stops at the third item
		long t = SystemClock.uptimeMillis();
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
		days.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 3 * row, 0));
		days.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, 2 * row - row / 4, 0));
		days.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 2 * row - row / 4, 0));
		assertEquals("1:2", selected.get(selected.size() - 1));
		assertEquals(2 * row, days.getScrollY());

		// it does not scroll past its first item
		drum.scrollToItem(0, 1);
		View years = drum.getChildAt(0);
		t = SystemClock.uptimeMillis();
		years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 4 * row, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 4 * row, 0));
		assertEquals("0:0", selected.get(selected.size() - 1));

		// days past the month's end are filtered out; a selection beyond them moves to the last day shown
		drum.scrollToItem(1, 30);
		drum.setItemFilter(1, new DrumPicker.ItemFilter() {
			@Override
			public boolean isFiltered(View item, int position) {
				return (30 - position) >= 28;
			}
		});
		assertEquals("1:27", selected.get(selected.size() - 1));
		assertEquals(27 * row, days.getScrollY());
	}
}
