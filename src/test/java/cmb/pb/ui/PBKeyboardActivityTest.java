package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PBKeyboardActivityTest extends AppTestCase {

	/** Opens the keyboard of a kind (its mode extra; the extra names are hidden, so all are ""). */
	private PBKeyboardActivity open(int mode) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PBKeyboardActivity.class);
		intent.putExtra("", mode);
		return (PBKeyboardActivity) launch(intent);
	}

	private static void type(KeyboardView view, int... codes) {
		for (int code : codes) {
			KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(view,
					"getOnKeyboardActionListener");
			listener.onKey(code, new int[] { code });
		}
	}

	private static String result(Activity screen) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent().getStringExtra("");
	}

	@Test
	public void eachKindReturnsTheTypedValue() throws Exception {
		int[] modes = { PBKeyboardActivity.MODE_NUMBER, PBKeyboardActivity.MODE_AMOUNT, PBKeyboardActivity.MODE_PIN,
				PBKeyboardActivity.MODE_PASSWORD, PBKeyboardActivity.MODE_NONE };
		int[] firstKeys = { '1', '.', 'X', '1', 'q' };
		for (int i = 0; i < modes.length; i++) {
			PBKeyboardActivity screen = open(modes[i]);
			KeyboardView view = screen.findViewById(R.id.cmbkeyboard_view);
			boolean hasKey = false;
			for (Keyboard.Key key : view.getKeyboard().getKeys()) {
				hasKey |= key.codes[0] == firstKeys[i];
			}
			assertTrue("mode " + modes[i], hasKey);

			// the hidden extra names are all "", so the mode extra also sets the length limit (mode 1: one key)
			type(view, '7', Keyboard.KEYCODE_DELETE, firstKeys[i]);
			boolean withButton = modes[i] == PBKeyboardActivity.MODE_AMOUNT || modes[i] == PBKeyboardActivity.MODE_PIN
					|| modes[i] == PBKeyboardActivity.MODE_PASSWORD;
			View done = screen.findViewById(R.id.tvComplete);
			assertEquals(withButton ? View.VISIBLE : View.GONE, done.getVisibility());
			if (withButton) {
				done.performClick();
			} else {
				type(view, Keyboard.KEYCODE_CANCEL);
			}
			assertEquals("" + (char) firstKeys[i], result(screen));
		}
	}

	@Test
	public void qwertyShiftsAndSwitchesToSymbols() throws Exception {
		PBKeyboardActivity screen = open(PBKeyboardActivity.MODE_NONE);
		KeyboardView view = screen.findViewById(R.id.cmbkeyboard_view);

		type(view, Keyboard.KEYCODE_SHIFT);
		assertTrue(screen.shifted);
		// the letters that shift turns to capitals are a hidden string, so the keys stay as they are
		type(view, 'q', Keyboard.KEYCODE_MODE_CHANGE);
		boolean symbols = false;
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			symbols |= key.codes[0] == '@';
		}
		assertTrue(symbols);
		type(view, '@', Keyboard.KEYCODE_CANCEL);

		assertEquals("q@", result(screen));
	}
}
