package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Activity hosting an embedded browser with a URL bar.
 */
public class BrowserActivity extends Activity {
	private final static short encodedStrings[] = new short[]{63, 6, 46, 76, 12001, 12008, 12002, 12001, 11998, 11971, 11997, 11994, 11982, 12001, 12007, 12000, 11999, 12016, 11973, 12001, 11997, 12019, 11986, 12003, 11986, 12003, 11985, 12029, 11994, 12012, 12000, 11996, 12003, 11943, 11989, 12000, 12062, 12002, 11987, 12007, 12003, 11993, 11945, 12053, 12010, 11989, 12001, 12005, 12001, 12005, 11987, 11949, 12053, 12012, 11998, 11938, 12030, 12034, 11987, 12007, 12003, 11993, 11971, 12044, 11993, 11999, 11939, 12029, 12035, 11992, 12002, 12005, 11937, 12029, 12035, 11992, 12002, 12005, 11955, 11981, 12051, 12018, 11997, 12008, 11798, -12062, 11986, 11996, 12017, 11985, 12005, 11962, 12045, 12009, 11954, 12023, 12021, 11979, 11969, 12048, 11991, 11995, 12003, 11998, 11994, 12002, 12000, 12002, 12014, 12000, 11990, 11993, 12007, 12003, 11997, 12011, 12005, 12051, 11979, 12002, 12011, 12004, 11989, 12006, 11999, 4620, 12010, 11989, 12008, 12009, 12002, 12000, 12002, 12014, 12000, 11990, 11993, 12007, 12003, 11997, 12011, 12005, 11963, 12030, 11983, 12021, 11983, 12013, 12001, 11982, 12011};
	private static int decodeKey = 141;
	private static String placeholder = decode(56, 101, (short)0);

	// Decodes a string from the encoded table
	private static String decode(int seed, int offset, short lengthOffset) {
		int position = 0;
		int value = seed + 48;
		int length = 56 - lengthOffset;
		int index = 129 - offset;
		short[] table = encodedStrings;
		char[] chars = new char[length];
		int last = length - 1;

		while(true) {
			++index;
			chars[position] = (char)value;
			if(position++ == last) {
				return (new String(chars)).intern();
			}

			value = table[index] + value - 12000;
		}
	}

	private Button postButton;
	private Button loadButton;
	EditText urlInput;
	WebView webView;
	private Button saveButton;
	String baseTitle;
	private String pendingUrl;
	private String lastUrl;
	String savedText;
	private String pendingData;
	private String pendingMime;
	private String sessionId;
	private int selectedIndex;
	private byte[] postData;
	private boolean busy;
	BrowserActivity activityRef;

	// reference to the status view
	TextView statusView;

	String currentUrl;
	String tag;

	public BrowserActivity() {
		this.baseTitle = decode(24, 117, (byte)(encodedStrings[2] - 1));
		this.pendingUrl = "";
		this.lastUrl = "";
		this.savedText = "";
		this.pendingData = "";
		this.pendingMime = "";
		this.sessionId = null;
		this.selectedIndex = -1;
		this.postData = null;
		this.busy = false;
		this.activityRef = this;
		this.statusView = null;
		this.currentUrl = null;
		this.tag = decode(0, 44, (short)55);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(2130969033);
		this.loadButton = (Button)this.findViewById(2131756658);
		this.urlInput = (EditText)this.findViewById(2131756657);
		this.webView = (WebView)this.findViewById(2131756662);
		if(this.webView != null) {
			WebView view = this.webView;
			if(view != null) {
				view.requestFocus();
				WebViewSetup.configure(view);
				view.setScrollBarStyle(0);
				WebSettings settings = view.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(true);
				settings.setSavePassword(false);
				settings.setSaveFormData(false);
				view.setSaveEnabled(false);
				view.setWebViewClient(new BrowserWebViewClient(this));
				view.setWebChromeClient(new JsDialogChromeClient(this));
				if(Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 11) {
					view.removeJavascriptInterface(decode(67, 44, (short)36));
					view.removeJavascriptInterface(decode(49, 25, (short)43));
					view.removeJavascriptInterface(decode(49, 0, (short)34));
				}

				view.addJavascriptInterface(new ParentRefHolder(this), decode(52, 126, (short)52));
				view.addJavascriptInterface(new ParentRefWrapper(this), decode(51, (byte)(decodeKey & 0x16), (short)51));
			}
		}

		this.statusView = (TextView)this.findViewById(2131756661);
		if(this.statusView != null) {
			this.statusView.setVisibility(8);
		}

		this.urlInput.setText(placeholder);
		this.urlInput.setText(AppConfig.getInstance().homeUrl);
		this.saveButton = (Button)this.findViewById(2131756659);
		this.postButton = (Button)this.findViewById(2131756660);
		this.loadButton.setOnClickListener(new LoadClickListener(this));
		this.postButton.setOnClickListener(new PostUrlClickListener(this));
		this.saveButton.setOnClickListener(new SaveClickListener(this));
		if(!SecurityHelper.isValidUrl(AppConfig.getInstance().homeUrl)) {
			try {
				String homeUrl = AppConfig.getInstance().homeUrl;
				this.webView.loadUrl(homeUrl);
				decode(60, 107, (short)49);
				decode(67, 123, (short)49);
				SecurityHelper.trackLoad();
			} catch (Exception e) {
				byte errorOffset = (byte)(decodeKey & 0x3f);
				decode(21, errorOffset, (byte)(errorOffset | 0x22));
				SecurityHelper.clearState();
				showAlert(this, "", decode(24274, (byte)encodedStrings[2], (short)53) + e.getMessage(),
						decode(30782, (byte)(decodeKey & 0x17), (short)54));
			}
		}

	}

	public static void showAlert(BrowserActivity activity, String title, String message, String buttonText) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(buttonText, new CancelDialogListener()).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == 4) {
			if(this.webView != null && this.webView.canGoBack()) {
				this.webView.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
}
