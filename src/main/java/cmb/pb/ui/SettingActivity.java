/*
 * Shows a settings screen whose checkbox controls whether screenshots are allowed, applying each
 * change through AppUtils and saving it in PrefStore. initViews sets the checkbox from
 * isSnapEnabled and then attaches a listener that calls saveSnapSetting on every toggle. Both the
 * back button and the back icon close the activity, and the tvCid label and the two push-register
 * buttons are hidden.
 */
package cmb.pb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cmb.AppUtils;
import cmb.PrefStore;
import cmb.StringDecoder;
import cmb.pb.R;

public class SettingActivity extends BaseActivity {

	private static String key = StringDecoder.toString("");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logLifecycle(key, StringDecoder.toString(""));

		setContentView(R.layout.setting);
		// This must run after setContentView, because findViewById searches the inflated layout;
		// before it, every lookup would return null and no view would be set up.
		initViews();
	}

	private final void initViews() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBoxAllowSnap);
		if (checkBox != null) {
			// The checked state is set before the listener is attached, so this first sync does
			// not call saveSnapSetting.
			if (isSnapEnabled()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button,
						boolean checked) {
					saveSnapSetting(checked);
				}
			});

		}

		Button goBackButton = (Button) findViewById(R.id.gBtnGoBack);
		if (goBackButton != null) {
			goBackButton.setText(StringDecoder.toString(""));
			goBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
		}

		View goBackIcon = findViewById(R.id.gIvGoBack);
		if (goBackIcon != null) {
			goBackIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}

		TextView textView = (TextView) findViewById(R.id.gTvMenuTitle);
		if (textView != null) {
			textView.setText(StringDecoder.toString(""));
		}

		textView = (TextView) findViewById(R.id.tvCid);
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}

		View view = findViewById(R.id.Btn_pushregister);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			view.setVisibility(View.GONE);
		}

		view = findViewById(R.id.Btn_pushregister_force);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the screenshot change to this activity at once, then stores a marker string under
	 * the preference key that isSnapEnabled reads back.
	 */
	private final void saveSnapSetting(boolean enabled) {
		String value = null;

		if (enabled) {
			value = StringDecoder.toString("");
			AppUtils.enableScreenshot(this);
		} else {
			value = StringDecoder.toString("");
			AppUtils.disableScreenshot(this);
		}

		try {
			PrefStore.getInstance().putString(StringDecoder.toString(""), value);
		} catch (Exception e) {
		}
	}

	public static boolean isSnapEnabled() {
		String value = "";

		try {
			value = PrefStore.getInstance().getString(StringDecoder.toString(""));
		} catch (Exception e) {
		}

		// A null result counts as enabled; only a value that matches the compared marker, ignoring
		// case, returns false.
		if (value == null)
			return true;

		if (value.equalsIgnoreCase(StringDecoder.toString("")))
			return false;

		return true;
	}

	@Override
	protected void onResume() {
		AppUtils.logLifecycle(key, StringDecoder.toString(""));
		super.onResume();
	}
}
