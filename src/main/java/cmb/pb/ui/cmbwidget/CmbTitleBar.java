package cmb.pb.ui.cmbwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.Navigator;
import cmb.pb.R;

/**
 * The web screen's title bar: a back button, the title and an icon on the right.
 * Its {@link TitleMode} says what shows: NONE hides the bar, BACK shows the back button and the
 * title, FULL shows the icon too.
 */
public class CmbTitleBar extends LinearLayout {

	public enum TitleMode {
		NONE, BACK, FULL
	}

	/** Parameters of the page command that sets the bar ({@link #applyCommand}). */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_MODE = "mode";

	private final ImageView backButton;
	private final TextView titleText;
	private final ImageView iconView;
	private TitleMode mode = TitleMode.NONE;

	public CmbTitleBar(Context context) {
		this(context, null);
	}

	public CmbTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.titlebar_back);
		addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine(true);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextColor(Color.BLACK);
		addView(titleText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		applyMode();
	}

	public TitleMode getMode() {
		return mode;
	}

	public void setMode(TitleMode mode) {
		this.mode = mode == null ? TitleMode.NONE : mode;
		applyMode();
	}

	private final void applyMode() {
		setVisibility(mode == TitleMode.NONE ? View.GONE : View.VISIBLE);
		backButton.setVisibility(mode == TitleMode.NONE ? View.GONE : View.VISIBLE);
		iconView.setVisibility(mode == TitleMode.FULL && iconView.getDrawable() != null ? View.VISIBLE : View.GONE);
	}

	/** Sets the mode by its number (0 NONE, 1 BACK, 2 FULL); another number changes nothing. */
	public void setTitle(int modeIndex) {
		TitleMode[] modes = TitleMode.values();
		if (modeIndex >= 0 && modeIndex < modes.length) {
			setMode(modes[modeIndex]);
		}
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		applyMode();
	}

	public void setIconClickListener(View.OnClickListener listener) {
		iconView.setOnClickListener(listener);
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	/**
	 * Sets the bar as a page command asks: "mode" (none, back or full) and "title"; without a
	 * title the page's own title is shown.
	 */
	public void applyCommand(Activity activity, WebView webView, String url) {
		String modeName = Navigator.getValue(url, PARAM_MODE);
		if (modeName != null) {
			for (TitleMode m : TitleMode.values()) {
				if (m.name().equalsIgnoreCase(modeName.trim())) {
					setMode(m);
					break;
				}
			}
		}
		String title = Navigator.getValue(url, PARAM_TITLE);
		if (title == null && webView != null) {
			title = webView.getTitle();
		}
		if (title != null) {
			setTitleText(title);
			if (activity != null) {
				activity.setTitle(title);
			}
		}
	}
}
