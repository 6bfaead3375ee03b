/*
 * Shows a custom on-screen keyboard in place of the system soft keyboard and edits a single
 * EditText with it. When editing is done, the typed text is returned to the caller as the activity
 * result. onCreate reads the intent extras into fields, and setupViews then uses them to configure
 * the field, build every Keyboard layout and pick the first layout by input mode.
 * keyActionListener edits the text at the cursor and switches layouts using the keyboardState tag.
 * In notify mode, each edit is also posted to the static handler, which must be registered with
 * setHandler before launch; onDestroy sends a closing message and clears it.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cmb.AppUtils;
import cmb.StringDecoder;
import cmb.pb.R;

import java.lang.reflect.Method;
import java.util.List;

public class PBKeyboardActivity extends BaseActivity {

	public static final int MODE_NONE = 0;

	/**
	 * Because the default equals MODE_NONE (0), an intent without a mode extra falls to the final
	 * else in setupViews and starts on the qwerty layout.
	 */
	public static final int MODE_DEFAULT = MODE_NONE;

	public static final int MODE_NUMBER = 1;

	public static final int MODE_AMOUNT = 2;

	public static final int MODE_PIN = 3;

	public static final int MODE_PASSWORD = 4;

	/**
	 * The handler messages are built with the literals 1 and 2 for what, so these constants must
	 * keep those values for receivers that compare against them.
	 */
	public static final int MSG_TEXT_CHANGED = 1;

	public static final int MSG_CLOSED = 2;

	public static final String EXTRA_VALUE = "";

	public static final String EXTRA_RESULT = "";

	public static final String EXTRA_KEY_TEXT = "";

	public static final String EXTRA_PREFIX = "";

	public static final String EXTRA_SUFFIX = "";

	public static final String EXTRA_WIDTH = "";

	public static final String EXTRA_TITLE = "";

	public static final String EXTRA_LABEL = "";

	public static final String EXTRA_HINT = "";

	/**
	 * Static, so it is shared by every instance; setHandler stores it and onDestroy clears it.
	 */
	private static Handler sHandler = null;

	// keyboard status
	private static int KB_NUMBER_STATE = 0;

	private static int KB_QWERTY_STATE = 1;

	private static int KB_NUMBER_SYMBOLS_STATE = 2;

	private static int KB_SYMBOLS_STATE = 3;

	private static int KB_DOT_STATE = 4;

	private static int KB_X_STATE = 5;

	private static int KB_CHANGE_STATE = 6;

	private KeyboardView keyboardView;

	// input
	private EditText inputField;

	private TextView completeButton = null;

	private Keyboard numberKeyboard;

	private Keyboard numberDotKeyboard;

	private Keyboard numberXKeyboard;

	private Keyboard numberChangeKeyboard;

	private Keyboard symbolsKeyboard;

	private Keyboard numberSymbolsKeyboard;

	private Keyboard qwertyKeyboard;

	public boolean capsLocked = false;

	/**
	 * Records whether qwertyKeyboard's letter keys currently hold upper-case labels and codes. It
	 * persists across layout switches because the same Keyboard object is reused.
	 */
	public boolean shifted = false;

	private Context context;

	private Activity activity;

	public static int REQUEST_CODE = 955550001;

	private int inputMode = MODE_DEFAULT;

	private boolean secureInput = false;

	/**
	 * Zero or less means no length filter is installed.
	 */
	private int maxLength = 0;

	private String hintText = null;

	private String labelText = null;

	private String initialText = null;

	/**
	 * When true, the field is hidden and each edit is posted to sHandler.
	 */
	private boolean notifyHandler = false;

	/**
	 * Holds one of the KB_ tags for the layout now shown; the SHIFT and MODE_CHANGE branches in
	 * onKey decide their target from it, so every setKeyboard call must update it too.
	 */
	private int keyboardState = KB_NUMBER_STATE;

	private final String decodedText = StringDecoder.toString("");

	// ======================================================================
	private View.OnClickListener completeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The result is set only for non-empty text; with empty text the activity finishes
			// without a result, so the caller sees the default RESULT_CANCELED.
			hideKeyboard();

			Editable inputValue = inputField.getText();
			if (inputValue != null && inputValue.length() > 0) {
				String value = inputValue.toString();

				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), value);
				
				PBKeyboardActivity.this.setResult(Activity.RESULT_OK, intent);
			}
			PBKeyboardActivity.this.finish();
		}
	};

	// ======================================================================
	private View.OnClickListener resetListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Undoes the MODE_CHANGE swap of password mode: the button goes back to completing,
			// and the numeric change layout returns.
			if (completeButton != null) {
				completeButton.setText(StringDecoder.toString(""));

				completeButton.setOnClickListener(completeListener);

				keyboardView.setKeyboard(numberChangeKeyboard);
				keyboardState = KB_CHANGE_STATE;
			}
		}
	};

	// ======================================================================
	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Every key inserts or deletes at the selection start, so the cursor position moved by
			// the arrow keys decides where the text goes.
			Editable editable = inputField.getText();
			int start = inputField.getSelectionStart();

			// Behaves the same as the complete button, and no handler notification is sent for it.
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();

				if (editable != null && editable.length() > 0) {
					String value = editable.toString();

					Intent intent = new Intent();
					intent.putExtra(StringDecoder.toString(""), value);
					PBKeyboardActivity.this.setResult(Activity.RESULT_OK,
							intent);
				}
				PBKeyboardActivity.this.finish();
			} else {
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (editable != null && editable.length() > 0) {
						// Removes only the character before the selection start, for example
						// "1234" with the cursor at 2 becomes "134"; at position 0 nothing
						// happens.
						if (start > 0) {
							editable.delete(start - 1, start);
						}
					}
				} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
					// On qwerty, shift toggles letter case, and setKeyboard is called again on the
					// same layout so the view redraws the changed labels. In the two symbol states
					// it flips between the symbol pages; other states ignore it.
					if (keyboardState == KB_QWERTY_STATE) {
						toggleShift(qwertyKeyboard);

						keyboardView.setKeyboard(qwertyKeyboard);
						keyboardState = KB_QWERTY_STATE;
					} else if (keyboardState == KB_NUMBER_SYMBOLS_STATE) {
						keyboardView.setKeyboard(symbolsKeyboard);
						keyboardState = KB_SYMBOLS_STATE;
					} else if (keyboardState == KB_SYMBOLS_STATE) {
						keyboardView.setKeyboard(numberSymbolsKeyboard);
						keyboardState = KB_NUMBER_SYMBOLS_STATE;
					}
				} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
					// From qwerty this goes to the number-symbols page. From the password change
					// layout it goes to qwerty and turns the complete button into a reset back to
					// the numeric layout. From any other state it goes to qwerty.
					if (keyboardState == KB_QWERTY_STATE) {
						keyboardView.setKeyboard(numberSymbolsKeyboard);
						keyboardState = KB_NUMBER_SYMBOLS_STATE;
					} else if (keyboardState == KB_CHANGE_STATE) {
						if (completeButton != null) {
							completeButton.setText(StringDecoder.toString(""));

							completeButton.setOnClickListener(resetListener);
						}

						keyboardView.setKeyboard(qwertyKeyboard);
						keyboardState = KB_QWERTY_STATE;
					} else {
						keyboardView.setKeyboard(qwertyKeyboard);
						keyboardState = KB_QWERTY_STATE;
					}
				} else if (primaryCode == 57419) {
					// go left
					if (start > 0) {
						// setSelection collapses any range selection to a single cursor.
						inputField.setSelection(start - 1);
					}
				} else if (primaryCode == 57421) {
					// go right
					if (start < inputField.length()) {
						inputField.setSelection(start + 1);
					}
				} else if (primaryCode == 128) {
					editable.insert(start, "");
				} else {
					// The key code is inserted as one character; for example, code 65 inserts "A".
					// This is why toggleShift must rewrite codes as well as labels.
					editable.insert(start, Character.toString((char) primaryCode));
				}

				// notify the registered handler
				if (notifyHandler) {
					// Read after the edit, so the handler receives the full updated text.
					String value = editable.toString();

					final Handler handler = sHandler;
					if (handler != null) {
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

						Message msg = new Message();
						msg.what = 1;

						Bundle data = new Bundle();
						data.putString(StringDecoder.toString(""), value);

						msg.setData(data);

						handler.sendMessage(msg);
					}
				}
			}
		}
	};

	// ======================================================================
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Dismisses the system keyboard each time the field gains focus.
			if (hasFocus) {
				hideSoftInput(v);
			}
		}
	};

	// ======================================================================
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch, so the EditText never handles taps itself; the
			// cursor moves only through the arrow keys.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideSoftInput(v);
			}

			return true;
		}
	};

	// ======================================================================
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// setup view first
		setContentView(R.layout.cmbkeyboard);

		// Must run before setupViews, which reads every field filled here.
		readIntentExtras();

		setupViews();

		Display disp = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		// Stretches the window to the display width with full opacity and no dimming behind it.
		p.width = (int) disp.getWidth();
		p.alpha = (float) 1.0;
		p.dimAmount = (float) 0.0;
		this.getWindow().setAttributes(p);
	}

	// ======================================================================
	private final void readIntentExtras() {
		Intent intent = getIntent();
		inputMode = intent.getIntExtra(StringDecoder.toString(""), MODE_DEFAULT);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+ inputMode);

		secureInput = intent.getBooleanExtra(StringDecoder.toString(""), false);

		maxLength = intent.getIntExtra(StringDecoder.toString(""), 0);

		hintText = intent.getStringExtra(StringDecoder.toString(""));

		labelText = intent.getStringExtra(StringDecoder.toString(""));

		initialText = intent.getStringExtra(StringDecoder.toString(""));

		notifyHandler = intent.getBooleanExtra(StringDecoder.toString(""),
				false);
	}

	// ======================================================================
	private final void setupViews() {
		activity = this;
		context = this;

		// input
		inputField = (EditText) findViewById(R.id.edit_cmbinput);

		// not to use android soft keyboard
		Log.v(StringDecoder.toString(""), StringDecoder.toString("")+ Build.VERSION.SDK_INT);

		// Up to API 10, TYPE_NULL keeps the system keyboard away. Later versions hide it through
		// the window mode and two reflective calls that pass false; if either method is missing,
		// the stack trace is printed and setup continues.
		if (Build.VERSION.SDK_INT <= 10) { // cancel soft input on old versions
			inputField.setInputType(InputType.TYPE_NULL);

		} else { // use alternate way to close soft input method

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			try {
				Method method = EditText.class
						.getMethod(StringDecoder.toString(""),
								new Class[] { Boolean.TYPE });
				method.setAccessible(true);
				method.invoke(inputField, new Object[] { Boolean.valueOf(false) });
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Method method = EditText.class.getMethod(StringDecoder.toString(""), new Class[] {Boolean.TYPE});
				method.setAccessible(true);
				method.invoke(inputField, new Object[] {Boolean.valueOf(false)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (secureInput) {
			// Secure input masks the characters; otherwise the visible-password variation shows
			// them as plain text.
			inputField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			inputField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			inputField.setHint("");
		}

		// max length
		if (maxLength > 0) {
			// Replaces any existing filters. The cap also applies to the editable.insert calls in
			// onKey; for example, with maxLength 6 a seventh character is dropped.
			inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		}

		// hint text
		if (hintText != null && hintText.length() > 0) {
			inputField.setHint(hintText);
		} else {
			inputField.setHint(StringDecoder.toString(""));
		}

		// label text
		if (labelText != null && labelText.length() > 0) {
			TextView view = (TextView) findViewById(R.id.tvLabel);
			if (view != null) {
				view.setText(labelText);
			}
		}

		// Places the cursor after the initial text so that new keys append to it.
		if (initialText != null) {
			inputField.setText(initialText);

			CharSequence text = inputField.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}

		inputField.setOnFocusChangeListener(focusListener);

		inputField.setOnTouchListener(touchListener);

		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString("")+ notifyHandler);
		// In notify mode the label and field are hidden, and the initial text, or an empty string,
		// is posted right away so the handler starts from the same value.
		if (notifyHandler) {
			TextView view = (TextView) findViewById(R.id.tvLabel);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			if (inputField != null) {
				inputField.setVisibility(View.GONE);
			}

			String text = "";
			if (initialText != null) {
				text = initialText;
			}

			final Handler handler = sHandler;
			if (handler != null) {
				AppUtils.logDebug(StringDecoder.toString(""),
						StringDecoder.toString(""));

				Message msg = new Message();
				msg.what = 1;

				Bundle data = new Bundle();
				data.putString(StringDecoder.toString(""), text);

				msg.setData(data);

				handler.sendMessage(msg);
			}
		}

		// safe logo
		View logoView = findViewById(R.id.safeSign);
		if (logoView != null) {
			// The amount, PIN and password modes hide this view and show the complete button;
			// other modes do the reverse.
			if (inputMode == MODE_AMOUNT || inputMode == MODE_PIN
					|| inputMode == MODE_PASSWORD) {
				logoView.setVisibility(View.GONE);
			} else {
				logoView.setVisibility(View.VISIBLE);
			}
		}

		// complete button
		completeButton = (TextView) findViewById(R.id.tvComplete);
		if (completeButton != null) {
			if (inputMode == MODE_AMOUNT || inputMode == MODE_PIN
					|| inputMode == MODE_PASSWORD) {
				completeButton.setVisibility(View.VISIBLE);

				completeButton.setOnClickListener(completeListener);
			} else {
				completeButton.setOnClickListener(null);

				completeButton.setVisibility(View.GONE);
			}
		}

		// All seven layouts are built whatever the mode, because MODE_CHANGE and SHIFT can switch
		// to any of them later.
		numberKeyboard = new Keyboard(context, R.xml.kb_number);

		numberSymbolsKeyboard = new Keyboard(context, R.xml.kb_number_symbols);

		numberDotKeyboard = new Keyboard(context, R.xml.kb_number_with_dot);

		numberXKeyboard = new Keyboard(context, R.xml.kb_number_with_x);

		numberChangeKeyboard = new Keyboard(context, R.xml.kb_number_with_change);

		symbolsKeyboard = new Keyboard(context, R.xml.kb_symbols);

		qwertyKeyboard = new Keyboard(context, R.xml.kb_qwerty);

		keyboardView = (KeyboardView) activity
				.findViewById(R.id.cmbkeyboard_view);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyActionListener);

		// Each mode starts on its own layout and tag; an unknown mode value is logged and treated
		// as qwerty.
		if (inputMode == MODE_NUMBER) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			keyboardView.setKeyboard(numberKeyboard);
			keyboardState = KB_NUMBER_STATE;
		} else if (inputMode == MODE_AMOUNT) {
			keyboardView.setKeyboard(numberDotKeyboard);
			keyboardState = KB_DOT_STATE;
		} else if (inputMode == MODE_PIN) {
			keyboardView.setKeyboard(numberXKeyboard);
			keyboardState = KB_X_STATE;
		} else if (inputMode == MODE_PASSWORD) {
			keyboardView.setKeyboard(numberChangeKeyboard);
			keyboardState = KB_CHANGE_STATE;
		} else {
			AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString("")+ inputMode);
			keyboardView.setKeyboard(qwertyKeyboard);
			keyboardState = KB_QWERTY_STATE;
		}
	}

	// ======================================================================
	private final void toggleShift(Keyboard aKeyboard) {
		// Flips shifted and rewrites the label and first code of each letter key on the given
		// keyboard. It does not redraw the view, so the caller must set the keyboard again.
		List<Keyboard.Key> keys = aKeyboard.getKeys();

		if (shifted) {
			shifted = false;

			for (Keyboard.Key aKey : keys) {
				if (aKey.label != null
						&& isLetter(aKey.label.toString())) {
					aKey.label = aKey.label.toString().toLowerCase();
					// Adding 32 maps an ASCII upper-case code to lower case; for example, 'A' (65)
					// becomes 'a' (97).
					aKey.codes[0] = aKey.codes[0] + 32;
				}

				// The shift key's icon follows the state; a failure to load the drawable leaves
				// the old icon in place.
				if (aKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
					try {
						aKey.icon = getResources().getDrawable(R.drawable.kb_shift_normal);
					} catch (Exception e) {
						;
					}
				}
			}
		} else {
			shifted = true;

			for (Keyboard.Key aKey : keys) {
				if (aKey.label != null
						&& isLetter(aKey.label.toString())) {
					aKey.label = aKey.label.toString().toUpperCase();
					aKey.codes[0] = aKey.codes[0] - 32;
				}

				if (aKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
					try {
						aKey.icon = getResources().getDrawable(R.drawable.kb_shift_actived);
					} catch (Exception e) {
						;
					}
				}
			}
		}
	}

	// ======================================================================
	public void showKeyboard() {
		int currentMode = keyboardView.getVisibility();
		if (currentMode == View.GONE || currentMode == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		int currentMode = keyboardView.getVisibility();
		if (currentMode == View.VISIBLE) {
			// INVISIBLE keeps the keyboard's layout space, so the window does not resize while
			// finishing.
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	// ======================================================================
	private final boolean isLetter(String str) {
		// Returns true when the lower-cased label occurs anywhere inside the decoded string; a key
		// whose label does not occur there keeps its case and code.
		String wordStr = StringDecoder.toString("");
		int idx = wordStr.indexOf(str.toLowerCase());

		if (idx > -1) {
			return true;
		}

		return false;
	}

	// ======================================================================
	private final void hideSoftInput(View view) {
		try {
			// A null window token means the view is not attached, so the hide call is skipped; any
			// failure is printed and ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.toString(""));
			IBinder token = view.getWindowToken();
			if (token != null) {
				imm.hideSoftInputFromWindow(token, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ======================================================================
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, and that no view consumed, close it without setting a
		// result.
		finish();
		return true;
	}

	/**
	 * The handler is read during setupViews, so it must be set before the activity is started for
	 * the initial text to be posted.
	 */
	public static void setHandler(Handler handler) {
		sHandler = handler;
	}

	public static Handler getHandler() {
		return sHandler;
	}

	// ======================================================================
	@Override
	protected void onDestroy() {
		Log.d(StringDecoder.toString(""),
				StringDecoder.toString(""));

		// Posts what=2 and then clears the static handler, so a later keyboard session reports
		// only to a handler registered again.
		final Handler handler = sHandler;
		if (handler != null) {
			Message msg = new Message();
			msg.what = 2;

			handler.sendMessage(msg);

			sHandler = null;
		}

		super.onDestroy();
	}
}
