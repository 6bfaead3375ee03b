package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;

import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BottomMenuActivityTest extends AppTestCase {

	@Test
	public void choiceIsReturnedToTheEntry() throws Exception {
		PBEntryActivity entry = PBEntryActivityTest.startEntry();
		Intent request = PBEntryActivityTest.pressMenuKey(entry);
		BottomMenuActivity menu = (BottomMenuActivity) launch(request);
		ListView list = (ListView) menu.findViewById(R.id.llistview);
		assertEquals(4, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		Intent result = shadowOf(menu).getResultIntent();
		assertEquals(-1, result.getIntExtra(BottomMenuActivity.KEY_INDEX, -1));
		shadowOf(entry).receiveResult(request, Activity.RESULT_OK, result);
		assertNull(shadowOf(entry).getNextStartedActivity());
	}

	@Test
	public void menuKeyOrATouchClosesTheMenu() throws Exception {
		Activity menu = launch(BottomMenuActivity.class);
		menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isFinishing());

		menu = launch(BottomMenuActivity.class);
		menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(menu.isFinishing());
	}
}
