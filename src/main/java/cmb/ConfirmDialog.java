package cmb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's own alert dialog: a title, a message (or a custom view in its place) and up to two
 * buttons. A button shows only once it has been given a text and a listener; a click runs the
 * listener and leaves the dialog open (the listeners cancel or dismiss it themselves).
 */
public class ConfirmDialog extends Dialog {

	private final TextView titleView;
	private final TextView messageView;
	private final FrameLayout contentFrame;
	private final LinearLayout buttonBar;
	private final Button positiveButton;
	private final Button negativeButton;

	public ConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int pad = dp(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(context, 280));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(pad, pad, pad, pad / 2);
		titleView.setVisibility(View.GONE);
		root.addView(titleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		contentFrame = new FrameLayout(context);
		ScrollView scroller = new ScrollView(context);
		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(pad, pad / 2, pad, pad);
		scroller.addView(messageView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentFrame.addView(scroller, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(contentFrame, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setPadding(pad / 2, 0, pad / 2, pad / 2);
		buttonBar.setVisibility(View.GONE);
		negativeButton = new Button(context);
		negativeButton.setVisibility(View.GONE);
		positiveButton = new Button(context);
		positiveButton.setVisibility(View.GONE);
		buttonBar.addView(negativeButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		buttonBar.addView(positiveButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		root.addView(buttonBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private static int dp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/** The text view that shows the message (its gravity or size may be changed by the caller). */
	public TextView getMessageView() {
		return messageView;
	}

	/** Puts a view of the caller's in the place of the message. */
	public void setView(View view) {
		contentFrame.removeAllViews();
		if (view != null) {
			contentFrame.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		bindButton(positiveButton, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		bindButton(negativeButton, text, listener);
	}

	private final void bindButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);
	}
}
