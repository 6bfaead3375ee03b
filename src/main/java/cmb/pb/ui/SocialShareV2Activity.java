/*
 * Runs a bottom-menu share screen that reads a mode plus text, link, title and image extras, then
 * sends them to whichever of four icons the user taps. Each tap stores its target in the static
 * pendingAction before starting the share. onActivityResult uses pendingAction, not the
 * requestCode, to decide what to do with a result. For the dispatcher target the result is
 * forwarded to the stored ShareDispatcher. For the message target a message with what 3 is posted
 * to MessageHandler.getCurrent(). After a successful read the window is widened to the display
 * width; back or a touch that no view consumes closes it.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cmb.pb.R;
import cmb.MessageHandler;
import cmb.StringDecoder;
import cmb.ShareDispatcher;
import cmb.AppUtils;
import cmb.WechatShareHelper;

public class SocialShareV2Activity extends BaseActivity {
	public static int serviceCodeAlt = 95550133;
	/**
	 * readIntent accepts only kindText and kindShare; kindUnsupported and any other value fail
	 * with an alert.
	 */
	public static int kindText = 0;
	public static int kindUnsupported = 1;
	public static int kindShare = 2;
	public static String extraMode = StringDecoder.toString("");
	public static String extraText = StringDecoder.toString("");
	public static String extraLink = StringDecoder.toString("");
	public static String extraTitle = StringDecoder.toString("");
	public static String extraImage = StringDecoder.toString("");
	/**
	 * Static, so it keeps the last tapped target across instances; -1 until a target is tapped.
	 */
	private static int pendingAction = -1;
	/**
	 * actionMessage doubles as the requestCode for the message Intent.
	 */
	private static int actionWechat = 1;
	private static int actionMoments = 2;
	private static int actionWeibo = 3;
	private static int actionMessage = 4;
	private static String logTag = StringDecoder.toString("");
	private static Handler handler = null;
	/**
	 * The "" defaults are overwritten by getStringExtra, which gives null for any missing extra.
	 */
	int shareMode = 0;
	String shareText = "";
	String shareLink = "";
	String shareTitle = "";
	String shareImage = "";

	private ShareDispatcher shareDispatcher = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logInfo(logTag, StringDecoder.toString(""));
		handler = new MessageHandler(SocialShareV2Activity.this);

		setContentView(R.layout.social_share_bottommenu);
		
		StringBuffer errors = new StringBuffer();
		// On failure only the alert appears: no listeners are bound and the window width is left
		// unchanged.
		if (!readIntent(errors))
		{
			AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString("")+errors.toString(), StringDecoder.toString(""));
		}
		else
		{
			bindViews();
			
			// Sets the window width to the full display width and alpha 1.0, so the bottom menu
			// spans the screen fully opaque.
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width =  display.getWidth();
			lp.alpha = 1.0f;      // 0.0-1.0
			getWindow().setAttributes(lp);
		}
	}

	private final boolean readIntent(StringBuffer errors)
	{
		boolean ok = true;
		Intent initIntent = getIntent();
		// A missing mode extra falls back to kindText, so a bare Intent shares just the text
		// extra.
		this.shareMode = initIntent.getIntExtra(extraMode, this.kindText);
		if (this.shareMode == kindText)
			this.shareText = initIntent.getStringExtra(extraText);
		else if (this.shareMode == kindUnsupported)
		{
			ok = false;
			// The numeric mode is appended so the alert shows which value was rejected.
			errors.append(StringDecoder.toString("") + this.shareMode);
		}
		else if (this.shareMode == kindShare)
		{
			// All four extras are read; any that is absent becomes null and is passed to the share
			// calls as such.
			this.shareText = initIntent.getStringExtra(extraText);
			this.shareLink = initIntent.getStringExtra(extraLink);
			this.shareTitle = initIntent.getStringExtra(extraTitle);
			this.shareImage = initIntent.getStringExtra(extraImage);
		}
		else
		{
			ok = false;
			errors.append(StringDecoder.toString("") + this.shareMode);
		}
		return ok;
	}
	
	private final void bindViews()
	{
		ImageView iv_share_weibo = (ImageView) super.findViewById(R.id.iv_share_weibo);
		if (iv_share_weibo != null)
			iv_share_weibo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onWeiboClick(v); } });
		
		ImageView iv_share_wechat = (ImageView) super.findViewById(R.id.iv_share_wechat);
		if (iv_share_wechat != null)
			iv_share_wechat.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onWechatClick(v); } });
		
		ImageView iv_share_moments = (ImageView) super.findViewById(R.id.iv_share_moments);
		if (iv_share_moments != null)
			iv_share_moments.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onMomentsClick(v); } });
		
		ImageView iv_share_message = (ImageView) super.findViewById(R.id.iv_share_message);
		if (iv_share_message != null)
			iv_share_message.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onMessageClick(v); } });
		
		// The empty listener makes the bottom layout clickable, so taps on it are consumed and
		// never reach onTouchEvent, which would finish.
		View vLayoutBottom = super.findViewById(R.id.layout_bottom);
		if (vLayoutBottom != null)
			vLayoutBottom.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { } } );
	}
	
	// ==== Weibo ================================================================================================================
	private final void onWeiboClick(View v)
	{
		// A fresh dispatcher is kept per tap so onActivityResult can forward the outcome to it;
		// kindText sends text only, kindShare adds the link.
		this.shareDispatcher = null;
		this.shareDispatcher = new ShareDispatcher();
		pendingAction = actionWeibo;
		if (this.shareMode == kindText)
			this.shareDispatcher.shareText(this, this.shareText);
		else if (this.shareMode == kindShare)
			this.shareDispatcher.shareTextWithLink(this, this.shareText, this.shareLink);
	}

	private final void onWechatClick(View v)
	{
		// These WechatShareHelper calls are not routed through onActivityResult, which only acts
		// on actionWeibo and actionMessage.
		pendingAction = actionWechat;
		if (this.shareMode == kindText)
			WechatShareHelper.shareTextToSession(this, this.shareText);
		else if (this.shareMode == kindShare)
			WechatShareHelper.shareWebpageToSession(this, this.shareTitle, this.shareText, this.shareLink, this.shareImage);
	}

	private final void onMomentsClick(View v)
	{
		pendingAction = actionMoments;
		if (this.shareMode == kindText)
			WechatShareHelper.shareTextToTimeline(this, this.shareText);
		else if (this.shareMode == kindShare)
			WechatShareHelper.shareWebpageToTimeline(this, this.shareTitle, this.shareText, this.shareLink, this.shareImage);
	}
	
	private final void onMessageClick(View v)
	{
		AppUtils.logDebug(logTag, StringDecoder.toString(""));
		pendingAction = actionMessage;
		// Both the Uri and the Intent action come from decoded strings; shareText is attached as
		// an extra.
		Uri smsToUri = Uri.parse(StringDecoder.toString(""));
		Intent intent = new Intent(StringDecoder.toString(""), smsToUri); 
        intent.putExtra(StringDecoder.toString(""), this.shareText);
        // The link extra is added only when AppUtils.isEmpty says shareLink has content; any
        // exception here is swallowed so the Intent is still started without it.
        try {
    		if (!AppUtils.isEmpty(this.shareLink))
    			intent.putExtra(StringDecoder.toString(""), Uri.parse(StringDecoder.toString("")+this.shareLink));
        } catch (Exception e) { }
        // setDataAndType sets the data and the MIME type together, reusing the same Uri.
        intent.setDataAndType(smsToUri, StringDecoder.toString(""));
        // Started for result with requestCode 4 (actionMessage), so the outcome returns through
        // onActivityResult.
        SocialShareV2Activity.this.startActivityForResult(intent, actionMessage);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug(logTag, StringDecoder.toString("")+requestCode+StringDecoder.toString("")+resultCode);
		AppUtils.logDebug(logTag, StringDecoder.toString("")+pendingAction);
		// Because pendingAction is static and reflects only the last tap, a result is routed by
		// what was tapped most recently.
		if (pendingAction == actionWeibo)
		{
			if (this.shareDispatcher != null)
				this.shareDispatcher.handleActivityResult(requestCode, resultCode, data);
		}
		else if (pendingAction == actionMessage)
		{
			// When no current handler exists, the result is dropped without notice.
			Handler h = MessageHandler.getCurrent();
			if (h != null)
			{
				Message message = new Message();
				// what 3 carries a boolean that is true only for RESULT_OK, plus a string chosen
				// by the same test.
				message.what = 3;
				Bundle bd = new Bundle(); 
				if (resultCode == RESULT_OK)
				{
					bd.putBoolean(StringDecoder.toString(""), true);
					bd.putString(StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else
				{
					bd.putBoolean(StringDecoder.toString(""), false);
					bd.putString(StringDecoder.toString(""), StringDecoder.toString(""));
				}
				message.setData(bd);
				h.sendMessage(message);
			}
		}
	}	
	
	// ==== common ================================================================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishing, the key is still passed to super and its return value is used.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returns true for every action, so the first touch-down that no view consumes already
		// closes the screen.
		finish();//窗体之外的屏幕，点击关闭
		return true;
	}
}
