package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.ui.PBInitActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUiIntroActivity2Test extends AppTestCase {

	@Test
	public void guideLoopsItsVideoOverFivePagesAndTheLoginButtonHandsOffToTheInitScreen() throws Exception {
		IntroActivity2 intro = (IntroActivity2) launch(IntroActivity2.class);
		assertEquals(5, intro.pager.getAdapter().getCount());
		Uri video = Uri.parse(shadowOf(intro.videoView).getVideoURIString());
		byte[] head = new byte[8];
		try (InputStream in = intro.getContentResolver().openInputStream(video)) {
			assertEquals(8, in.read(head));
		}
		assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		intro.videoView.pause();
		shadowOf(intro.videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.START, shadowOf(intro.videoView).getCurrentVideoState());

		intro.findViewById(R.id.intro_login).performClick();

		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(PBInitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.anim.push_left_in, shadowOf(intro).getPendingTransitionEnterAnimationResourceId());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void pagesAdvanceEveryFourSecondsAndStartAgainAfterTheLast() throws Exception {
		IntroActivity2 intro = Robolectric.buildActivity(IntroActivity2.class).setup().get();
		ViewPager pager = intro.pager;
		LinearLayout dots = (LinearLayout) intro.findViewById(R.id.intro_dots);
		assertEquals(0, pager.getCurrentItem());

		settle(4300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.intro_dot_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.intro_dot_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		for (int i = 0; i < 4; i++) {
			intro.slideTask.sendEmptyMessage(0);
			settle(0);
		}
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.intro_dot_selected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}
}
