/*
 * Runs a share screen: onCreate reads a kind and a text from the launching Intent, fills an
 * editable field with that text, and wires the buttons. Each share button reads the field as it is
 * at click time, so the user's edits are what gets sent. One button sends the text through a new
 * ShareDispatcher, which is kept in a field so onActivityResult can hand it later results. The
 * other button opens a two-item dialog whose chosen index selects a WechatShareHelper call. The
 * close view and the back key both finish with RESULT_CANCELED.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cmb.pb.R;
import cmb.MessageHandler;
import cmb.StringDecoder;
import cmb.ShareDispatcher;
import cmb.AppUtils;
import cmb.WechatShareHelper;

public class SocialShareActivity extends Activity {
	public static int serviceCode = 95550123;
	/**
	 * Of these kind values, only kindDefault is read here, as the fallback when the Intent has no
	 * kind extra.
	 */
	public static int kindDefault = 0;
	public static int kindText = 1;
	public static int kindImage = 2;
	/**
	 * Public so a caller can put extras on the launching Intent under the same keys that
	 * readIntent reads.
	 */
	public static String extraKindKey = StringDecoder.toString("");
	public static String extraTextKey = StringDecoder.toString("");
	private static String logTag = StringDecoder.toString("");
	/**
	 * Static, so each onCreate replaces it and the last created instance's handler is what the
	 * field holds.
	 */
	private static Handler handler = null;
	int shareKind = 0;
	String shareText = "";
	/**
	 * Dialog items by position: index 0 leads to shareTextToSession and index 1 to
	 * shareTextToTimeline in shareToChannel.
	 */
	final String[] channelItems = new String[]{StringDecoder.toString(""), StringDecoder.toString("")};

	/**
	 * Stays null until the ShareDispatcher button is pressed; onActivityResult forwards results
	 * only once it is set.
	 */
	private ShareDispatcher shareDispatcher = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logInfo(logTag, StringDecoder.toString(""));
		handler = new MessageHandler(SocialShareActivity.this);

		setContentView(R.layout.social_share);
		
		StringBuffer errors = new StringBuffer();
		// When reading fails, only the alert is shown and no listeners are bound, so no button on
		// the screen reacts.
		if (!readIntent(errors))
		{
			AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString("")+errors.toString(), StringDecoder.toString(""));
		}
		else
		{
			bindViews();
		}
	}

	/**
	 * getStringExtra yields null for a missing key; bindViews then leaves the field's layout text
	 * in place.
	 */
	private final boolean readIntent(StringBuffer errors)
	{
		boolean ok = true;
		Intent initIntent = getIntent();
		this.shareKind = initIntent.getIntExtra(extraKindKey, this.kindDefault);
		this.shareText = initIntent.getStringExtra(extraTextKey);
		return ok;
	}
	
	private final void bindViews()
	{
		// Each view lookup is null-checked, so a layout without a given view simply skips that
		// binding.
		EditText etShareText = (EditText) super.findViewById(R.id.et_ShareText);
		if (etShareText != null && this.shareText != null)
			etShareText.setText(this.shareText);
		
		Button btnWeibo = (Button) super.findViewById(R.id.btn_weibo);
		if (btnWeibo != null)
			btnWeibo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { shareToWeibo(v); } });
		
		Button btnWeixin = (Button) super.findViewById(R.id.btn_weixin);
		if (btnWeixin != null)
			btnWeixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// A new dialog is built on each click; the tapped index goes straight to
					// shareToChannel, then the dialog is dismissed.
					new AlertDialog.Builder(SocialShareActivity.this)
					.setTitle(StringDecoder.toString(""))
					.setItems(channelItems, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareToChannel(which);
							dialog.dismiss();
						}
					})
					.show();
				}
			});
		
		View btnClose = super.findViewById(R.id.ss_close);
		if (btnClose != null)
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent data = new Intent();
					setResult(RESULT_CANCELED, data);
					finish();
				}
			});
	}
	
	// ==== Weibo ================================================================================================================
	private final void shareToWeibo(View v)
	{
		// text stays null when the field is absent, and that null is passed on to the share call.
		String text = null;
		EditText etShareText = (EditText) super.findViewById(R.id.et_ShareText);
		if (etShareText != null)
			text = etShareText.getText().toString();

		// Each press replaces the dispatcher, so only the most recent one receives later activity
		// results.
		this.shareDispatcher = null;
		this.shareDispatcher = new ShareDispatcher();
		this.shareDispatcher.shareText(this, text);
	}

	// ==== weixin ================================================================================================================
	private final void shareToChannel(int channelKind)
	{
		String text = null;
		EditText etShareText = (EditText) super.findViewById(R.id.et_ShareText);
		if (etShareText != null)
			text = etShareText.getText().toString();

		// The index values follow channelItems order; any other index sends nothing.
		if (channelKind == 0)
			WechatShareHelper.shareTextToSession(this, text);
		else if (channelKind == 1)
			WechatShareHelper.shareTextToTimeline(this, text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result that arrives after the first press goes to the dispatcher, whatever its
		// requestCode.
		if (this.shareDispatcher != null)
			this.shareDispatcher.handleActivityResult(requestCode, resultCode, data);
	}
	
	// ==== common ================================================================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set and finish() is called first; the key still goes on to super, whose
		// return value is passed back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
