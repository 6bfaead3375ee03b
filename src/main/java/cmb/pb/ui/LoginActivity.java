/*
 * Drives a three-form login screen inside a TabHost: each form collects an account number, a
 * password and a captcha, and remembered account numbers can be picked from a popup list. onCreate
 * reads caller extras into fromExternal and related fields, builds the tabs and forms, then
 * restores the last used tab. A login click validates the current form and builds a parameter
 * array. loginWithParams runs a PBMainCtrlFactory on a worker thread and polls it until it
 * finishes. Captcha fetches use the same path with captchaLoading set. Worker threads never touch
 * views: they post numbered messages to MessageHandler, which updates the UI, and success starts
 * PBContainerActivity.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.R;
import cmb.pb.ctl.PBMainCtrlFactory;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.lu.PBUrlUtils;
import cmb.XmlUtils;
import cmb.AppConfig;
import cmb.DialogHelper;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.XykTypeAdapter;
import cmb.ListUtils;
import cmb.AppUtils;
import cmb.AccountListAdapter;
import cmb.ConfirmDialog;
import cmb.HashUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

public class LoginActivity extends BaseActivity {
	/**
	 * Static tag used by the error path of loginWithParams and by the MSG_SHOW_DIALOG case when
	 * logging.
	 */
	private static String LOG_TAG = StringDecoder.toString("");
	/**
	 * Set in onResume and cleared in onDestroy only while it still points at the same activity.
	 * The static helpers clearInputs and dismissWebView act on it and do nothing when it is null.
	 */
	public static LoginActivity instance = null;
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs it, here the
	 * activity's thread. Worker threads therefore post messages to it rather than touching views
	 * directly.
	 */
	private MessageHandler messageHandler = new MessageHandler();
	/**
	 * These message codes are handled in MessageHandler. It also handles codes 101, 102 and 103,
	 * which carry a list position in their data bundle. The adapters built in the load methods and
	 * in showXykTypePopup are handed this same handler.
	 */
	public static final int MSG_SHOW_CAPTCHA = 1;
	public static final int MSG_SHOW_ERROR = 2;
	public static final int MSG_REFRESH_CAPTCHA = 3;
	public static final int MSG_SHOW_ERROR_DIALOG = 4;
	public static final int MSG_SHOW_DIALOG = 5;
	/**
	 * Shared blank value used to clear text fields, to fill unused slots of the login parameter
	 * arrays, and as the fallback result of loadValue.
	 */
	public static final String EMPTY = "";
	String userNo;
	/**
	 * Password field read by loginWithCert and blanked by clearInputs. Both null-check it before
	 * use, or run inside a caught block.
	 */
	private EditText certPasswordEdit;
	private TabHost tabHost;
	private EditText yktNoEdit;
	private EditText yktPasswordEdit;
	private EditText yktVerifyCodeEdit;
	private CheckBox yktRememberBox;
	/**
	 * True while yktNoEdit shows the masked display of a remembered number. While it holds, login
	 * and saveSelectedAccount use savedYktNo instead of the field text. Any edit of the field
	 * fires the text watcher, which resets it to false.
	 */
	private boolean yktNoSaved = false;
	private String savedYktNo = null;
	private String savedYktDisplay = null;
	/**
	 * Width in pixels for the account popup: the anchor's width minus its left and right padding.
	 * A view that has not been laid out yet reports width 0, so values computed during onCreate
	 * are 0 until refreshCurrentList recomputes them at click time.
	 */
	private int popupWidth;

	private EditText xykNoEdit;
	private EditText xykPasswordEdit;
	private EditText xykVerifyCodeEdit;
	private CheckBox xykRememberBox;
	/**
	 * Same role as yktNoSaved, for the xyk form. It is also set by updateXykType whenever the list
	 * for the selected type is not empty.
	 */
	private boolean xykNoSaved = false;
	private String savedXykNo = null;
	private String savedXykDisplay = null;
	private TextView xykTypeText;
	private View xykTypeParent;
	/**
	 * Width used only by the type popup, computed in showXykTypePopup the same way as popupWidth.
	 */
	private int xykPopupWidth;
	/**
	 * Anchor for the account popup. Each load method overwrites it, so it always belongs to
	 * whichever list was loaded last.
	 */
	private View selectParent;
	/**
	 * Index into AppConfig.xykTypeNames. It selects the label, the input length limit and which
	 * stored account list is read. Index 3 gets a 16-character limit and a parameter array without
	 * the type number.
	 */
	private int xykTypeIndex;

	private EditText ywtNoEdit;
	private EditText ywtPasswordEdit;
	private EditText ywtVerifyCodeEdit;
	private CheckBox ywtRememberBox;
	private boolean ywtNoSaved = false;
	private String savedYwtNo = null;
	private String savedYwtDisplay = null;
	
	/**
	 * Tag of the selected tab. initViews sets it to tabTags[3], and the tab-change listener
	 * updates it. The login click, the popup handlers and saveSelectedAccount all branch on it.
	 */
	String currentTab = null;

	/**
	 * True while a captcha fetch is in flight. It makes refreshCaptcha ignore new requests. It
	 * also makes loginWithParams skip the progress dialog and post MSG_SHOW_CAPTCHA on success
	 * instead of completing a login. The finally block of loginWithParams resets it.
	 */
	private boolean captchaLoading = false;

	/**
	 * Time in milliseconds when a captcha bitmap was last shown. Zero means none has been shown;
	 * onResume compares against it.
	 */
	private long captchaTime = 0;
	
	/**
	 * Time of the last accepted login click, used by loginClickListener to drop clicks that come
	 * within 1500 ms of it.
	 */
	private long lastClickTime = 0;
	
	private final String logTag = StringDecoder.toString("");

	/**
	 * Decides whether caller data is forwarded to the container activity and whether a result is
	 * set. When false, the login views are passed to secureView and the back key shows an exit
	 * confirmation.
	 */
	private boolean fromExternal = false;
	/**
	 * These caller values are copied from the starting Intent in readIntentExtras. On success they
	 * are put back into the container Intent only when fromExternal is true.
	 */
	private String callerPackage = null;
	private String callerAction = null;
	private String callerExtra = "";
	private String callerData = null;
	private String callerFlag = null;
	
	/**
	 * Tab tag requested by the caller. When it is not empty, onCreate applies it after the stored
	 * tab, so it wins over the stored one.
	 */
	private String initialTab = "";
	private String extraReserved = "";
	private String extraMode = "";
	
	/**
	 * The popup currently built by showAccountPopup or showXykTypePopup. Each call replaces it,
	 * and dismissPopup dismisses whichever one is current.
	 */
	private PopupWindow optionsPopup = null;
	private AccountListAdapter optionAdapter = null;
	private XykTypeAdapter xykTypeAdapter = null;
	/**
	 * Each pair of lists is index-aligned: entry i of a display list is AppUtils.toDisplayNo of
	 * entry i of the raw list. Code 102 removes from both at the same position to keep them
	 * aligned.
	 */
	private ArrayList<String> yktNoDisplayList = new ArrayList<String>();
	private ArrayList<String> yktNoList = new ArrayList<String>();
	private ArrayList<String> xykNoDisplayList = new ArrayList<String>();
	private ArrayList<String> xykNoList = new ArrayList<String>();
	private ArrayList<String> ywtNoDisplayList = new ArrayList<String>();
	private ArrayList<String> ywtNoList = new ArrayList<String>();
	private ListView optionsList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
		// readIntentExtras must run before initViews, because initTitleBar, the tab listener and
		// secureLoginViews all read fromExternal.
		setContentView(R.layout.pblogin);
		this.readIntentExtras();
		
		this.initViews();
		
		// This local shadows the field. The field still follows, because setCurrentTabByTag fires
		// the tab-change listener when the tab actually changes.
		String currentTab = null;
        try {
        	currentTab = PrefStore.getInstance().getString(StringDecoder.toString(""));
		} catch (Exception e1) {
			// A failing preference read is logged and treated as "no stored tab", leaving the
			// default tab selected.
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e1.getMessage());
			currentTab = null;
		}
        if(currentTab != null) 
        	tabHost.setCurrentTabByTag(currentTab);

		EditText editYwtPassword = (EditText) this.findViewById(R.id.editYwtPassword);
		if(editYwtPassword == null){
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		}
		// The tab requested by the caller is applied last, so it overrides the tab restored from
		// preferences.
		if(!AppUtils.isEmpty(initialTab)){
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + initialTab);
			tabHost.setCurrentTabByTag(initialTab);
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
    }

	private final void readIntentExtras(){
		// getExtras() returns null when the Intent has no extras. The resulting exception is
		// caught below and leaves fromExternal false.
		Intent intent = getIntent();
		try{
			callerData = (String)intent.getExtras().get(StringDecoder.toString(""));
			// An external start is assumed when this extra holds a non-empty string. Otherwise
			// callerFlag and extraMode decide below.
			if(callerData == null || callerData.length() == 0){
				fromExternal = false;
			}else{
				fromExternal = true;
			}
		}catch(Exception e){
			fromExternal = false;
		}
		callerFlag = AppUtils.getExtra(intent, StringDecoder.toString(""));
		callerPackage = AppUtils.getExtra(intent, StringDecoder.toString(""));
		callerAction = AppUtils.getExtra(intent, StringDecoder.toString(""));
		initialTab = AppUtils.getExtra(intent, StringDecoder.toString(""));
		callerExtra = AppUtils.getExtra(intent, StringDecoder.toString(""));
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + initialTab);
		extraReserved = AppUtils.getExtra(intent, StringDecoder.toString(""));
		extraMode = AppUtils.getExtra(intent, StringDecoder.toString(""));
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + callerFlag);
		// The flag comparisons run only when the data extra has not already marked the start as
		// external and a flag is present. Any matching flag sets fromExternal to true.
		if(fromExternal == false && !AppUtils.isEmpty(callerFlag)){
			if("".equalsIgnoreCase(callerFlag)){
				fromExternal = true;
			}
			if(StringDecoder.toString("").equalsIgnoreCase(callerFlag)){
				fromExternal = true;
			}
			if(StringDecoder.toString("").equalsIgnoreCase(callerFlag)){
				fromExternal = true;
			}
			if(StringDecoder.toString("").equalsIgnoreCase(callerFlag)){
				fromExternal = true;
			}
		}
		
		// extraMode is checked separately and can set fromExternal even when the flag checks did
		// not.
		if(StringDecoder.toString("").equalsIgnoreCase(extraMode)){
			fromExternal = true;
		}
	}
	
	private final void initViews(){
		initTitleBar();
		Button registerButton = (Button)findViewById(R.id.BtnYwtRegister);
		Button registerButton1 = (Button)findViewById(R.id.BtnYwtRegister1);
		Button registerButton2 = (Button)findViewById(R.id.BtnYwtRegister2);
		// Final, so the tab listener and click listener below can capture it.
		final View tipsButton = findViewById(R.id.CertTips);
		
		//tabs
		tabHost = (TabHost)findViewById(R.id.tabhostlogin);
        // setup() must run before any addTab call, because addTab reads the TabHost's children.
        tabHost.setup();

		// Tabs are added in the order ywt, ykt, xyk. setContent takes the view id of each form,
		// which already exists in the pblogin layout.
		addTab(R.layout.subtab_loginform, StringDecoder.toString("")
                ,AppConfig.tabTags[3], R.id.ywtview);
        addTab(R.layout.subtab_loginform, StringDecoder.toString("")
				,AppConfig.tabTags[1], R.id.yktview);
		addTab(R.layout.subtab_loginform, StringDecoder.toString("")
				,AppConfig.tabTags[2], R.id.xykview);

		currentTab = AppConfig.tabTags[3];// Default Tab: Ywt

		// The tips button shows only when the current tab is tabTags[0]. With the default set just
		// above, it starts hidden.
		if(currentTab.equals(AppConfig.tabTags[0]))
			tipsButton.setVisibility(View.VISIBLE);
		else
			tipsButton.setVisibility(View.GONE);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				currentTab = tabId;
				
				// Unlike the initial check, a tab change also hides the tips button for external
				// starts.
				if(currentTab.equals(AppConfig.tabTags[0]) && ! fromExternal)
					tipsButton.setVisibility(View.VISIBLE);
				else
					tipsButton.setVisibility(View.GONE);
			}
		});

		// initYwtForm runs last, so after initViews selectParent, popupWidth and optionAdapter
		// refer to the ywt list, matching the default tab.
		initYktForm();
		initXykForm();
		initYwtForm();
		
		View.OnClickListener registerListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openRegisterPage();
			}
		};
		// Register buttons may be absent from the layout, so each is null-checked. Buttons 0 and 2
		// share registerListener, while button 1 opens a separately named page.
		if(registerButton!=null){
			registerButton.setOnClickListener(registerListener);
		}
		if(registerButton1!=null){
			registerButton1.setText(StringDecoder.toString(""));
			registerButton1.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					try {
						PBUrlUtils.openUrlByName(LoginActivity.this,
								StringDecoder.toString(""));
					} catch (Exception e) {
						AppUtils.showToast(LoginActivity.this, e.getMessage());
					}
				}
			});	
		}
		if(registerButton2!=null){
			registerButton2.setText(StringDecoder.toString(""));
			registerButton2.setOnClickListener(registerListener);
		}

		tipsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swapping the content view discards the login form. onKeyDown later detects
				// tvCertIntroduction and rebuilds pblogin through initViews.
				setContentView(R.layout.cert_introduction);
				setTitleText(StringDecoder.toString(""));
				bindBackButton();
				
				final Button btnBack = (Button) findViewById(R.id.gBtnGoRelogin);
				if(btnBack != null){
					btnBack.setVisibility(View.GONE);
				}
				final String certIntro = StringDecoder.toString("");
				
				setCertIntroText(certIntro);
			}
		});//close - tipsButton clicked.
		
		// With no session yet, a captcha is fetched. Otherwise MSG_SHOW_CAPTCHA redisplays the
		// bitmap already held in AppState without a new request.
		if(AppState.getInstance().sessionId == EMPTY)
			refreshCaptcha();
		else{
			Message msg = new Message();
			msg.what = MSG_SHOW_CAPTCHA;
			messageHandler.sendMessage(msg);
		}
		
		// Only internal starts pass the login views to secureView.
		if(! fromExternal)
			secureLoginViews();
	}//function - initViews - end

	/**
	 * Init the TitleBar. If fromExternal = true, show the relogin button and hide the person button;
	 * else show the person button.
	 */
	private final void initTitleBar(){
		// Both branches hide the function bar and show the logo bar. They differ only in the
		// relogin and person buttons, and every view is null-checked because the layout may lack
		// it.
		View funcTitleBar = findViewById(R.id.view_titlebar_func);
		View logoTitleBar = findViewById(R.id.view_titlebar_logo);
		
		Button reloginButton = (Button) findViewById(R.id.gBtnGoRelogin);
		Button gBtnShowPerson = (Button) findViewById(R.id.gBtnShowPerson_logo);
		
		if(fromExternal){
			//call from external App
			if(funcTitleBar != null)
				funcTitleBar.setVisibility(View.GONE);
			if(logoTitleBar != null)
				logoTitleBar.setVisibility(View.VISIBLE);

			// bindReloginButton makes the button visible and routes its click through onKeyDown as
			// a back key.
			if(reloginButton != null){
				this.bindReloginButton();
			}
			
			if(gBtnShowPerson != null){
				gBtnShowPerson.setVisibility(View.GONE);
			}
		}else{
			//call from internal entrance
			if(funcTitleBar != null)
				funcTitleBar.setVisibility(View.GONE);
			if(logoTitleBar != null)
				logoTitleBar.setVisibility(View.VISIBLE);
			
			if(gBtnShowPerson != null){
				gBtnShowPerson.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The clicked view is handed to PBLuBaseFunc.refreshView unchanged.
						PBLuBaseFunc.refreshView(v);
					}
				});
				gBtnShowPerson.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		// Setting instance here makes clearInputs and dismissWebView act on the activity currently
		// in front.
		instance = this;
		
		// the captcha is refreshed once it has been shown for two minutes
		long currentTime = System.currentTimeMillis();
		if(captchaTime != 0 )
			if(currentTime - captchaTime >= 120000L){
				refreshCaptcha();
			}
        
		super.onResume();
	}


    protected void saveValue(final String sfType, final String key, final String value){
    	// The value is written only when sfType matches one fixed tag; any other sfType writes
    	// EMPTY under the key instead. saveSelectedAccount relies on this to keep or clear the
    	// stored xyk type index depending on the remember box.
    	String valueToSave = EMPTY;
        if (sfType.equalsIgnoreCase(StringDecoder.toString(""))) {
        	valueToSave = value;
        }
        try {
			PrefStore.getInstance().putString(key, valueToSave);
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), e.toString());
		}
	}

    protected String loadValue(final String key) {
    	String valueLoaded = EMPTY;
        try {
			// Whatever PrefStore returns is passed through. Callers test the result with
			// AppUtils.isEmpty before using it.
			valueLoaded = PrefStore.getInstance().getString(key);
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), e.toString());
			valueLoaded = EMPTY;
		}
        return valueLoaded;
    }
	
	protected void initYktForm() {
		yktNoEdit = (EditText) findViewById(R.id.editYktNo);
		yktPasswordEdit = (EditText) findViewById(R.id.editYktPassword);
		yktVerifyCodeEdit = (EditText) findViewById(R.id.editYktVerifyCode);
		yktRememberBox = (CheckBox) findViewById(R.id.CheckBoxYktRememberNo);		
		
		// All three forms share loginClickListener. It is a field initializer, so it already
		// exists when onCreate runs, and it picks the form by currentTab.
		Button loginButton = (Button) findViewById(R.id.loginBtn_Ykt);
		if(loginButton != null){
			loginButton.setOnClickListener(loginClickListener);
		}
		Button resetPwd = (Button) findViewById(R.id.BtnResetYktPwd);
		if(resetPwd != null){
			resetPwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginActivity.this.openResetPage(StringDecoder.toString(""));
				}
			});
		}
		
		bindCaptchaRefresh((ImageView)findViewById(R.id.ImageViewYktVerifyCode));

		yktVerifyCodeEdit.setOnKeyListener(enterKeyListener);
		yktNoEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				yktNoSaved = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		yktNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// The check runs only when focus leaves the field. A length of 0, 12 or 16
					// passes silently; for example, 10 characters shows the toast, but nothing
					// blocks the login.
					int cardNoLength = yktNoEdit.getText().toString().length(); 
					if(cardNoLength > 0 && cardNoLength != 12 && cardNoLength != 16){
						Toast toast = Toast.makeText(getApplicationContext(), StringDecoder.toString(""), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		});
		
		ImageView selectAccountBtn_FW = (ImageView) findViewById(R.id.btn_select_ykt_num);
		if(selectAccountBtn_FW != null){
			selectAccountBtn_FW.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					showAccountPopup();
					showPopupAt(selectParent);
				}
			});
		}
		
		// loadYktList fills the lists from preferences. Because the layout is not measured yet,
		// the popupWidth it computes here is 0; refreshCurrentList recomputes it when the popup
		// opens.
		loadYktList();
		
		if(yktNoList != null && yktNoList.size() > 0){
			savedYktNo = yktNoList.get(0);
			savedYktDisplay = yktNoDisplayList.get(0);
			
			// setText fires the text watcher, which clears yktNoSaved. The flag must therefore be
			// set after setText, or the remembered number would be ignored at login.
			yktNoEdit.setText(savedYktDisplay);
			yktNoSaved = true;
		}
	}

	/**
	 * Init the XY Card login form.
	 */
	protected void initXykForm() {
		xykNoEdit = (EditText) findViewById(R.id.EditXykNo);
		xykPasswordEdit = (EditText) findViewById(R.id.EditXykPassword);
		xykVerifyCodeEdit = (EditText) findViewById(R.id.editXykVerifyCode);
		xykRememberBox = (CheckBox) findViewById(R.id.CheckBoxXykRememberNo);
		// The type label doubles as a button: both it and btn_select_xyk_num_type open the type
		// popup.
		xykTypeText = (TextView) findViewById(R.id.tvXykNoType);
        
		Button btnXykLogin = (Button) findViewById(R.id.loginBtn_Xyk);
		if(btnXykLogin != null){
			btnXykLogin.setOnClickListener(loginClickListener);
		}
		
		Button btnResetXykPwd = (Button) findViewById(R.id.BtnResetXykPwd);
		if(btnResetXykPwd != null){
			btnResetXykPwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginActivity.this.openResetPage(StringDecoder.toString(""));
				}
			});
		}
		
		View.OnClickListener selectXykTypeListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showXykTypePopup();
				showPopupAt(xykTypeParent);
			}
		};

		View tvXykNoType = findViewById(R.id.btn_select_xyk_num_type);
		if(tvXykNoType!=null)
			tvXykNoType.setOnClickListener(selectXykTypeListener);
		if(xykTypeText != null)
			xykTypeText.setOnClickListener(selectXykTypeListener);
		
		bindCaptchaRefresh((ImageView) findViewById(R.id.ImageViewXykVerifyCode));

		xykVerifyCodeEdit.setOnKeyListener(enterKeyListener);
		xykNoEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				xykNoSaved = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		// Restores the stored type index. When nothing is stored, type 0 is shown and xykTypeIndex
		// keeps its current value. A parse failure is printed and skips the rest of this block.
		String xykTypeIndexKey = StringDecoder.toString("");
		try{
			String xykTypeIndexStr = PrefStore.getInstance().getString(xykTypeIndexKey);
			if(AppUtils.isEmpty(xykTypeIndexStr)){
				updateXykType(0);
			}else{
				int xykTypeIndexValue = Integer.parseInt(xykTypeIndexStr);
				// xykTypeIndex changes only for an in-range value. For example, a stored 7 with
				// four type names leaves the index unchanged; updateXykType(7) then skips the
				// label update but still reloads the list for the unchanged index.
				if(AppConfig.xykTypeNames.length > xykTypeIndexValue)
					xykTypeIndex = xykTypeIndexValue;
				updateXykType(xykTypeIndexValue);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		ImageView selectAccountBtn_FW = (ImageView) findViewById(R.id.btn_select_xyk_num);
		RelativeLayout layoutSelectParent_FW = (RelativeLayout) findViewById(R.id.select_parent_xyk);
		if(selectAccountBtn_FW != null){
			selectAccountBtn_FW.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			    	showAccountPopup();
			    	showPopupAt(selectParent);
				}
			});
		}
		
		// updateXykType has already loaded this list and filled the field. This repeats the same
		// steps, with the flag again set after setText.
		loadXykList();
		
		if(xykNoList != null && xykNoList.size() > 0){
			savedXykNo = xykNoList.get(0);
			savedXykDisplay = xykNoDisplayList.get(0);
			
			xykNoEdit.setText(savedXykDisplay);
			xykNoSaved = true;
		}
	}
	
	/**
	 * The list reload at the end reads the field xykTypeIndex, not the argument. Callers must
	 * assign the field first, as case 103 does, or the label and the loaded list can belong to
	 * different types.
	 */
	private final void updateXykType(int xykTypeId){
		if(xykTypeId >= 0 && xykTypeId < AppConfig.xykTypeNames.length && xykTypeText != null){
			String xykTypeName = AppConfig.xykTypeNames[xykTypeId];
			xykTypeText.setText(xykTypeName);
			// Type 3 caps input at 16 characters; every other type caps it at 20. The row label,
			// remember label and hint change with it.
			if(xykTypeId == 3){
				TextView tvXykNo = (TextView) findViewById(R.id.TextViewXykNo);
				if(tvXykNo != null){
					tvXykNo.setText(StringDecoder.toString(""));
				}
				TextView tvXykRememberNo = (TextView) findViewById(R.id.TextViewXykRememberNo);
				if(tvXykRememberNo != null){
					tvXykRememberNo.setText(StringDecoder.toString(""));
				}
				EditText editXykNo = (EditText) findViewById(R.id.EditXykNo);
				if(editXykNo != null){
					editXykNo.setHint(StringDecoder.toString(""));
					editXykNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
				}
			}else{
				TextView tvXykNo = (TextView) findViewById(R.id.TextViewXykNo);
				if(tvXykNo != null){
					tvXykNo.setText(StringDecoder.toString(""));
				}
				TextView tvXykRememberNo = (TextView) findViewById(R.id.TextViewXykRememberNo);
				if(tvXykRememberNo != null){
					tvXykRememberNo.setText(StringDecoder.toString(""));
				}
				EditText editXykNo = (EditText) findViewById(R.id.EditXykNo);
				if(editXykNo != null){
					editXykNo.setHint(StringDecoder.toString(""));
					editXykNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				}
			}
		}
		loadXykList();
		// With no stored accounts, the field is cleared. setText fires the watcher, which also
		// clears xykNoSaved, so no stale remembered number survives a type change.
		if(xykNoList == null){
			xykNoEdit.setText("");
		} else if (xykNoList.size() <= 0) {
			xykNoEdit.setText("");
		} else {
			savedXykNo = xykNoList.get(0);
			savedXykDisplay = xykNoDisplayList.get(0);

			xykNoEdit.setText(savedXykDisplay);
			xykNoSaved = true;
		}
	}

	protected void initYwtForm() {
		ywtNoEdit = (EditText) findViewById(R.id.editYwtNo);
		ywtPasswordEdit = (EditText) findViewById(R.id.editYwtPassword);
		ywtVerifyCodeEdit = (EditText) findViewById(R.id.editYwtVerifyCode);
		ywtRememberBox = (CheckBox) findViewById(R.id.CheckBoxYwtRememberNo);

		Button btnYwtLogin = (Button) findViewById(R.id.loginBtn_Ywt);
		if(btnYwtLogin != null){
			btnYwtLogin.setOnClickListener(loginClickListener);
		}
		
		// Each form's captcha image refreshes on click. All three images show the same bitmap in
		// MSG_SHOW_CAPTCHA.
		bindCaptchaRefresh((ImageView) findViewById(R.id.ImageViewYwtVerifyCode));

		Button btnResetYwtPwd = (Button) findViewById(R.id.BtnResetYwtPwd);
		if(btnResetYwtPwd != null){
			btnResetYwtPwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginActivity.this.openResetPage(StringDecoder.toString(""));
				}
			});
		}
		ywtVerifyCodeEdit.setOnKeyListener(enterKeyListener);
		
		// The same rule as the ykt form applies: any edit drops the remembered raw number in
		// favour of the typed text.
		ywtNoEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				ywtNoSaved = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		ImageView selectAccountBtn_FW = (ImageView) findViewById(R.id.btn_select_ywt_num);
		if(selectAccountBtn_FW != null){
			selectAccountBtn_FW.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					showAccountPopup();
					showPopupAt(selectParent);
				}
			});
		}
		
		loadYwtList();
		
		// Preselects the first remembered number. The flag is set after setText because the
		// watcher clears it.
		if(ywtNoList != null && ywtNoList.size() > 0){
			savedYwtNo = ywtNoList.get(0);
			savedYwtDisplay = ywtNoDisplayList.get(0);
			
			ywtNoEdit.setText(savedYwtDisplay);
			ywtNoSaved = true;
		}
	}
	
	/**
	 * Bind click event to the captcha image, which will refresh the captcha 
	 */
	protected void bindCaptchaRefresh(ImageView img){
		// A missing image view is skipped silently.
		if(img != null)
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshCaptcha();
				}
			});
	}

	View.OnKeyListener enterKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key action is not checked, so both the down and up events of Enter hide the
			// keyboard and are consumed. Other keys return false and keep their default handling.
			boolean c = false;
			switch(keyCode){
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(StringDecoder.toString(""));
				if(im.isActive())
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				c = true;
			    break;
			}
			return c;
		}
		
	};
	
	protected void refreshCaptcha(){
		// The flag is set before the placeholder message and request are issued, so a second tap
		// while a fetch runs is ignored. loginWithParams resets it in its finally block.
		if(!captchaLoading){
			captchaLoading = true;
			Message msg = new Message();
			msg.what = MSG_REFRESH_CAPTCHA;
			messageHandler.sendMessage(msg);
			// The captcha request goes through the login path with a one-element parameter array.
			// captchaLoading tells loginWithParams to treat success as "captcha ready".
			loginWithParams(new String[]{StringDecoder.toString("")});
		}
	}
	
	/**
	 * Start a new thread, after the 'start' method, return immediately
	 */
	protected void loginWithCert() {
		// The progress dialog opens on the calling thread. The finally block of the worker posts
		// code 100 to DialogHelper.handler after both success and failure.
		DialogHelper.showProgress(this, "", StringDecoder.toString(""));

		Thread loginThread = new Thread() {
			/**
			 * Read from input fields and logon
			 */
			@Override
			public void run() {
				String password = certPasswordEdit.getText().toString();
				String[] loginParams = { userNo, password };
				PBMainCtrlFactory loginFunc = null;
				try {
					// The control runs on its own thread while this worker polls isFinished every
					// 10 ms, so the activity's thread is never blocked.
					loginFunc = new PBMainCtrlFactory(
							StringDecoder.toString(""), loginParams, false);
					(new Thread(loginFunc)).start();

					while (!loginFunc.isFinished()) {
						try {
							Thread.sleep(10L);
						} catch (Exception ignore) {
						}
					}

					// A failed control is turned into an exception, so the error message reaches
					// MSG_SHOW_ERROR through the catch below.
					if (!loginFunc.isSuccess()) {
						throw new Exception(loginFunc.getErrorMessage());
					}

					//start main UI
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					AppState.getInstance().setLoginType(currentTab);
					
					try {
						// The tab of a successful login is stored, so the next onCreate reopens
						// it.
						PrefStore.getInstance().putString(StringDecoder.toString(""), currentTab);
					} catch (Exception e) {
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage() + StringDecoder.toString("") + currentTab);
					}
					
                    Intent UIIntent = new Intent();
                    if(fromExternal){
                    	UIIntent.putExtra(StringDecoder.toString(""), callerPackage);
                    	UIIntent.putExtra(StringDecoder.toString(""), callerAction);
                    	UIIntent.putExtra(StringDecoder.toString(""), callerData);
                    	UIIntent.putExtra(StringDecoder.toString(""), callerFlag);
                    	UIIntent.putExtra(StringDecoder.toString(""), callerExtra);
                    }
                    UIIntent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
                    UIIntent.setClass(LoginActivity.this, PBContainerActivity.class);
                    LoginActivity.this.startActivity(UIIntent);
                    
                    // For external starts a success result is set and the entry activity, if any,
                    // is finished before this one.
                    if(fromExternal){
                    	setResult(RESULT_OK);
                        if(PBEntryActivity.instance != null)
                        	PBEntryActivity.instance.finish();
                    }
                    LoginActivity.this.finish();
				} catch (Exception et) {
					Message message = new Message();
					message.what = MSG_SHOW_ERROR;
					Bundle msgData = new Bundle();
					msgData.putString(StringDecoder.toString(""), et.getMessage());
					message.setData(msgData);
					messageHandler.sendMessage(message);
				} finally {
                    // releaseParams runs whether the login succeeded or threw, so the parameter
                    // array handed to the control is released in every case.
                    if (loginFunc != null) {
                        loginFunc.releaseParams();
                    }
					DialogHelper.handler.sendEmptyMessage(100);
				}
			}
		};// close - Thread definition

		loginThread.start();
	}//function - loginWithCert - end

	protected void loginWithParams(final String[] params){

		// Captcha fetches run without a progress dialog. The finally block mirrors this by sending
		// code 100 only when no captcha was loading.
		if(!captchaLoading){
			DialogHelper.showProgress(this, "", StringDecoder.toString(""));
		}

		Thread loginThread = new Thread() {
			/**
			 * Read from input fields and logon
			 */
			@Override
			public void run() {
				PBMainCtrlFactory loginFunc = null;
				try {
					try {
						loginFunc = new PBMainCtrlFactory(
								StringDecoder.toString(""), params, true);
						(new Thread(loginFunc)).start();

						while (!loginFunc.isFinished()) {
							try {
								Thread.sleep(10L);
							} catch (Exception ignore) {
							}
						}

						if (!loginFunc.isSuccess()) {
							throw new Exception(loginFunc.getErrorMessage());
						}

						// In captcha mode success only means a bitmap is ready, which
						// MSG_SHOW_CAPTCHA reads from AppState. Otherwise the full post-login
						// sequence runs.
						if(captchaLoading){
							//here, login succeed and hide-captcha finished;
							Message msgCaptcha = new Message();
							msgCaptcha.what = MSG_SHOW_CAPTCHA;
							messageHandler.sendMessage(msgCaptcha);
						}else{
							// The remembered-account list is updated before the activity finishes,
							// while the form fields and saved flags are still intact.
							saveSelectedAccount();
							AppState.getInstance().setLoginType(currentTab);
							
							try {
								PrefStore.getInstance().putString(StringDecoder.toString(""), currentTab);
							} catch (Exception e) {
								AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage() + StringDecoder.toString("") + currentTab);
							}
							
							// Runs after the login type and tab are stored and before the
							// container activity starts.
							PBCommonLoginFunc.onLoginSuccess();
							PBLuBaseFunc.afterLogin();
							
							Intent UIIntent = new Intent();
							if(fromExternal){
								UIIntent.putExtra(StringDecoder.toString(""), callerPackage);
								UIIntent.putExtra(StringDecoder.toString(""), callerAction);
								UIIntent.putExtra(StringDecoder.toString(""), callerData);
								UIIntent.putExtra(StringDecoder.toString(""), callerFlag);
								UIIntent.putExtra(StringDecoder.toString(""), callerExtra);
								AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+callerPackage
										+StringDecoder.toString("")
										+callerAction
										+StringDecoder.toString("")
										+callerData
										+StringDecoder.toString("")
										+callerFlag
										+StringDecoder.toString("")
										+callerExtra);
							}
							UIIntent.putExtra(StringDecoder.toString(""),
									StringDecoder.toString(""));
							UIIntent.setClass(LoginActivity.this, PBContainerActivity.class);
							LoginActivity.this.startActivity(UIIntent);
							
							if(fromExternal){
                        		setResult(RESULT_OK);
                                if(PBEntryActivity.instance != null)
                                	PBEntryActivity.instance.finish();
                            }
							
							LoginActivity.this.finish();
						}
					} catch (Exception et) {
						// Errors take one of three routes, checked in order. A tagged value in the
						// message opens a page. A matching error code in the control's output
						// opens a confirm dialog. Anything else shows a plain alert followed by a
						// fresh captcha display.
						String errorMsg = et.getMessage();

						// the error message may carry a page to open instead of a plain error
						if(!AppUtils.isEmpty(AppUtils.getTagValue(errorMsg, StringDecoder.toString("")))){
							String receiveCodes = AppUtils.getTagValue(errorMsg, StringDecoder.toString(""));
							if(!AppUtils.isEmpty(receiveCodes)){
								String matchedCode = "";
								if(!receiveCodes.contains("") && !receiveCodes.contains("")){
									matchedCode = "";
								}
								if(!receiveCodes.contains(StringDecoder.toString(""))){
									receiveCodes = receiveCodes + matchedCode
										+ StringDecoder.toString("") + "";
								}
								String pageUrl = !receiveCodes.contains(StringDecoder.toString(""))
										? receiveCodes + StringDecoder.toString("") + AppConfig.messageSuffix
										: receiveCodes;

								Message message = new Message();
								message.what = MSG_SHOW_ERROR_DIALOG;
								Bundle msgData = new Bundle();
								msgData.putString(StringDecoder.toString(""), pageUrl);
								message.setData(msgData);
								messageHandler.sendMessage(message);
								// The return still runs the finally block, so params are released
								// and the dialog or captcha flag is reset on this route too.
								return;
							}
						}

						AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + loginFunc);
						if(loginFunc != null){
							String outputStr = loginFunc.getOutput();
							AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + outputStr);
							
							try{
								String xmlStr = outputStr;
								// The raw output is wrapped in two fixed strings before parsing. A
								// null output stays null, and any parse failure is swallowed,
								// falling through to the plain error route.
								if(xmlStr!=null)
									xmlStr = StringDecoder.toString("") + xmlStr + StringDecoder.toString("");
								Element rootElement = XmlUtils.parse(xmlStr);
								String errorCode = rootElement.attributeValue(StringDecoder.toString(""));
								AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + errorCode);
								
								// Only this one error code gets the dialog with a redirect button;
								// its message and URL come from two attributes of the root
								// element.
								if(StringDecoder.toString("").equalsIgnoreCase(errorCode)){
									String errorMessage1 = rootElement.attributeValue(StringDecoder.toString(""));
									AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + errorMessage1);
									String redirectUrl = rootElement.attributeValue(StringDecoder.toString(""));
									AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + redirectUrl);
									
									Message message = new Message();
									message.what = MSG_SHOW_DIALOG;
									Bundle msgData = new Bundle();
									msgData.putString(StringDecoder.toString(""), errorMessage1);
									msgData.putString(StringDecoder.toString(""), redirectUrl);
									message.setData(msgData);
									messageHandler.sendMessage(message);
									return;
								}
							}catch(Exception e){
							}
						}

						Message errorMessage = new Message();
						errorMessage.what = MSG_SHOW_ERROR;
						Bundle msgData = new Bundle();
						msgData.putString(StringDecoder.toString(""), et.getMessage());
						errorMessage.setData(msgData);
						messageHandler.sendMessage(errorMessage);

						// After a plain error the captcha display is refreshed from AppState. A
						// missing bitmap shows the error image.
						Message msgCaptcha = new Message();
						msgCaptcha.what = MSG_SHOW_CAPTCHA;
						messageHandler.sendMessage(msgCaptcha);
					}
				} finally {
                    if (loginFunc != null) {
                        loginFunc.releaseParams();
                    }
					
					// A non-captcha attempt dismisses its progress dialog here. A captcha attempt
					// instead clears captchaLoading, which re-enables refreshCaptcha.
					if(!captchaLoading)
						DialogHelper.handler.sendEmptyMessage(100);
					else
						captchaLoading = false;
				}
			}
		};// close - Thread definition

		loginThread.start();
	}//function - loginWithParams - end
	
	
	View.OnClickListener loginClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// repeated clicks within 1.5 seconds are ignored
			boolean clickValid = true;
			// The very first click is always accepted. After that, taps at 1000 ms are dropped
			// without moving lastClickTime, and a tap at 1600 ms is accepted and becomes the new
			// reference. Clicks that later fail validation still count.
			if(lastClickTime == 0){
				lastClickTime = System.currentTimeMillis();
			}else{
				long currentTime = System.currentTimeMillis();
				AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(currentTime)
						.append(StringDecoder.toString("")).append(lastClickTime).
						append(StringDecoder.toString("")).append(currentTime-lastClickTime).toString());
				if(currentTime - lastClickTime < 1500L){
					clickValid = false;
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				}else{
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					lastClickTime = currentTime;
				}
			}
			
			if(clickValid){
				String[] params = null;
                // The branch follows the current tab tag: tag 0 goes to the certificate login, and
                // tags 1 to 3 build a parameter array for loginWithParams.
                if (currentTab.equalsIgnoreCase(AppConfig.tabTags[0])) {
					loginWithCert();
					return;
                }
                else if (currentTab.equalsIgnoreCase(AppConfig.tabTags[1])) {
					String yktNo = yktNoEdit.getText().toString();
					// While the field still shows a masked remembered number, the stored raw
					// number is sent instead of the display text.
					if (yktNoSaved) {
						yktNo = savedYktNo;
					}
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + yktNoSaved + StringDecoder.toString("") + savedYktNo);
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + yktNo);

					String yktPassword = yktPasswordEdit.getText().toString();
					// Only the HashUtil.sha1Hex result of the password is put into params. The raw
					// password is used just for the blank check.
					String yktHashPassword = HashUtil.sha1Hex(yktPassword);
					String verifyCode = yktVerifyCodeEdit.getText().toString();

					if(AppUtils.isBlank(yktNo)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}
					if(AppUtils.isBlank(yktPassword)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}
					if(AppUtils.isBlank(verifyCode)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}
					// A number whose trimmed length is 8 is rejected with an alert before any
					// request is made.
					if(yktNo.trim().length() == 8){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}

					// The remember box chooses between two fixed flag values, which go in slot 1
					// of the parameter array.
					String cancelPwdRemember = yktRememberBox.isChecked() ? StringDecoder.toString("")
							: StringDecoder.toString("");

					// The ykt array has 9 slots: four fixed values with the flag at index 1, two
					// EMPTY slots, then number, password hash and captcha.
					params = new String[] { StringDecoder.toString(""), cancelPwdRemember,
								StringDecoder.toString(""), StringDecoder.toString(""), EMPTY, EMPTY,
								yktNo, yktHashPassword, verifyCode };
                } else if (currentTab.equalsIgnoreCase(AppConfig.tabTags[2])) {
					AppUtils.logDebug(StringDecoder.toString(""), EMPTY);
					String xykNo = xykNoEdit.getText().toString();
					if (xykNoSaved) {
						xykNo = savedXykNo;
					}
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + xykNo);
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + xykNoSaved);

					String xykPassword = xykPasswordEdit.getText().toString();
					String xykHashPassword = HashUtil.sha1Hex(xykPassword);
					String verifyCode = xykVerifyCodeEdit.getText().toString();
					// Unlike the other forms, the xyk form checks the password and captcha before
					// the number. The number check happens inside the type branch below.
					if(AppUtils.isBlank(xykPassword)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}
					if(AppUtils.isBlank(verifyCode)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}

					String cancelPwdRemember;
					if (xykRememberBox.isChecked()) {
						cancelPwdRemember = StringDecoder.toString("");
					} else {
						cancelPwdRemember = StringDecoder.toString("");
					}
					if(xykTypeIndex != 3){
						if(AppUtils.isBlank(xykNo)){
							AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
							return;
						}
						// Non-type-3 logins send 10 slots, with a 1-based type number before the
						// account number; for example, index 0 sends "1".
						params = new String[] { StringDecoder.toString(""), cancelPwdRemember,
							StringDecoder.toString(""), StringDecoder.toString(""), EMPTY, EMPTY,
							"" + String.valueOf(xykTypeIndex+1), xykNo, xykHashPassword, verifyCode};
					}else{
						if(AppUtils.isBlank(xykNo)){
							AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
							return;
						}
						// Type 3 omits the type number, giving the same 9-slot layout as the ykt
						// form.
						params = new String[] { StringDecoder.toString(""), cancelPwdRemember,
							StringDecoder.toString(""), StringDecoder.toString(""), EMPTY, EMPTY,
							xykNo, xykHashPassword, verifyCode};
					}
                } else if (currentTab.equalsIgnoreCase(AppConfig.tabTags[3])) {
					String ywtNo = ywtNoEdit.getText().toString();
					if (ywtNoSaved) {
						ywtNo = savedYwtNo;
					}
					String ywtPassword = ywtPasswordEdit.getText().toString();
					String ywtHashPassword = HashUtil.sha1Hex(ywtPassword);

					String verifyCode = ywtVerifyCodeEdit.getText().toString();

					if(AppUtils.isBlank(ywtNo)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}
					if(AppUtils.isBlank(ywtPassword)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}
					if(AppUtils.isBlank(verifyCode)){
						AppUtils.showAlertDialog(LoginActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}

					String cancelPwdRemember = ywtRememberBox.isChecked() ? StringDecoder.toString("")
							: StringDecoder.toString("");
					// The ywt array has 8 slots: only one EMPTY slot comes before the number, hash
					// and captcha.
					params = new String[] { StringDecoder.toString(""), cancelPwdRemember,
								StringDecoder.toString(""), StringDecoder.toString(""), EMPTY,
								ywtNo, ywtHashPassword, verifyCode };
				}//close - end of main check branch of user inputs

				loginWithParams(params);
			}//close - end of clickValid
		}//close - end of onClick	
	};//close - end of loginClickListener

	View.OnClickListener navigateListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// The target page name comes from AppState. Native and web pages are opened the same
			// way, on each PBEntryActivity tab whose tag matches a fixed tag.
			String targetPageName = AppState.getInstance().getValue(StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + targetPageName);
			if (AppUtils.isEmpty(targetPageName)) {
				return;
			}else if(ListUtils.isNativePage(targetPageName)){
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				for (int i = 0; i < PBEntryActivity.tabCount; i++) {
					if(StringDecoder.toString("").equalsIgnoreCase(PBEntryActivity.tabTags[i])){
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

						// The tab is switched and PBEntryActivity.currentTab updated before
						// openPage, so the page opens in the activity that is now in front.
						PBEntryActivity.instance.tabHost.setCurrentTab(i);
						PBEntryActivity.currentTab = i;
						((UIStandardTemplateActivity) PBEntryActivity.activities[i])
						.openPage(targetPageName, "");
					}
				}
			}else if(ListUtils.isWebPage(targetPageName)){
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				for (int i = 0; i < PBEntryActivity.tabCount; i++) {
					if(StringDecoder.toString("").equalsIgnoreCase(PBEntryActivity.tabTags[i])){
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

						PBEntryActivity.instance.tabHost.setCurrentTab(i);
						PBEntryActivity.currentTab = i;
						((UIStandardTemplateActivity) PBEntryActivity.activities[i])
						.openPage(targetPageName, "");
					}
				}
			}
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		
		// When the entry activity shows tab 0 and this start is internal, every key is forwarded
		// to UIStandardTemplateActivity.currentInstance. The login screen's own back handling
		// below is then skipped.
		if(PBEntryActivity.currentTab == 0 && !fromExternal
				&& PBEntryActivity.instance != null){
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+keyCode+StringDecoder.toString(""));
			PBEntryActivity.instance.tabHost.getChildAt(0).requestFocus();
			return UIStandardTemplateActivity.currentInstance.onKeyDown( keyCode, event );
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// PBLuBaseFunc gets the first chance to consume back on internal starts.
			if (!fromExternal && PBLuBaseFunc.dispatchKeyEvent(keyCode, event)) {
				return true;
			}else{
				final WebView webview = (WebView) this.findViewById(R.id.wWebview);
				final View certIntro = this.findViewById(R.id.tvCertIntroduction);
				// When the web view or cert introduction has replaced the login layout, back
				// rebuilds the login form instead of leaving.
				if(webview != null){
					try {
						webview.stopLoading();
						// The tab is saved before initViews because initViews resets currentTab to
						// tabTags[3]. It is then restored afterwards.
						String locCurrentTab = currentTab;
						setContentView(R.layout.pblogin);
						
						initViews();
						tabHost.setCurrentTabByTag(locCurrentTab);
					} catch (Exception e) {
						AppUtils.showToast(this, e.getMessage());
					}
					return true;
				}else if(certIntro != null){
					try {
						String locCurrentTab = currentTab;
						setContentView(R.layout.pblogin);
						
						initViews();
						tabHost.setCurrentTabByTag(locCurrentTab);
					} catch (Exception e) {
						AppUtils.showToast(this, e.getMessage());
					}
					return true;
				}else{
                    // External starts return RESULT_CANCELED to the caller. Internal starts ask
                    // for confirmation through AppUtils.confirmExit.
                    if (fromExternal) {
                        setResult(RESULT_CANCELED);
                        this.finish();
                        return true;
                    }
					AppUtils.confirmExit(LoginActivity.this, StringDecoder.toString("")
							, StringDecoder.toString(""));
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		// Trackball events follow the same forwarding rule as onKeyDown.
		if(PBEntryActivity.currentTab == 0 && !fromExternal
				&& PBEntryActivity.instance != null){
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+event.getAction()+StringDecoder.toString(""));
			PBEntryActivity.instance.tabHost.getChildAt(0).requestFocus();
			return UIStandardTemplateActivity.currentInstance.onTrackballEvent( event );
		}else{
			return  super.onTrackballEvent(event);
		}
	}
	
	@Override
	protected void onStart() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStart();
		// External starts register with AppState.monitorActivity(1) here and unregister with -1 in
		// onStop, so the two calls stay paired.
		if(fromExternal)
			AppState.getInstance().monitorActivity(1, this);
	}
    
	@Override
	protected void onRestart() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onRestart();
	}
    
	@Override
	protected void onPause() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		
		// Password fields are blanked whenever the screen stops, through the static instance set
		// in onResume.
		clearInputs();
		
		super.onStop();
        if(fromExternal)
        	AppState.getInstance().monitorActivity(-1, this);
	}
	
	@Override
	protected void onDestroy() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		// Another LoginActivity may have become instance since, so it is cleared only if it still
		// refers to this one.
		if(instance!= null && instance.equals(this))
			instance = null;
		
		super.onDestroy();
	}
	
	class MessageHandler extends Handler{

        public MessageHandler() {
		}
        
        @Override
        public void handleMessage(Message msg) {
          // Every case runs inside this try, so missing views or out-of-range list positions are
          // only logged. They do not crash the handler.
          try {
            switch (msg.what) {
            case MSG_SHOW_CAPTCHA: {
        		// All three captcha images show the same bitmap, and captchaTime is updated only
        		// when a bitmap exists. After a failure, onResume's two-minute rule stays tied to
        		// the last real captcha.
        		if(AppState.getInstance().captchaBitmap != null){
                    ImageView img1 = (ImageView)findViewById(R.id.ImageViewYktVerifyCode);
                    ImageView img2 = (ImageView)findViewById(R.id.ImageViewXykVerifyCode);
                    ImageView img3 = (ImageView)findViewById(R.id.ImageViewYwtVerifyCode);
            		img1.setImageBitmap(AppState.getInstance().captchaBitmap);
            		img2.setImageBitmap(AppState.getInstance().captchaBitmap);
            		img3.setImageBitmap(AppState.getInstance().captchaBitmap);
            		// remember when the captcha was shown
            		captchaTime = System.currentTimeMillis();
            	}else{
                    ImageView img1 = (ImageView)findViewById(R.id.ImageViewYktVerifyCode);
                    ImageView img2 = (ImageView)findViewById(R.id.ImageViewXykVerifyCode);
                    ImageView img3 = (ImageView)findViewById(R.id.ImageViewYwtVerifyCode);
            		img1.setImageResource(R.drawable.err);
            		img2.setImageResource(R.drawable.err);
            		img3.setImageResource(R.drawable.err);
            	}
            	break;
            }
            case MSG_SHOW_ERROR: {
                String errMsg = msg.getData().getString(StringDecoder.toString(""));
				AppUtils.showAlertDialog(LoginActivity.this, "", errMsg, StringDecoder.toString(""));
            	break;
            }
            // Shows the dcode placeholder in all three images while a new captcha is being
            // fetched.
            case MSG_REFRESH_CAPTCHA: {
                ImageView img1 = (ImageView)findViewById(R.id.ImageViewYktVerifyCode);
                ImageView img2 = (ImageView)findViewById(R.id.ImageViewXykVerifyCode);
                ImageView img3 = (ImageView)findViewById(R.id.ImageViewYwtVerifyCode);
                img1.setImageResource(R.drawable.dcode);
                img2.setImageResource(R.drawable.dcode);
                img3.setImageResource(R.drawable.dcode);
            	break;
            }
            case MSG_SHOW_ERROR_DIALOG: {
                String pageUrl = msg.getData().getString(StringDecoder.toString(""));
                openWebView(pageUrl, StringDecoder.toString(""));
            	break;
            }
            case MSG_SHOW_DIALOG:
                try {
                    final Bundle msgData2 = msg.getData();
                    String errorMsg2 = msgData2.getString(StringDecoder.toString(""));
                    AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + errorMsg2);
                    final String redirectUrl2 = msgData2.getString(StringDecoder.toString(""));
                    AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + redirectUrl2);

                    // The dialog's only button opens the redirect URL in PBWebViewActivity and
                    // then dismisses itself.
                    final ConfirmDialog tempDialog1 = new ConfirmDialog(LoginActivity.this);
                    tempDialog1.setTitle(StringDecoder.toString(""));
                    tempDialog1.setMessage(errorMsg2);
                    tempDialog1.setPositiveButton(StringDecoder.toString(""),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra(StringDecoder.toString("")
                                            , PBWebViewActivity.MODE_URL);
                                    intent.putExtra(StringDecoder.toString("")
                                            , redirectUrl2);
                                    intent.setClass(LoginActivity.this, PBWebViewActivity.class);
                                    startActivity(intent);

                                    tempDialog1.dismiss();
                                }
                            });
                    tempDialog1.show();
                } catch (Exception e) {
                }
                break;
            case 101: {
            	// The position picks an entry in the current tab's lists. Display text is set
            	// before the saved flag, because setText fires the watcher that clears it.
            	int positionIndex = msg.getData().getInt(StringDecoder.toString(""));
            	AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+positionIndex);
            	if(currentTab.equalsIgnoreCase(AppConfig.tabTags[1])){
                    savedYktNo = yktNoList.get(positionIndex);
                    savedYktDisplay = yktNoDisplayList.get(positionIndex);
                	yktNoEdit.setText(savedYktDisplay);
                	yktNoSaved = true;
                	dismissPopup();
            	}else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[2])){
                    savedXykNo = xykNoList.get(positionIndex);
                    savedXykDisplay = xykNoDisplayList.get(positionIndex);
                    xykNoEdit.setText(savedXykDisplay);
                	xykNoSaved = true;
                	dismissPopup();
            	}else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[3])){
                    savedYwtNo = ywtNoList.get(positionIndex);
                    savedYwtDisplay = ywtNoDisplayList.get(positionIndex);
                    ywtNoEdit.setText(savedYwtDisplay);
                	ywtNoSaved = true;
                	dismissPopup();
            	}
            	break;
            }
            case 102: {
				int delPosIndex = msg.getData().getInt(StringDecoder.toString("")); 
            	if(currentTab.equalsIgnoreCase(AppConfig.tabTags[1])){
					// When the field holds a remembered number that is still in the list, the
					// selection is cleared before the entry is removed. The field therefore never
					// shows a deleted number.
					if (yktNoSaved
							&& yktNoList.indexOf(savedYktNo) >= 0) {
						yktNoSaved = false;
						savedYktNo = null;
						savedYktDisplay = null;
						yktNoEdit.setText(EMPTY);
					}

                    // Both lists lose the same index so they stay aligned. The remaining raw
                    // numbers are then concatenated and written back under the ykt key.
                    yktNoList.remove(delPosIndex);
                    yktNoDisplayList.remove(delPosIndex);
                    String accountsStr = "";
                    for (int i = 0; i < yktNoList.size(); i++) {
                        if (i == 0) {
                     	   accountsStr += yktNoList.get(i);
                        }else{
							accountsStr += EMPTY
									+ yktNoList.get(i);
						}
                    }

					saveValue(
							StringDecoder.toString(""),
							StringDecoder.toString(""), accountsStr);

                    optionAdapter.notifyDataSetChanged();
                } else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[2])){
					if (xykNoSaved
							&& xykNoList.indexOf(savedXykNo) >= 0) {
						xykNoSaved = false;
						savedXykNo = null;
						savedXykDisplay = null;
						xykNoEdit.setText(EMPTY);
					}

                    xykNoList.remove(delPosIndex);
                    xykNoDisplayList.remove(delPosIndex);
                    String accountsStr = "";
                    for (int i = 0; i < xykNoList.size(); i++) {
                        if (i == 0) {
                     	   accountsStr += xykNoList.get(i);
                        }else{
							accountsStr += EMPTY
									+ xykNoList.get(i);
						}
                    }

				    // Xyk accounts are stored under a key built from the current type index, so
				    // each card type keeps its own list.
				    String accountsTypeSavedName = StringDecoder.toString("") + String.valueOf(xykTypeIndex) + StringDecoder.toString("");
					saveValue(StringDecoder.toString(""), accountsTypeSavedName, accountsStr);

                    optionAdapter.notifyDataSetChanged();
            	} else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[3])){
					if (ywtNoSaved
							&& ywtNoList.indexOf(savedYwtNo) >= 0) {
						ywtNoSaved = false;
						savedYwtNo = null;
						savedYwtDisplay = null;
						ywtNoEdit.setText(EMPTY);
					}

                    ywtNoList.remove(delPosIndex);
                    ywtNoDisplayList.remove(delPosIndex);

                    String accountsStr = "";
                    for (int i = 0; i < ywtNoList.size(); i++) {
                        if (i == 0) {
                     	   accountsStr += ywtNoList.get(i);
                        }else{
							accountsStr += EMPTY
									+ ywtNoList.get(i);
						}
                    }

					saveValue(
							StringDecoder.toString(""),
							StringDecoder.toString(""), accountsStr);

                    optionAdapter.notifyDataSetChanged();
            	}
                // The list height is refitted after a deletion, so the open popup shrinks with its
                // content.
                if(optionsList != null)
                	ListUtils.fitListViewHeight(optionsList);
            	break;
            }
            case 103: {
				int xykTypePos = msg.getData().getInt(StringDecoder.toString(""));
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + xykTypePos);
                // The index is assigned before updateXykType, whose list reload reads this field.
                xykTypeIndex = xykTypePos;
                dismissPopup();
				updateXykType(xykTypePos);
            	break;
            }
            default:
            	break;
            }
          } 
          catch (Exception e) {
          AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
        }
      }// close - handleMessage
	}//close - Class MessageHandler
	
	
	private final boolean addTab(int layoutResId, CharSequence label, String tag, int viewId){
    	// Relies on a fixed layout: child 0 of the TabHost is a LinearLayout whose child 1 holds
    	// the TabWidget at index 0. A different layout makes these casts throw.
    	LinearLayout tabHostLayout = (LinearLayout)(tabHost.getChildAt(0));
    	LinearLayout tabHostLLayout_sub = (LinearLayout) tabHostLayout.getChildAt(1);
    	TabWidget tw = (TabWidget) tabHostLLayout_sub.getChildAt(0);
		// The indicator is inflated against the TabWidget for its layout params but not attached;
		// the TabSpec attaches it. Its first child must be the label TextView.
		RelativeLayout tv = (RelativeLayout)((LayoutInflater.from(this)).inflate(
				layoutResId, tw, false));

		TextView labelView = (TextView)(tv.getChildAt(0));
		labelView.setText(label);
		
		TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(tv).setContent(viewId);

		tabHost.addTab(spec);
		
		return true;
    }
	
	 public void openWebView(String url, String webTitle){
		 
		// Opens the URL in PBWebViewActivity in MODE_URL, the same way the MSG_SHOW_DIALOG button
		// does.
		Intent intent = new Intent();
		intent.putExtra(StringDecoder.toString("")
				, PBWebViewActivity.MODE_URL);
		intent.putExtra(StringDecoder.toString("")
						, url);
		intent.setClass(LoginActivity.this, PBWebViewActivity.class);
		startActivity(intent);
	}
	 
    private final void setTitleText(String titleText) {
		
		// Null or empty titles leave the current title unchanged.
		if(titleText != null && titleText.length() != 0){
			TextView title = (TextView)findViewById(R.id.gTvMenuTitle);
			if(title != null)
				title.setText(titleText);
		}
	}

    private final void bindBackButton() {
		
		Button btnReset = (Button)findViewById(R.id.gBtnGoBack);
		if(btnReset != null){
			btnReset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes a null event. The back handling reached here for the cert
					// introduction never reads it, because fromExternal is checked first or the
					// certIntro branch returns.
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
			btnReset.setText(StringDecoder.toString(""));
		}
	}
	
    private final void bindReloginButton() {
		
		Button btnRelogin = (Button) findViewById(R.id.gBtnGoRelogin);
		if(btnRelogin != null){
			btnRelogin.setText(StringDecoder.toString(""));
			btnRelogin.setVisibility(View.VISIBLE);
			btnRelogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Relogin acts as a back key, so for an external start it cancels and finishes
					// unless a web view or the cert introduction is showing.
					LoginActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
	}

    private final void setCertIntroText(String introText) {
		
		if(introText != null && introText.length() != 0){
			TextView introTv = (TextView)findViewById(R.id.tvCertIntroduction);
			if(introTv != null)
				introTv.setText(introText);
		}
	}
    
	public static void dismissWebView() {
		if(instance!=null){
			WebView webView = (WebView)instance.findViewById(R.id.wWebview);
			View certIntro = instance.findViewById(R.id.tvCertIntroduction);
			// Acts only while one of these views has replaced the login form. The simulated back
			// key then rebuilds the form.
			if(webView!=null || certIntro!= null)
				instance.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	

    /**
     * Clear password input fields
     */
    public static void clearInputs(){
    	if(instance != null){
    		if(instance.certPasswordEdit != null)
    			instance.certPasswordEdit.setText(EMPTY);
    		if(instance.yktPasswordEdit != null)
    			instance.yktPasswordEdit.setText(EMPTY);
    		if(instance.xykPasswordEdit != null)
    			instance.xykPasswordEdit.setText(EMPTY);
    		if(instance.ywtPasswordEdit != null)
    			instance.ywtPasswordEdit.setText(EMPTY);
    	}
    }

    /**
     * Save / Update the list of last logon accounts for current tab
     */
    private final void saveSelectedAccount(){
    	// The chosen number is recorded in AppState.loginInfo first. The stored list is then
    	// updated: a remembered number goes to the front, and a number that is not remembered is
    	// dropped.
    	String yktNo = EMPTY;
    	if(currentTab != null){
    		if(currentTab.equalsIgnoreCase(AppConfig.tabTags[1])){
                yktNo = yktNoEdit.getText().toString();
                if (yktNoSaved) {
                    yktNo = savedYktNo;
                }
				AppState.getInstance().loginInfo.put(StringDecoder.toString(""), yktNo);

				yktNoList.contains(yktNo);
            	int accountPos = yktNoList.indexOf(yktNo);
                AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+accountPos);
                if(yktRememberBox.isChecked()){
                    // For a new number, the stored value becomes the number followed by every
                    // existing entry. For example, list A, B with new C gives C, A, B.
                    if(accountPos == -1){
						for (int i = 0; i < yktNoList.size(); i++) {
							yktNo = yktNo + EMPTY
									+ yktNoList.get(i);
						}
                    }else{
                    	// A number already first leaves the stored list unchanged. Otherwise it is
                    	// moved to the front: from A, B, C, logging in with B yields B, A, C.
                    	if(accountPos == 0)
                    		return;
                    	yktNoList.remove(accountPos);
						String accountsStr = "";
						for (int i = 0; i < yktNoList.size(); i++) {
							accountsStr = accountsStr + EMPTY
									+ yktNoList.get(i);
						}
						yktNo = yktNo + accountsStr;
                    }
                    
                    saveValue(StringDecoder.toString(""), StringDecoder.toString(""), yktNo);
                }
                // With the box unchecked, a number found in the list is removed and the remaining
                // entries are stored. An unknown number changes nothing.
                if(! yktRememberBox.isChecked()){
                	if(accountPos != -1){
                		yktNoList.remove(accountPos);
						String accountsStr = "";
						for (int i = 0; i < yktNoList.size(); i++) {
							if (i == 0) {
								accountsStr = accountsStr
										+ yktNoList.get(i);
							} else {
								accountsStr = accountsStr + EMPTY
										+ yktNoList.get(i);
							}
						}
						saveValue(
								StringDecoder.toString(""),
								StringDecoder.toString(""), accountsStr);
                	}
                }
    		}else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[2])){
                yktNo = xykNoEdit.getText().toString();
                if (xykNoSaved) {
                    yktNo = savedXykNo;
                }
				AppState.getInstance().loginInfo.put(StringDecoder.toString(""), yktNo);

				// Which of two tags is passed decides, through saveValue, whether the type index
				// or EMPTY is stored. The index is written before the early return below, so it is
				// saved even when the list is unchanged.
				String xykTypeSaveName = xykRememberBox.isChecked() ? StringDecoder.toString("")
						: StringDecoder.toString("");
				String accountsTypeSavedName = StringDecoder.toString("") + String.valueOf(xykTypeIndex) + StringDecoder.toString("");
				// The index stored here is what initXykForm reads back on the next start.
				saveValue(xykTypeSaveName, StringDecoder.toString(""), String.valueOf(xykTypeIndex));
				
                int accountPos = xykNoList.indexOf(yktNo);
                AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+accountPos);
                if(xykRememberBox.isChecked()){
                	if(accountPos == -1){
						for (int i = 0; i < xykNoList.size(); i++) {
							yktNo = yktNo + EMPTY
									+ xykNoList.get(i);
						}
                	}else{
                    	if(accountPos == 0)
                    		return;
                    	xykNoList.remove(accountPos);
						String accountsStr = "";
						for (int i = 0; i < xykNoList.size(); i++) {
							accountsStr = accountsStr + EMPTY
									+ xykNoList.get(i);
						}
						yktNo = yktNo + accountsStr;
                	}
                	
					// Writes under the key of the current type, so remembering a number never
					// touches another type's list.
					saveValue(StringDecoder.toString(""), accountsTypeSavedName, yktNo);
                }
                if(! xykRememberBox.isChecked()){
                	if(accountPos != -1){
						xykNoList.remove(accountPos);
						String accountsStr = "";
						for (int i = 0; i < xykNoList.size(); i++) {
							if (i == 0) {
								accountsStr = accountsStr
										+ xykNoList.get(i);
							} else {
								accountsStr = accountsStr + EMPTY
										+ xykNoList.get(i);
							}
						}

						saveValue(StringDecoder.toString(""), accountsTypeSavedName, accountsStr);
                	}
                }
            }else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[3])){
                yktNo = ywtNoEdit.getText().toString();
                if (ywtNoSaved) {
                    yktNo = savedYwtNo;
                }
				AppState.getInstance().loginInfo.put(StringDecoder.toString(""), yktNo);
                int accountPos = ywtNoList.indexOf(yktNo);
                AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+accountPos);
                // Same ordering rules as the other two forms, applied to the ywt list and its key.
                if(ywtRememberBox.isChecked()){
                	if(accountPos == -1){
						for (int i = 0; i < ywtNoList.size(); i++) {
							yktNo = yktNo + EMPTY + ywtNoList.get(i);
						}
                	}else{
                    	if(accountPos == 0)
                    		return;
                    	ywtNoList.remove(accountPos);
						String accountsStr = EMPTY;
						for (int i = 0; i < ywtNoList.size(); i++) {
							accountsStr = accountsStr + EMPTY
									+ ywtNoList.get(i);
						}
						yktNo = yktNo + accountsStr;
                	}

					saveValue(
							StringDecoder.toString(""),
							StringDecoder.toString(""), yktNo);
                }
                else if(! ywtRememberBox.isChecked()){
                	if(accountPos != -1){
                		ywtNoList.remove(accountPos);
						String accountsStr = EMPTY;
						for (int i = 0; i < ywtNoList.size(); i++) {
							if (i == 0)
								accountsStr = accountsStr
										+ ywtNoList.get(i);
							else
								accountsStr = accountsStr + EMPTY
										+ ywtNoList.get(i);
						}

						saveValue(
								StringDecoder.toString(""),
								StringDecoder.toString(""), accountsStr);
                	}
                }
            }
    	}
    }

    /**
     * Reload the account list of the current tab for the popup
     */
    private final void refreshCurrentList(){
    	// Reloading at popup time brings in the stored list and remeasures popupWidth now that the
    	// layout has a real width.
    	if(currentTab != null){
    		if(currentTab.equalsIgnoreCase(AppConfig.tabTags[1])){
    			loadYktList();
    		}else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[2])){
    			loadXykList();
    		}else if(currentTab.equalsIgnoreCase(AppConfig.tabTags[3])){
        		loadYwtList();
        	}
    	}
    }

	private final void loadYktList(){
        selectParent = (RelativeLayout) findViewById(R.id.select_parent_ykt);
        // For example, an anchor 600 px wide with 20 px padding on each side gives a popup width
        // of 560.
        popupWidth = selectParent.getWidth() - selectParent.getPaddingLeft() - selectParent.getPaddingRight();
        
        String accountsStr = this.loadValue(StringDecoder.toString(""));
        if(!AppUtils.isEmpty(accountsStr)){
			// The stored string is split into raw numbers. The display list is rebuilt in the same
			// order through AppUtils.toDisplayNo, so index i matches in both.
			List<String> savedYktAccounts = Arrays
					.asList(accountsStr.split(StringDecoder.toString("")));
			// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList. Code 102
			// and saveSelectedAccount can then remove from it.
			yktNoList = new ArrayList<String>(savedYktAccounts);
			
			if (yktNoDisplayList != null)
				yktNoDisplayList.clear();
            else
            	yktNoDisplayList = new ArrayList<String>();
			for (int i = 0; i < yktNoList.size(); i++) {
				yktNoDisplayList.add(AppUtils.toDisplayNo(yktNoList.get(i)));
			}
			optionAdapter = new AccountListAdapter(this,
					messageHandler, yktNoDisplayList);
        } else {
			// With nothing stored, both lists are emptied and the adapter is still rebuilt, so the
			// popup shows its empty state.
			if (yktNoList != null)
				yktNoList.clear();
            if (yktNoDisplayList != null)
            	yktNoDisplayList.clear();
            
			optionAdapter = new AccountListAdapter(this,
					messageHandler, yktNoDisplayList);
        }
	}

	private final void loadXykList(){
        selectParent = (RelativeLayout) findViewById(R.id.select_parent_xyk);
        popupWidth = selectParent.getWidth() - selectParent.getPaddingLeft() - selectParent.getPaddingRight();
        
        // The key includes xykTypeIndex, so changing the type switches to that type's own stored
        // list.
        String accountsStr = this.loadValue(StringDecoder.toString("") + String.valueOf(xykTypeIndex)
        		+ StringDecoder.toString(""));
        if(!AppUtils.isEmpty(accountsStr)){
			List<String> savedXykAccounts = Arrays
					.asList(accountsStr.split(StringDecoder.toString("")));
			xykNoList = new ArrayList<String>(savedXykAccounts);
			
			if (xykNoDisplayList != null)
				xykNoDisplayList.clear();
            else
            	xykNoDisplayList = new ArrayList<String>();
			for (int i = 0; i < xykNoList.size(); i++) {
				xykNoDisplayList.add(AppUtils.toDisplayNo(xykNoList.get(i)));
			}
			optionAdapter = new AccountListAdapter(this,
					messageHandler, xykNoDisplayList);
        } else {
			if (xykNoList != null)
				xykNoList.clear();
            if (xykNoDisplayList != null)
            	xykNoDisplayList.clear();
            
			optionAdapter = new AccountListAdapter(this,
					messageHandler, xykNoDisplayList);
        }
	}
	
	private final void loadYwtList(){
        selectParent = (RelativeLayout) findViewById(R.id.select_parent_ywt);
        popupWidth = selectParent.getWidth() - selectParent.getPaddingLeft() - selectParent.getPaddingRight();
        
        // Same steps as loadYktList, under the ywt key.
        String accountsStr = this.loadValue(StringDecoder.toString(""));
        if(!AppUtils.isEmpty(accountsStr)){
			List<String> savedYwtAccounts = Arrays
					.asList(accountsStr.split(StringDecoder.toString("")));
			ywtNoList = new ArrayList<String>(savedYwtAccounts);
			
			if (ywtNoDisplayList != null)
				ywtNoDisplayList.clear();
            else
            	ywtNoDisplayList = new ArrayList<String>();
			for (int i = 0; i < ywtNoList.size(); i++) {
				ywtNoDisplayList.add(AppUtils.toDisplayNo(ywtNoList.get(i)));
			}
			optionAdapter = new AccountListAdapter(this,
					messageHandler, ywtNoDisplayList);
        } else {
			if (ywtNoList != null)
				ywtNoList.clear();
            if (ywtNoDisplayList != null)
            	ywtNoDisplayList.clear();
            
			optionAdapter = new AccountListAdapter(this,
					messageHandler, ywtNoDisplayList);
        }
	}

	private final void showXykTypePopup(){
		xykTypeParent = (RelativeLayout) findViewById(R.id.select_xyk_no_type_parent);
		xykPopupWidth = xykTypeParent.getWidth() - xykTypeParent.getPaddingLeft() - xykTypeParent.getPaddingRight();
        // The adapter is created once, with the index current at the first opening. Later openings
        // reuse it unchanged.
        if(xykTypeAdapter == null){
    		List<String> xykTypeList = Arrays.asList(AppConfig.xykTypeNames);
			xykTypeAdapter = new XykTypeAdapter(this,
					messageHandler, new ArrayList<String>(xykTypeList), xykTypeIndex);
		}
        
        View optionsView = getLayoutInflater().inflate(R.layout.options, null);
        optionsList = (ListView) optionsView.findViewById(R.id.list);
        optionsList.setAdapter(xykTypeAdapter);
        // The list is fitted to its content before the popup is sized. The popup itself uses
        // WRAP_CONTENT height.
        ListUtils.fitListViewHeight(optionsList);
        View optionsEndView = optionsView.findViewById(R.id.item_end);
        if(optionsEndView!=null)
        	optionsEndView.setVisibility(View.GONE);
        optionsEndView = optionsView.findViewById(R.id.item_end_separator);
        if(optionsEndView!=null)
        	optionsEndView.setVisibility(View.GONE);

    	// A focusable popup with outside touch enabled and a background drawable closes when the
    	// user taps outside it.
    	optionsPopup = new PopupWindow(optionsView, 
				xykPopupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        optionsPopup.setOutsideTouchable(true);
    	optionsPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private final void showAccountPopup() {
		// The list is refreshed before inflation, so the adapter and popupWidth used below belong
		// to the current tab.
		refreshCurrentList();
        View optionsView = getLayoutInflater().inflate(R.layout.options, null);
        optionsList = (ListView) optionsView.findViewById(R.id.list);
        optionsList.setAdapter(optionAdapter);
        ListUtils.fitListViewHeight(optionsList);
		// A null or empty adapter reveals emptyLayout inside the popup instead of an empty list.
		if(optionAdapter == null || optionAdapter.getCount() <= 0){
			View screenBlankView = optionsView.findViewById(R.id.emptyLayout);
			if(screenBlankView != null)
				screenBlankView.setVisibility(View.VISIBLE);
		}
        
		// The end item and its separator are shown for every tab except tabTags[3].
		if(!currentTab.equals(AppConfig.tabTags[3])){
        	View optionsEndView = optionsView.findViewById(R.id.item_end);
        	if(optionsEndView!=null)
            	optionsEndView.setVisibility(View.VISIBLE);
          optionsEndView = optionsView.findViewById(R.id.item_end_separator);
          if(optionsEndView!=null)
           	optionsEndView.setVisibility(View.VISIBLE);
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+popupWidth);
		optionsPopup = new PopupWindow(optionsView, 
				popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		optionsPopup.setOutsideTouchable(true);
		optionsPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	
    public void showPopupAt(View anchor){
        AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+anchor);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // ax is 20 dp converted to pixels and rounded: density 2.0 gives 40.5 and then 40.
        int ax = (int) (dm.density * 20.0F + 0.5);
        // Shift binds weaker than minus, so each offset halves a difference. An anchor 600 wide
        // and a popup 560 wide give (600 - 560) >> 1 = 20.
        int offsetX = anchor.getWidth() - optionsPopup.getWidth() >> 1;
        int offsetY = anchor.getHeight() - ax >> 1;
        // With an anchor height of 100 and ax of 40, offsetY is 30 and the popup is shifted up by
        // 25 px, so it overlaps the anchor.
        optionsPopup.showAsDropDown(anchor, offsetX, -(offsetY-5));
    }

    
    public void dismissPopup(){
    	// Assumes a popup was built. Calls from MessageHandler are covered by its catch.
    	optionsPopup.dismiss();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void register_ywt(View v) {
		// Closes any open popup before opening the registration page.
		if(optionsPopup != null)
    		optionsPopup.dismiss();

		openRegisterPage();
	}
    
	public static void secureView(View v){
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
        // Each view is handed to PBLuBaseFunc.protectView; a null from a missing id is passed on
        // as is.
        PBLuBaseFunc.protectView(v);
	}
    
    private final void secureLoginViews(){
    	// Covers the layout, scroll view, title bar, the three forms with their remember boxes and
    	// login buttons, and one register button.
    	secureView(this.findViewById(R.id.loginlayout));
    	secureView(this.findViewById(R.id.loginScrollView));
    	secureView(this.findViewById(R.id.view_titlebar_logo));
    	
    	secureView(this.findViewById(R.id.yktview));
    	secureView(this.findViewById(R.id.CheckBoxYktRememberNo));
    	secureView(this.findViewById(R.id.loginBtn_Ykt));

    	secureView(this.findViewById(R.id.xykview));
    	secureView(this.findViewById(R.id.CheckBoxXykRememberNo));
    	secureView(this.findViewById(R.id.loginBtn_Xyk));

    	secureView(this.findViewById(R.id.ywtview));
    	secureView(this.findViewById(R.id.CheckBoxYwtRememberNo));
    	secureView(this.findViewById(R.id.loginBtn_Ywt));

    	secureView(this.findViewById(R.id.BtnYwtRegister));
    }
    
    private final void openRegisterPage(){
		try {
			// A failure to open the page is shown as a toast with the exception message.
			PBUrlUtils.openUrlByName(this, StringDecoder.toString(""));
		} catch (Exception e) {
			AppUtils.showToast(this, e.getMessage());
		}    	
    }
    
    private final void openResetPage(String encodeURL){
		try {
			// The argument is passed to PBUrlUtils.openUrlByName as a page name. Failures become a
			// toast.
			PBUrlUtils.openUrlByName(this, encodeURL);
		} catch (Exception e) {
			AppUtils.showToast(this, e.getMessage());
		}
    }
}
