package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WhatsNewTest extends AppTestCase {

	@Test
	public void verticalTourPagesUpAndStartsTheLauncher() throws Exception {
		tourStartsTheLauncher(WhatsNewVerticalActivity.class, 0.5f, 0.8f, 0.5f, 0.2f);
	}

	@Test
	public void horizontalTourPagesSidewaysAndStartsTheLauncher() throws Exception {
		tourStartsTheLauncher(WhatsNewActivity.class, 0.8f, 0.5f, 0.2f, 0.5f);
	}

	@Test
	public void doorHandsOnToTheEntryFrame() throws Exception {
		Activity door = launch(WhatsDoorActivity.class);
		assertTrue(texts(door).contains(door.getString(R.string.app_name)));

		for (int i = 0; i < 50 && !door.isFinishing(); i++) {
			settle(100);
		}
		assertTrue(door.isFinishing());
		Intent next = shadowOf(door).getNextStartedActivity();
		assertEquals(PBEntryActivity.class.getName(), next.getComponent().getClassName());
	}

	private static void tourStartsTheLauncher(Class<? extends Activity> type, float x0, float y0, float x1, float y1)
			throws Exception {
		Activity tour = launch(type);
		ViewPager pager = tour.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());

		swipe(pager, x0, y0, x1, y1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(4, false);
		settle(100);
		clickStart(pager);

		assertEquals(PBInitActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tour.isFinishing());
	}

	private static void swipe(View pager, float x0, float y0, float x1, float y1) throws Exception {
		int w = pager.getWidth(), h = pager.getHeight();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
		for (int i = 1; i <= 5; i++) {
			float f = i / 5f;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					(x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
		settle(500);
	}

	private static void clickStart(View view) {
		if (view instanceof Button) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickStart(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
