/*
 * Builds and runs the app's main screen: a TabHost whose tabs each run an embedded activity from
 * an Intent, with sliding side menus and a user header around them. onCreate calls
 * readIntentExtras first, because that step sets tabType, launchMode, customerId and the token
 * that the tab Intents are built from. Tabs are then added in a fixed order, and the static
 * tabAddIndex keeps tabIds in step with the TabHost's own indices. Static fields such as instance,
 * slidingLayout, tabActivities and the photo URIs are shared with other screens; this class only
 * reads tabActivities. The avatar flow runs camera or gallery, then crop, then a background upload
 * whose outcome comes back through ResultHandler, and bottom-menu choices return through
 * onActivityResult under request code 955550108.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.R;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.lu.PBUrlUtils;
import cmb.pb.ui.cmbwidget.CmbSlidingLayout;
import cmb.ActivityTransitions;
import cmb.AppManager;
import cmb.PBImageUtils;
import cmb.HomePageItem;
import cmb.AppConfig;
import cmb.DialogHelper;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.ModuleRegistry;
import cmb.AppUtils;
import cmb.Base64Helper;
import cmb.HashUtil;
import cmb.XmlUtils;
import cmb.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class PBContainerActivity extends TabActivity {

	/**
	 * Serves both as a tab index (TAB_LIFE picks the tag from AppConfig.tabIds) and as a tabType
	 * value (TAB_BANK is compared with tabType in onCreate and set by readIntentExtras).
	 */
	public static final  int TAB_LIFE = 1;
	public static final int TAB_BANK = 2;
	
	private TabHost tabHost;
	/**
	 * Mirrors the TabHost's selected index. The indicator click listener compares against it to
	 * decide between sending the current tab home and switching tabs, so it must be updated
	 * wherever the tab changes.
	 */
	private int currentTab = 0;
	/**
	 * Sizes the four parallel static arrays below. They are created once when the class loads, so
	 * changing TAB_COUNT afterwards does not resize them. The logged-in path adds four tabs,
	 * filling tabIds slots 0 to 3.
	 */
	public static int TAB_COUNT = 4;
	public static boolean[] tabEnabled = new boolean[PBContainerActivity.TAB_COUNT];
	public static String[] tabTags = new String[PBContainerActivity.TAB_COUNT];
	public static Activity[] tabActivities = new Activity[PBContainerActivity.TAB_COUNT];
	public static String[] tabIds = new String[PBContainerActivity.TAB_COUNT];
	
	/**
	 * Static, so it outlives a destroyed activity. onCreate resets it to 0 before adding tabs;
	 * otherwise a recreated container would write past the end of tabIds.
	 */
	private static int tabAddIndex = 0;
	/**
	 * Set in onCreate so static helpers and other screens can reach the live container.
	 */
	public static PBContainerActivity instance = null;

	
	private String userId = null;
	private String customerId = null;

	/**
	 * Starts as "" and readIntentExtras only ever assigns a non-null value, so it can be passed to
	 * putExtra without a null check.
	 */
	private String extraInfo = "";
	private String extraToken = null;
	
	
	/** 准备启动的tab类型*/
	private int tabType = -1;
	/**
	 * Stays null when the launch Intent carries no such extra. Several tab builders test it for
	 * null before forwarding the launch-specific extras.
	 */
	private String launchMode = null;
	
	/**
	 * Static so that toggleRightMenu, toggleLeftMenu and handleBackKey, which are static, can
	 * reach it. It is null before onCreate, and the toggles check for that.
	 */
	public static CmbSlidingLayout slidingLayout = null;
	
	
	private static String logTag =StringDecoder.toString("");
	
	/**
	 * Three entries handed to BottomMenuActivity by showLoggedOutMenu. The chosen index comes back
	 * under the shared request code 955550108.
	 */
	private String[] unloginTabs =new String[] {
				StringDecoder.toString(""),
				StringDecoder.toString(""),
				StringDecoder.toString("")
			};

	
	/**
	 * Created in the field initializer, which runs on the main thread when the activity is
	 * constructed, so the Handler is bound to the main looper. That lets the upload thread post
	 * results that touch views.
	 */
	private ResultHandler resultHandler = new ResultHandler();
	
	/**
	 * Four entries handed to BottomMenuActivity by showLoggedInMenu. They match the four indexes 0
	 * to 3 that one branch of onActivityResult turns into settings, search, about and exit.
	 */
	private String[] loggedInTabs = new String[] {
			StringDecoder.toString(""),
			StringDecoder.toString(""),
			StringDecoder.toString(""),
			StringDecoder.toString("")
	};

	
	/**
	 * Stamped in onResume and checked by isClickAllowed, which rejects the menu for 500 ms after a
	 * resume.
	 */
	private long lastResumeTime = 0L;
	
	/**
	 * The order of the steps below matters: extras are read, the header is prepared, the instance
	 * is published, and only then are tabs added and a tab selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		
		// TabActivity needs this layout to contain the TabHost that getTabHost returns further
		// down.
		setContentView(R.layout.pbcontainer);
		
		// Must run before any addTab call, because every tab writes tabIds[tabAddIndex] and then
		// increments it.
		tabAddIndex=0;
		// Runs before the tab Intents are built, since those Intents copy tabType, launchMode,
		// customerId, extraToken and extraInfo.
		readIntentExtras();
		
		slidingLayout = (CmbSlidingLayout)this.findViewById(R.id.cmb_sliding_layout);
		
		
		// Called after readIntentExtras, so the module-path check inside readIntentExtras runs
		// before this init in the same onCreate.
		ModuleRegistry.init(this);

		// The header views are optional in the layout; each is null-checked before its visibility
		// is set, and the logged-in header is the one shown.
		View view_unlogin = this.findViewById(R.id.head_layout_unlogin);
		if(view_unlogin !=null)
			view_unlogin.setVisibility(View.GONE);
		
		View view_login = this.findViewById(R.id.head_layout_login);
		if(view_login !=null)
			view_login.setVisibility(View.VISIBLE);
		
		// Draws the stored avatar only for login type AppConfig.tabTags[3], and only when the
		// stored owner matches the current avatarHash.
		loadHeadImage();
		
		

		// Published before the tabs are added, so the embedded tab activities that TabHost starts
		// can already find the container.
		AppState.getInstance().containerActivity = this;
		instance = this;

		
		
		tabHost = getTabHost();
		
		
		TextView rightmenu_bottom_tv_version = (TextView) this.findViewById(R.id.rightmenu_bottom_tv_version);
		if(rightmenu_bottom_tv_version !=null)
			rightmenu_bottom_tv_version.setText("" + AppConfig.appVersion);
		
		
		

		showUserInfo();
		

		// Collects error text from the tab builders. When it is not empty, an alert replaces the
		// normal tab selection.
		StringBuffer errCode = new StringBuffer();
		
	
		// A non-null login type builds four tabs in index order: mine (0), fortune (1), bank (2)
		// and life (3). A null login type builds one tab and shows an alert.
		if (AppState.getInstance().getLoginType() != null) {
				
			// Comes first, so it takes index 0. Because the login type is non-null here,
			// addMineTab runs its logged-in branch, which appends nothing to errCode.
			addMineTab( errCode);

			
			
			// Fortune tab, index 1. Its class depends on a feature flag: PBWebViewActivity in
			// element mode with extraInfo as its URL, or UIStandardTemplateActivity otherwise.
			Intent tabSpecFortune = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecFortune.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			// Written before addTab and before the increment below, so it fills tabIds[1].
			tabIds[tabAddIndex] = StringDecoder.toString("");
			
			tabSpecFortune.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			tabSpecFortune.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			tabSpecFortune.putExtra(BaseActivity.KEY_FLAG_EXTRA,true);
			if(PBLuBaseFunc.isFlagEnabled(StringDecoder.toString("")) == true)
			{
				
				tabSpecFortune.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_ELEMENT);
				String webEntry = StringDecoder.toString("");
				tabSpecFortune.putExtra(StringDecoder.toString(""), webEntry);
				tabSpecFortune.putExtra(PBWebViewActivity.EXTRA_KEY_URL, extraInfo);
				// Hands the web page its own slot number, which is 1 at this point.
				tabSpecFortune.putExtra(StringDecoder.toString(""), tabAddIndex);
				tabSpecFortune.setClass(this, PBWebViewActivity.class);				
			}
			else
			{
				tabSpecFortune.setClass(this,UIStandardTemplateActivity.class);	
			}
				

			addTab(R.layout.tab_indicator, StringDecoder.toString(""), AppConfig.tabIds[5],
					tabSpecFortune, R.drawable.fortune_selection);

			// Moves to slot 2 for the bank tab.
			tabAddIndex++;

			
			

			
			// Bank tab, index 2. Its extras depend on whether the login type equals
			// AppConfig.tabTags[0], ignoring case; the null check above makes equalsIgnoreCase
			// safe.
			Intent tabSpecBank = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			
			tabSpecBank.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			tabSpecBank.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			if(!AppState.getInstance().getLoginType().equalsIgnoreCase(AppConfig.tabTags[0])){
				tabSpecBank.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
				tabSpecBank.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));			
			}else {
				tabSpecBank.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
				tabSpecBank.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			}
				

			// Customer, token, mode and extra info are forwarded only when the launch targeted
			// this tab. For example, a customerId whose prefix readIntentExtras maps to TAB_BANK
			// gives tabType 2, this branch runs, and the selection further down picks index 2.
			if(tabType == TAB_BANK && "".equalsIgnoreCase(launchMode) )
			{
				tabSpecBank.putExtra(StringDecoder.toString(""), customerId);
				tabSpecBank.putExtra(StringDecoder.toString(""), extraToken);
				tabSpecBank.putExtra(StringDecoder.toString(""), launchMode);
				tabSpecBank.putExtra(StringDecoder.toString(""), extraInfo);
				
			}
			else
			{
				tabSpecBank.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			}
	
			// Here the increment comes before addTab, which is still fine because the slot (2) was
			// already written.
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
		

			// The TabHost tag is taken from AppConfig.tabIds[TAB_LIFE], that is, entry 1.
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[TAB_LIFE ], tabSpecBank,
					R.drawable.lifetool_selection);
			
			
			// Life tab, index 3. The launch extras go here when tabType is 3, the value
			// readIntentExtras sets for its second prefix match.
			Intent tabSpecLife = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			
			tabSpecLife.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			if(!AppState.getInstance().getLoginType().equalsIgnoreCase(AppConfig.tabTags[0])){
				tabSpecLife.putExtra(StringDecoder.toString(""), "");
				tabSpecLife.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));			
			}else {
				tabSpecLife.putExtra(StringDecoder.toString(""), "");
				tabSpecLife.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
			}
			

			if(tabType == 3 && "".equalsIgnoreCase(launchMode) )
			{
				tabSpecLife.putExtra(StringDecoder.toString(""), customerId);
				tabSpecLife.putExtra(StringDecoder.toString(""), extraToken);
				tabSpecLife.putExtra(StringDecoder.toString(""), launchMode);
				tabSpecLife.putExtra(StringDecoder.toString(""), extraInfo);
			}
			else
			{
				tabSpecLife.putExtra(StringDecoder.toString(""), "");
			}
			
			tabSpecLife.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			

	
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString("") ,
					AppConfig.tabIds[3], tabSpecLife,
					R.drawable.tool_selection);
			

			// Left empty; switching is handled by the per-indicator click and focus listeners set
			// up below.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String paramString) {
				}
			});

		
			
			// Walks every indicator view. k is copied into the final i because the anonymous
			// listeners need an unchanging index.
			for (int k = 0; k < tabHost.getTabWidget().getChildCount(); k++) {
				final int i = k;

				tabHost.getTabWidget().getChildAt(k)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// a click on the current tab returns it to its home page
								if (i == currentTab) {
									// An embedded template tab is sent home through the static
									// GoHome, and a web tab reloads its page. Any other or missing
									// activity is left untouched.
									if (tabActivities[i] != null
											&& tabActivities[i] instanceof UIStandardTemplateActivity)
									{
										UIStandardTemplateActivity activity = 
												(UIStandardTemplateActivity) tabActivities[i];
										UIStandardTemplateActivity.GoHome();
									}else if(tabActivities[i] != null &&tabActivities[i] instanceof PBWebViewActivity)
									{
										((PBWebViewActivity) tabActivities[i]).reloadPage();
									}

								} else {
									// A click on a different tab switches to it, and selectTab
									// also updates currentTab.
									selectTab(i);
								}
							}

						});

				// Covers focus moving across indicators with keys rather than touch. currentTab is
				// updated here so the click listener sees the new tab.
				tabHost.getTabWidget().getChildAt(k)
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View arg0, boolean gainFocus) {
								AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") +  i);
								if (i != currentTab)
								{
									currentTab = i;
									selectTab(i);
								}
							}
						});
			}

			// In this branch errCode is normally empty, so a tab is selected. When it is not
			// empty, the alert is shown and no explicit selection is made.
			if (errCode.length() > 0) {

				AppUtils.showAlertDialog(this, StringDecoder.toString("") ,
						errCode.toString(), StringDecoder.toString(""));

			} else if(tabType != -1 && tabType >= 0 && tabType < tabHost.getTabWidget().getChildCount()){
				selectTab(tabType);
			} else {

				// The default is tab 0. launchMode may then open an account page, a main page or a
				// help page, and openFirstFunction may then open a configured function inside tab
				// 0.
				selectTab(0);
				if (StringDecoder.toString("").equalsIgnoreCase(launchMode)) {
					this.myAccountOnClick(null);
				}

				if (StringDecoder.toString("").equalsIgnoreCase(launchMode)) {
					this.anQuanJiaoYuOnClick(null);
				}

				if (StringDecoder.toString("").equalsIgnoreCase(launchMode)) {
					
					
					this.iWantShareOnClick(null);
				}

				openFirstFunction();

				
			}

		} else {
			// Logged-out path. append returns the same StringBuffer, so tabIndex and errCode are
			// one object holding the alert text.
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			// 未登录状态
			StringBuffer tabIndex= errCode.append(StringDecoder.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			
			
			tabSpecMine.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
			tabSpecMine.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			tabSpecMine.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));

			// The only tab in this state, so it takes slot 0.
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[4] , tabSpecMine,
					R.drawable.mine_selection);			
			
			
			
			// Shown every time on this path, on top of the single tab.
			AppUtils.showAlertDialog(this, StringDecoder.toString(""),
					tabIndex.toString(), StringDecoder.toString(""));

		}

	}
	
	/**
	 * Builds the mine tab for either login state. When logged out, it also appends an error to
	 * errCode for the caller to show.
	 */
	public void addMineTab(StringBuffer errCode)
	{
		

		if (AppState.getInstance().getLoginType() == null) {

			AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString(""));

			// 未登录状态
			errCode.append(StringDecoder.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecMine.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			tabSpecMine.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			
			tabSpecMine.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
			
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[4] , tabSpecMine,
					R.drawable.mine_selection);
		}
		else
		{
			Intent tabSpecMine = new Intent();
			tabSpecMine.putExtra(StringDecoder.toString(""), "");
			tabSpecMine.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
		
			tabSpecMine.putExtra(BaseActivity.KEY_FLAG_EXTRA,true);
			
			// A launch that targets tab 0 and carries a mode forwards user, customer, token and
			// mode as they arrived.
			if(launchMode !=null && this.tabType == 0 )
			{
				tabSpecMine.putExtra(StringDecoder.toString(""), this.userId);
				tabSpecMine.putExtra(StringDecoder.toString(""), this.customerId);
				tabSpecMine.putExtra(StringDecoder.toString(""), extraToken);
				tabSpecMine.putExtra(StringDecoder.toString(""), launchMode);
				
			}
			else
			{
				// Normalises the field itself, not just a copy, so later readers of customerId
				// also see "" when AppUtils.isEmpty reports it empty.
				if (AppUtils.isEmpty(this.customerId) == true) {
					this.customerId = "";
				}


				// Shadows the field. The customer id is forwarded only when tabType is 0; for
				// example, tabType 3 sends "" here even when a customer id arrived with the
				// launch.
				String customerId = this.customerId;
				if(tabType != 0)
				{
					customerId = "";
				}
				
				
				tabSpecMine.putExtra(StringDecoder.toString(""), "");

				
				tabSpecMine.putExtra(StringDecoder.toString(""), customerId);
				
				tabSpecMine.putExtra(StringDecoder.toString(""), "");
					

				tabSpecMine.putExtra(StringDecoder.toString(""), "");
	
			}
			// extraInfo is never null (see its field), so this extra is always set.
			tabSpecMine.putExtra(StringDecoder.toString(""), extraInfo);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") +customerId + StringDecoder.toString("") +launchMode);
			tabSpecMine.setClass(this,UIStandardTemplateActivity.class);
			// Takes the next slot, which is 0 when called first from onCreate.
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[4] , tabSpecMine,
					R.drawable.mine_selection);
		}
		
	}
	
	/**
	 * Same shape as addMineTab, keyed on tabType 3 and tagged with AppConfig.tabIds[TAB_BANK].
	 * Unlike addMineTab, it sets neither the flag extra nor extraInfo.
	 */
	public void addBankTab(StringBuffer errCode)
	{
		

		if (AppState.getInstance().getLoginType() == null) {

			AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString(""));

			// 未登录状态
			errCode.append(StringDecoder.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecMine.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			tabSpecMine.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		else
		{
			Intent tabSpecMine = new Intent();
			tabSpecMine.putExtra(StringDecoder.toString(""), "");
			tabSpecMine.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			
			if(launchMode !=null && this.tabType == 3 )
			{
				tabSpecMine.putExtra(StringDecoder.toString(""), this.userId);
				tabSpecMine.putExtra(StringDecoder.toString(""), this.customerId);
				tabSpecMine.putExtra(StringDecoder.toString(""), extraToken);
				tabSpecMine.putExtra(StringDecoder.toString(""), launchMode);
				
			}
			else
			{
				// Normalises the field in place, as in addMineTab.
				if (AppUtils.isEmpty(this.customerId) == true) {
					this.customerId = "";
				}


				String customerId = this.customerId;
				// Outside a launch aimed at tabType 3, the customer id is replaced by "" before it
				// is forwarded.
				if(tabType != 3)
				{
					customerId = "";
				}
				
				tabSpecMine.putExtra(StringDecoder.toString(""), "");

				
				tabSpecMine.putExtra(StringDecoder.toString(""), customerId);
				
				tabSpecMine.putExtra(StringDecoder.toString(""), "");
					

				tabSpecMine.putExtra(StringDecoder.toString(""), "");
	
			}
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+ customerId + StringDecoder.toString("") + launchMode);
			tabSpecMine.setClass(this,UIStandardTemplateActivity.class);
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		
	}
	
	
	/**
	 * Another variant of the same builder with its own module id. When launchMode is set and
	 * tabType is 3, it forwards the customerId field as received.
	 */
	public void addCardTab(StringBuffer errCode)
	{
		

		if (AppState.getInstance().getLoginType() == null) {

			AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString(""));

			// 未登录状态
			errCode.append(StringDecoder.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecMine.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			tabSpecMine.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		else
		{
			String moduleId =StringDecoder.toString("");
			Intent tabSpecMine = new Intent();
			tabSpecMine.putExtra(StringDecoder.toString(""), moduleId);
			tabSpecMine.putExtra(StringDecoder.toString(""),StringDecoder.toString(""));
			
			if(launchMode !=null && this.tabType == 3 )
			{
				tabSpecMine.putExtra(StringDecoder.toString(""), this.userId);
				tabSpecMine.putExtra(StringDecoder.toString(""), customerId);
				tabSpecMine.putExtra(StringDecoder.toString(""), extraToken);
				tabSpecMine.putExtra(StringDecoder.toString(""), launchMode);
				
			}
			else
			{
				String customerId = tabType != 3 ? "" : "";
				
				tabSpecMine.putExtra(StringDecoder.toString(""), "");
				tabSpecMine.putExtra(StringDecoder.toString(""), customerId);
				tabSpecMine.putExtra(StringDecoder.toString(""), "");
				tabSpecMine.putExtra(StringDecoder.toString(""), "");
				
			}
			tabSpecMine.setClass(this,UIStandardTemplateActivity.class);
			tabIds[tabAddIndex] = StringDecoder.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, StringDecoder.toString(""),
					AppConfig.tabIds[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		
	}

	/**
	 * Adds one placeholder item so the system treats the activity as having a menu and calls
	 * onPrepareOptionsMenu when the menu key is pressed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppUtils.logDebug(logTag,StringDecoder.toString(""));
		menu.add(StringDecoder.toString(""));

		return super.onCreateOptionsMenu(menu);
	}
	
	
	

	/**
	 * Returning false tells Android not to show its own menu. When isClickAllowed permits,
	 * BottomMenuActivity is opened in its place.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppUtils.logDebug(logTag,StringDecoder.toString(""));

		if(isClickAllowed())
		{
			showLoggedInMenu();
		}

		return false;
	}	
	
	/**
	 * Each case opens a screen or a dialog. Returning false lets normal menu processing continue.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.funcSearch:
			
			Intent funcSearchActivity = new Intent();
			funcSearchActivity.setClass(this, FuncSearchActivity.class);
			startActivity(funcSearchActivity);
			break;			

		case R.id.about:

				AppUtils.showAbout(this);

			break;

		case R.id.update:

			
			Intent updateIntent = new Intent();
			updateIntent.setClass(this, UpdateActivity.class);
			updateIntent.putExtra(StringDecoder.toString(""), "");
			// A Class object is Serializable, so it can travel as an extra.
			updateIntent.putExtra(StringDecoder.toString(""), PBContainerActivity.class);
			startActivity(updateIntent);
			
			
			break;
		case R.id.exit:
			// The positive button closes the dialog and then tears down the app through exitApp;
			// the negative button only closes it.
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));

			dialog.setMessage(StringDecoder.toString(""));
			dialog.setPositiveButton("",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							String[] params = new String[1];
							params[0] =StringDecoder.toString("");
							exitApp(PBContainerActivity.this,params);
							
						}
					});
			dialog.setNegativeButton("",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

			dialog.show();

			break;

		}

		
		return false;
	}
	
	
	/** A screen hands the user on into the app (the guide's buttons): the entry's slide-in. */
	public static void handleEntry(Activity activity) {
		ActivityTransitions.applyTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Resets state, lets AppState close down, finishes the given activity and ends the process, in
	 * that order. Any exception is swallowed, and the steps after the throwing one are skipped.
	 */
	public static void exitApp(Activity activity,String[] params)
	{
		try {

			AppState.getInstance().resetState();

			AppState.getInstance().exitApp(activity, 0);

			activity.finish();
			
			AppUtils.exitProcess();
		} catch (Exception e) {

		}

	}	

	/**
	 * Inflates the indicator with the TabWidget as parent but without attaching it, so it gets the
	 * parent's layout params and TabHost attaches it itself. The layout must contain an ImageView
	 * R.id.icon and a TextView R.id.title, or the casts and calls below fail. It always returns
	 * true.
	 */
	private final boolean addTab(int id, CharSequence label, String tag,
			Intent intent, int icon) {
		TabWidget tabWidget = getTabWidget();

		RelativeLayout localRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(id, tabWidget, false);

		ImageView localImageView = (ImageView) localRelativeLayout
				.findViewById(R.id.icon);
		localImageView.setImageResource(icon);

		TextView localTextView = (TextView) localRelativeLayout
				.findViewById(R.id.title);
		localTextView.setText(label);

		TabHost.TabSpec localTabSpec = tabHost.newTabSpec(tag)
				.setIndicator(localRelativeLayout).setContent(intent);
		tabHost.addTab(localTabSpec);
		return true;
	}

	
	/***
	 * 
	 * @param tabIndex 要访问的tab
	 * @return 返回 true表示可以继续执行, false表示需要进行登陆
	 */
	public boolean ensureLoggedIn(int tabIndex) {
		// Returns false only for tab 0 with login type AppConfig.tabTags[2] and for tab 1 with
		// AppConfig.tabTags[1]; in those cases a relogin dialog is offered when the matching flag
		// is unset. Other combinations may show an alert but still return true, and so does a
		// tabIndex outside 0..2. getLoginType must be non-null, since equals is called on it.
		boolean  canContinue  =  true;
		
		AppState state = AppState.getInstance();
		if (tabIndex == 0) {
			if (state.getLoginType().equals(AppConfig.tabTags[0])) {
			} else if (state.getLoginType().equals(AppConfig.tabTags[1])) {
				
			} else if (state.getLoginType().equals(AppConfig.tabTags[2])) {
				if(!state.primaryAuthorized)
				{
					String errmsg = StringDecoder.toString("");
					
					showReloginDialog(
							StringDecoder.toString(""),
							errmsg, 
							StringDecoder.toString(""),
							StringDecoder.toString("")
							);
				}
				// Set whether or not the dialog was shown, so this login type can never continue
				// on tab 0.
				canContinue = false;
				
			} else if (state.getLoginType().equals(AppConfig.tabTags[3])) {
					if(!state.primaryAuthorized)
					{
						String errmsg = StringDecoder.toString("");
						
						AppUtils.showAlertDialog(this, StringDecoder.toString(""), errmsg, StringDecoder.toString(""));
					}
				
			} 
		} else if (tabIndex == 1) {
				if (state.getLoginType().equals(AppConfig.tabTags[0])) {
					if(state.secondaryAuthorized)
					{
						
					}
					else
					{
						String errmsg = StringDecoder.toString("");
						AppUtils.showAlertDialog(this, StringDecoder.toString(""), errmsg, StringDecoder.toString(""));
						
					}
				
				} else if (state.getLoginType().equals(AppConfig.tabTags[1])) {
					if(!state.secondaryAuthorized)
					{
						String errmsg = StringDecoder.toString("");
						
						showReloginDialog(
								StringDecoder.toString(""),
								errmsg, 
								StringDecoder.toString(""),
								StringDecoder.toString("")
								);
					}
					// As for tab 0, this login type is always blocked on tab 1, whether or not the
					// relogin dialog appears.
					canContinue = false;
				
				} else if (state.getLoginType().equals(AppConfig.tabTags[2])) {
					
				} else if (state.getLoginType().equals( AppConfig.tabTags[3])) {
						if(!state.secondaryAuthorized)
						{

							String errmsg = StringDecoder.toString("");
							AppUtils.showAlertDialog(this, StringDecoder.toString(""), errmsg, StringDecoder.toString(""));
						}

				}
		}
		else if(tabIndex == 2)
		{
			if (state.getLoginType().equals(AppConfig.tabTags[0])) {
			} else if (state.getLoginType().equals(AppConfig.tabTags[1])) {

				// On tab 2, both of these login types only get an alert; canContinue stays true.
				String errmsg = StringDecoder.toString("");
				AppUtils.showAlertDialog(this, StringDecoder.toString(""), errmsg, StringDecoder.toString(""));
				
			} else if (state.getLoginType().equals(AppConfig.tabTags[2])) {

				String errmsg = StringDecoder.toString("");
				AppUtils.showAlertDialog(this, StringDecoder.toString(""), errmsg, StringDecoder.toString(""));

				
			} else if (state.getLoginType().equals( AppConfig.tabTags[3])) {
			}			
		}

		return canContinue;
	}

	
	@Override
	protected void onStart() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));

		
		super.onStart();
	}

	@Override
	protected void onStop() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		
		super.onStop();
	}

	@Override
	protected void onRestart() {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));

		
		super.onRestart();
	}

	@Override
	protected void onResume() {

		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		
		super.onResume();
		
		// Read by isClickAllowed to ignore a menu press that arrives right after returning to the
		// screen.
		lastResumeTime = System.currentTimeMillis();

		// Applied on every resume, so a changed screenshot setting takes effect as soon as the
		// user comes back from SettingActivity.
		if(SettingActivity.isSnapEnabled())
		{
			AppUtils.enableScreenshot(PBContainerActivity.this);
		}
		else
		{
			AppUtils.disableScreenshot(PBContainerActivity.this);
		}	
		
			// Runs after the screenshot setting, on every resume.
			AppManager.getInstance().checkVersion();

	}

	@Override
	protected void onPause() {

		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		
		super.onPause();

	}
	@Override
	protected void onDestroy() {

		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + keyCode + StringDecoder.toString("") +currentTab);
		
		// Key presses go first to the current template activity. If currentInstance is null or the
		// call throws, the exception is caught and the TabActivity default handles the key.
		boolean handled = false;
		try{
			handled = UIStandardTemplateActivity.currentInstance.onKeyDown(keyCode, event);
		}catch(Exception ex)
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Keeps currentTab in step with the TabHost; the click listener depends on this.
	 */
	public void selectTab(final int tabIndex) {

		tabHost.setCurrentTab(tabIndex);

		currentTab = tabIndex;
	}

	public void showReloginDialog(String title, final String message, String buttonOk,
			String buttonCancel) {

		
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(buttonOk, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Read before resetState, so the entry screen receives the login type that was in
				// effect before the reset.
				String lastLoginType = AppState.getInstance().getLoginType();//保存退出前的登录类型

				AppState.getInstance().resetState();
				
				// 重新登录
				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), lastLoginType);
				intent.setClass(PBContainerActivity.this, PBEntryActivity.class);
				startActivity(intent);
				// Finishes the container, so the new entry screen replaces it rather than stacking
				// on top.
				finish();
			}
		});
		dialog.setNegativeButton(buttonCancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * 读取Activity传递的参数，整理成便于使用的形态
	 */
	private final void readIntentExtras() {
		// Each extra is read in its own try, so a missing bundle or a failing String cast leaves
		// that field at its default without stopping the other reads. customerId and extraInfo
		// share one try, so a bad customerId also leaves extraInfo at "".
		Intent intent = getIntent();

		try{
			extraToken = (String) intent.getExtras().get(StringDecoder.toString(""));
		}catch(Exception ex)
		{
			
		}
		
		
		try {
			userId = (String) intent.getExtras().get(StringDecoder.toString(""));
		} catch (Exception ex) {

		}
		
		try {
			customerId = (String) intent.getExtras().get(StringDecoder.toString(""));
			
			// A null value is turned into "", which keeps the non-null rule of the extraInfo
			// field.
			String extraInfo = (String) intent.getExtras().get(StringDecoder.toString(""));
			if(extraInfo == null)
			{
				this.extraInfo = "";
			}
			else
			{
				this.extraInfo = extraInfo;
			}
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + customerId + StringDecoder.toString("") + this.extraInfo);
		} catch (Exception ex) {
			
		}
		try {
			launchMode = (String) intent.getExtras().get(StringDecoder.toString(""));
		} catch (Exception ex) {

		}
		
		// Derives tabType from the part of customerId before the indexOf match; the part is taken
		// only when the match starts after position 0. A registered module path gives 0 and is
		// checked first, so it wins over the two string comparisons that give 3 or TAB_BANK. No
		// match leaves tabType at -1.
		try{
			String cardService ="";
			if(customerId !=null)
			{
				int idx = customerId.indexOf("");
				if(idx >0)
					cardService = customerId.substring(0,idx);
				
				if(cardService != null )
				{
					ArrayList<String> arr = ModuleRegistry.getModulePaths();
					if(arr !=null && arr.contains(cardService) == true)
					{
						tabType = 0;
					}
					else if("".equals(cardService))
					{
						tabType = 3;
					}
					else if(StringDecoder.toString("").equals(cardService))
					{
						tabType = TAB_BANK;
					}
				}
				
			}
			
		}catch(Exception ex)
		{
			
		}
		

	}
	
	
	public void settingOnClick(View view) {

		
		
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivity(intent);

		
	}

	public void aboutOnClick(View view) {

		Intent intent = new Intent();
		intent.setClass(this, AboutBankActivity.class);
		startActivity(intent);

	}
	
	public static void logViewClick(View view) {
		AppUtils.logDebug(logTag, StringDecoder.toString(""));
	}

	
	public void imageLoginOnClick(View view) {
		// Only login type AppConfig.tabTags[3] may change the avatar; any other type gets an alert
		// and returns.
		if(!AppConfig.tabTags[3].equalsIgnoreCase(AppState.getInstance().getLoginType()))
		{
			AppUtils.showAlertDialog(PBContainerActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			return;
		}
		
		// The temp and crop files must exist before the camera or crop screen can write to their
		// URIs, so failure stops here with a toast.
		if(!prepareAvatarFiles())
		{
			AppUtils.showToast(this, StringDecoder.toString(""));
			return;
		}
		
		// Opens the bottom menu; its choice returns to onActivityResult under 955550108.
		showLoggedOutMenu();
	}
	

	private final boolean prepareAvatarFiles()
	{
		// Returns true only when the external storage state check passes and both files are
		// created. A failed createNewFile returns false after a toast, and any other exception
		// leaves ret false.
		boolean ret = false;
		try{
			if(Environment.getExternalStorageState().equals(StringDecoder.toString("")) )
			{
				String s = Environment.getExternalStorageDirectory()
						+ StringDecoder.toString("");
				
				File file = new File(s);
				if (!file.exists()) {
					file.mkdirs();
				}

				// Each file is deleted and then recreated empty, so content from an earlier
				// attempt is not reused.
				tempPhotoFile = new File(s, buildTempFileName(StringDecoder.toString(""))+ StringDecoder.toString(""));
				
				try{
					tempPhotoFile.delete();
				}
				catch(Exception ex)
				{
					
				}

				if (!tempPhotoFile.exists()) {
			    	try {
			    		tempPhotoFile.createNewFile();
					} catch (IOException e) {
						Toast.makeText(this, StringDecoder.toString(""), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				
				// Stored in static fields so that onActivityResult and uploadAvatar can find the
				// same files later.
				tempPhotoUri = Uri.fromFile(tempPhotoFile);

				
				
				File cropFile = new File(s, StringDecoder.toString(""));
				try{
					cropFile.delete();
				}
				catch(Exception ex)
				{
					
				}
				if (!cropFile.exists()) {
					try {
						cropFile.createNewFile();
					} catch (IOException e) {
						Toast.makeText(this, StringDecoder.toString(""), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				cropUri = Uri.fromFile(cropFile);

				
				ret = true;
			}
		}
		catch(Exception ex)
		{
			
		}
		return ret;
	}

	
	private static CharSequence buildTempFileName(CharSequence baseName) {
		// Appends the current milliseconds to baseName and cuts the result to 24 characters. A
		// 4-character base plus a 13-digit time gives 17 characters and is kept whole; a
		// 12-character base gives 25 and loses the last digit.
		long dateTaken = System.currentTimeMillis();

		// Try to use date for names.
		String name = baseName + String.valueOf(dateTaken);

		if (name.length() > 24) {
			name = name.substring(0, 24);
		}
		return name;
	}	
	
	/**
	 * Three distinct request codes that let onActivityResult tell the gallery, camera and crop
	 * results apart.
	 */
	private final static int REQUEST_Gallery = 330;
	private final static int REQUEST_Camara = 331;
	private final static int REQUEST_Crop = 332;
	
	/**
	 * Static, so they outlive this activity instance while the process lives. They are set by
	 * prepareAvatarFiles and read by the camera, crop and upload steps.
	 */
	private static File tempPhotoFile = null;
	private static Uri tempPhotoUri = null;
	private static Uri cropUri = null;
	private final void launchCamera()
	{
		// Passes tempPhotoUri as the output target, so prepareAvatarFiles must have run first; the
		// result arrives as REQUEST_Camara.
		Intent intent = new Intent(
				StringDecoder.toString(""));
		intent.putExtra(StringDecoder.toString(""), tempPhotoUri);
		startActivityForResult(intent, REQUEST_Camara);
	}
	private final void pickImageFromGallery()
	{
		try{
			
			 // API 19 and later use one action with an added category. Older versions use another
			 // action wrapped in a chooser. Both results arrive as REQUEST_Gallery.
			 boolean isNewKitKat = Build.VERSION.SDK_INT >= 19;

			 if(isNewKitKat){ 
			     Intent mIntent =new Intent(StringDecoder.toString("")); 
			     mIntent.addCategory(StringDecoder.toString("")); 
			     mIntent.setType(StringDecoder.toString(""));
			     startActivityForResult(mIntent, REQUEST_Gallery); 
			} 
			 else { 
			     Intent mIntent =new Intent(StringDecoder.toString("")); 
			     mIntent.setType(StringDecoder.toString("")); 
			     startActivityForResult(Intent.createChooser(mIntent,StringDecoder.toString("")), REQUEST_Gallery); 
			} 			
		}
		catch(Exception ex) {


			// Reached when starting the picker throws, for example when no app can handle the
			// Intent.
			Toast.makeText(this, StringDecoder.toString(""), Toast.LENGTH_LONG).show();

		}		
	}
	
	public void myAccountOnClick(View view) {
		// Failures are reported as a toast carrying the exception message.
		try {
			PBUrlUtils.openUrlByName(this, StringDecoder.toString(""));
		} catch (Exception ex) {
			AppUtils.showToast(this, ex.getMessage());
		}
	}

	public void safeLogOutOnClick(View view) {
		showLogoutDialog();
	}
	
	
	
	
	/**
	 * 显示登出安全提示框
	 */
	public void showLogoutDialog() {
		// Mirrors the positive path of showReloginDialog: the login type is kept, state is reset,
		// the entry screen is started and the container finishes.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(StringDecoder.toString(""));
		dialog.setMessage(StringDecoder.toString(""));
		dialog.setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				String lastLoginType = AppState.getInstance().getLoginType();//保存退出前的登录类型
				
				 //清理数据
				AppState.getInstance().resetState();
				
				//重新登录
				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), lastLoginType);
				intent.setClass(PBContainerActivity.this, PBEntryActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.setNegativeButton("",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.show();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// A gallery image is cropped to 252 by 252 into cropUri. The camera photo is cropped from
		// tempPhotoUri. A successful crop starts the upload. Any other result code leaves things
		// as they are.
		if (requestCode == REQUEST_Gallery) {
			if(resultCode == Activity.RESULT_OK)
			{
				Uri sourceUri = data.getData();
				startCrop(sourceUri,cropUri,252,252,REQUEST_Crop);
			}
		}
		else if(requestCode == REQUEST_Camara)
		{
			
			
			if(resultCode == Activity.RESULT_OK)
			{
				if(tempPhotoUri != null )
				{
					startCrop(tempPhotoUri,cropUri,252,252,REQUEST_Crop);
				}
				else
				{
					Toast.makeText(this, StringDecoder.toString(""), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if(requestCode == REQUEST_Crop)
		{

			
			if(resultCode == Activity.RESULT_OK)
			{
				uploadAvatar();
			}
		}
		else if(requestCode == 955550108)
		{
			String requestCode1 ="";
			if(data!=null)
				requestCode1 = data.getStringExtra(StringDecoder.toString(""));
			
			if(StringDecoder.toString("").equalsIgnoreCase(requestCode1))
			{

				
				if(resultCode == Activity.RESULT_OK)
				{
					int index = 0;
					// -1 when the extra is missing, which matches none of the branches.
					index = data.getIntExtra(StringDecoder.toString(""), -1);
					if(index ==0)
					{
						///设置
						Intent intent = new Intent();
						intent.setClass(this, SettingActivity.class);
						startActivity(intent);
					}
					else if(index ==1)
					{
						/// 功能检索
						Intent funcSearchActivity = new Intent();
						funcSearchActivity.setClass(this, FuncSearchActivity.class);
						startActivity(funcSearchActivity);
					}
					else if(index ==2)
					{
						AppUtils.showAbout(this);
					}
					else if(index ==3)
					{
						// Exit goes through a confirmation helper here, not the ConfirmDialog used
						// by the options menu.
						AppUtils.confirmExit(this, StringDecoder.toString(""), StringDecoder.toString(""));
					}
					
				}


			}
			
			else if(StringDecoder.toString("").equalsIgnoreCase(requestCode1))
			{
				if(resultCode == Activity.RESULT_OK)
				{
					int index = 0;
					index = data.getIntExtra(StringDecoder.toString(""), -1);
					
					// In this menu, index 0 takes a photo and index 1 picks from the gallery; both
					// continue through the crop flow above.
					if(index == 0 )
					{
						launchCamera();
					}
					else if(index == 1)
					{
						pickImageFromGallery();
					}
					
				}
			}
		}
	}

	private final void startCrop(Uri sourceUri,Uri targetUri,int width,int height,int requestCode)
	{
		AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(sourceUri.getPath()).toString());
		
		// On API 19 and later the source URI is first resolved to a file path by
		// PBImageUtils.getPath and turned into a file URI. Older versions pass the URI as
		// received. Both then request a square crop (two extras set to 1), the given width and
		// height, output to targetUri and the JPEG format name.
		boolean isNewKitKat = Build.VERSION.SDK_INT >= 19;
		if(isNewKitKat)
		{

		     Intent tempIntent =new Intent(StringDecoder.toString("")); 
		     String realPath = PBImageUtils.getPath(this, sourceUri);
		     Uri tempUri = Uri.fromFile(new File(realPath));
		     AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(tempUri.getPath()).toString());
		     tempIntent.setDataAndType(tempUri, StringDecoder.toString(""));
		     
		     tempIntent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
		     
		     tempIntent.putExtra(StringDecoder.toString(""), 1);
		     tempIntent.putExtra(StringDecoder.toString(""), 1);
		     tempIntent.putExtra(StringDecoder.toString(""), width);
		     tempIntent.putExtra(StringDecoder.toString(""), height);

		     tempIntent.putExtra(StringDecoder.toString(""), true);
		     tempIntent.putExtra(StringDecoder.toString(""), targetUri);
		     tempIntent.putExtra(StringDecoder.toString(""), false);
		     tempIntent.putExtra(StringDecoder.toString(""), Bitmap.CompressFormat.JPEG.toString());
		     tempIntent.putExtra(StringDecoder.toString(""), true);
		     
		     startActivityForResult(tempIntent, requestCode); 
		} 
		 else { 
			 Intent tempIntent =new Intent(StringDecoder.toString("")); 
			 tempIntent.setDataAndType(sourceUri, StringDecoder.toString(""));
			 tempIntent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
			 tempIntent.putExtra(StringDecoder.toString(""), 1);
			 tempIntent.putExtra(StringDecoder.toString(""), 1);
			 tempIntent.putExtra(StringDecoder.toString(""), width);
			 tempIntent.putExtra(StringDecoder.toString(""), height);
			 
			 tempIntent.putExtra(StringDecoder.toString(""), true);
			 tempIntent.putExtra(StringDecoder.toString(""), targetUri);
			 tempIntent.putExtra(StringDecoder.toString(""), false);
			 tempIntent.putExtra(StringDecoder.toString(""), Bitmap.CompressFormat.JPEG.toString());
			 tempIntent.putExtra(StringDecoder.toString(""), true);
			
			 startActivityForResult(tempIntent, requestCode); 
		} 		
		
		
	}
	
	private final Bitmap decodeUriBitmap(Uri sourceUri)
	{
		// Returns null when the stream cannot be opened or decoded, because any exception is
		// swallowed.
		Bitmap ret = null;
	    try {

	    	ret = android.graphics.BitmapFactory.decodeStream(getContentResolver()
	                .openInputStream(sourceUri));
        } catch (Exception e) {
	    }
	    return ret;
	}

	private final void loadHeadImage()
	{
		// Shows a stored avatar only for login type AppConfig.tabTags[3], and only when the stored
		// owner name equals the current avatarHash, ignoring case.
		if(AppConfig.tabTags[3].equalsIgnoreCase(AppState.getInstance().getLoginType()))
		{
            String currentUserID = AppState.getInstance().avatarHash;
            
			AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(currentUserID).toString());
			if(currentUserID !=null)
			{

	           	String lastLoginName = "";
				try{
					lastLoginName = PrefStore.getInstance().getString(StringDecoder.toString(""));
	    			
				}catch(Exception ex)
				{

				}

				AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(lastLoginName).toString());
				
				// only show the stored avatar when it belongs to the current user
				if(currentUserID.equalsIgnoreCase(lastLoginName))
				{
					try{
						AppUtils.logDebug(logTag, StringDecoder.toString(""));
						byte[] bitmapBytes = PrefStore.getInstance().getBytes(StringDecoder.toString(""));
						AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(bitmapBytes.length).toString());
						// A failed decode yields null, so the image view keeps its default
						// picture. Any exception, such as missing bytes, is swallowed with the
						// same result.
						Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);  
						AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(bitmap).toString());
						if(bitmap !=null)
						{
							// Rounds the bitmap with a 2.0f factor, the same call ResultHandler
							// uses after an upload.
							bitmap = PBImageUtils.roundBitmap(bitmap, 2.0f);
						}
						ImageView head_Image_login = (ImageView) this.findViewById(R.id.head_Image_login);
						if(head_Image_login !=null && bitmap !=null)
						{
							AppUtils.logDebug(logTag, StringDecoder.toString(""));
							head_Image_login.setImageBitmap(bitmap);
						}
				   
					}catch(Exception ex)
					{
					} 
				}
			}

		}
	}

	
	
public void iWantShareOnClick(View view) {
		
	PBLuBaseFunc.openHelpPage(this);		
	
}

public void WXBankOnClick(View view) {


	PBLuBaseFunc.openServicePage(this);
}

	
public static  void toggleRightMenu()
{
	// Calls initRightMenu before every open; exceptions from the layout are swallowed.
	if(slidingLayout != null)
	{
		try{
			if(slidingLayout.isRightMenuShown())
			{
				slidingLayout.closeRightMenu();
			}else
			{
				slidingLayout.initRightMenu();
				slidingLayout.openRightMenu();
			}
						
		}catch(Exception e)
		{
			
		}
	}
}

public static  void toggleLeftMenu()
{
	// Same pattern as toggleRightMenu, for the left menu.
	if(slidingLayout != null)
	{
		try{
			if(slidingLayout.isLeftMenuShown())
			{
				slidingLayout.closeLeftMenu();
			}else
			{
				slidingLayout.initLeftMenu();
				slidingLayout.openLeftMenu();
			}
						
		}catch(Exception e)
		{
			
		}
	}
}


public static  boolean handleBackKey(int keyCode, KeyEvent event)
{
	boolean processed =   false;
	// Only the back key is considered. It returns true only when an open left menu was closed; a
	// null slidingLayout throws inside the try and gives false.
	if(keyCode == KeyEvent.KEYCODE_BACK ) 
	{
		try{
			
			if(slidingLayout.isLeftMenuShown())
			{
				slidingLayout.closeLeftMenu();
				processed =true;
			}else
			{
				processed =false;
			}
						
		}catch(Exception e)
		{
		}
	}
	return processed;
}


private final void showUserInfo()
{
	// Reads one loginInfo entry and pulls two tag values from it with getTagValue. A view is shown
	// only when its value is not empty and is hidden otherwise.
	TextView textview_username = (TextView) this.findViewById(R.id.rightmenu_textview_username);
	
	String lastLoginTime =  AppState.getInstance().loginInfo.get(StringDecoder.toString(""));
	if(AppUtils.isEmpty(lastLoginTime) == true)
	{
		lastLoginTime = "";
	}
	
	String usrName = AppUtils.getTagValue(lastLoginTime, StringDecoder.toString(""));
	
	String message = AppUtils.getTagValue(lastLoginTime, StringDecoder.toString("")) ;
	
	
	if(textview_username !=null)
	{
		if(AppUtils.isEmpty(usrName)!=true )
		{
			textview_username.setVisibility(View.VISIBLE);
			textview_username.setText(usrName);
		}
		else
		{
			textview_username.setVisibility(View.GONE);
		}
	}
	

	
	TextView rightmenu_textview_lastloginInfo  = 
			(TextView) this.findViewById(R.id.rightmenu_textview_lastloginInfo);
	if(rightmenu_textview_lastloginInfo !=null)
	{
		if(AppUtils.isEmpty(message) !=true )
		{
			rightmenu_textview_lastloginInfo.setVisibility(View.VISIBLE);
			rightmenu_textview_lastloginInfo.setText(message);
		}
		else
		{
			rightmenu_textview_lastloginInfo.setVisibility(View.GONE);
		}
	}
}

public void anQuanJiaoYuOnClick(View view) {


	PBLuBaseFunc.openMainPage(this);
}

private final void uploadAvatar()
{

	// The progress dialog is shown on the main thread before the work moves to a background
	// thread.
	DialogHelper.showProgress(this, "", StringDecoder.toString(""));
	 Thread thread = new Thread() { 

         @Override
         public void run() { 			 
				// Decodes the crop, compresses it with a 20480 limit, hashes the Base64 of that
				// compressed bitmap with SHA-1, and separately compresses the original bitmap to
				// bytes for the upload.
				if(cropUri !=null)
				{
					byte[] bitmapBytes  =null;
					try{
					Bitmap bitmap = decodeUriBitmap(cropUri);
					Bitmap targetBitmap = PBImageUtils.compressBitmap(bitmap,  20480);
					String b64String = targetBitmap.toString();
					AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(b64String).toString());
					b64String = PBImageUtils.toBase64(targetBitmap);
					 AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(b64String).toString());
					 AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(b64String.length()).toString());
					
					 bitmapBytes = PBImageUtils.compressToBytes(bitmap, 20480);

					 
					 AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(new String(bitmapBytes)).toString());
					 AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(new String(bitmapBytes,StringDecoder.toString(""))).toString());

					 AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(bitmapBytes.length).toString());
					 
					 AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(PBImageUtils.toByteArray(bitmap).length).toString());
					 
					String SHA1Hex = HashUtil.sha1Hex(b64String);
					AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(SHA1Hex.length()).append(StringDecoder.toString("")).append(SHA1Hex).toString());
					
					String sha1Str = SHA1Hex;
					if(AppUtils.isEmpty(sha1Str) != true)
					{
						// Cuts the hash to 40 characters, the length of a SHA-1 hex digest; a
						// 40-character value passes unchanged.
						if(sha1Str.length() > 40)
						{
							sha1Str = sha1Str.substring(0,40);
						}
					}
					
					AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(sha1Str).toString());
					StringBuffer uploadContent = new StringBuffer(sha1Str);

					
					
					String byteString = Base64Helper.encode(bitmapBytes);
					
					AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(byteString).toString());
					StringBuffer targetPath = new StringBuffer(byteString);
					StringBuffer serverResult = new StringBuffer();
					// Sends the hash and the Base64 image text. Only a return of 0 counts as
					// success; any other value posts what=2 with the server text.
					int result = PBCommonLoginFunc.sendRequest(StringDecoder.toString(""), uploadContent, targetPath, serverResult);

					
					if(result == 0)
					{
						// On success the hash becomes the avatar owner and the bytes are
						// persisted. These are the values loadHeadImage compares and decodes on
						// the next start.
						AppState.getInstance().avatarHash = sha1Str;
						
						try{
							PrefStore.getInstance().putString(StringDecoder.toString(""), sha1Str);
							PrefStore.getInstance().putBytes(StringDecoder.toString(""), bitmapBytes);
						}catch(Exception ex)
						{
							
						}
						
						
						// Removes the crop and camera files once the upload has succeeded.
						try{
							File file =  new File(cropUri.getPath());
							
							if(file.exists())
							{
								file.delete();
							}
							
							file =  new File(tempPhotoUri.getPath());
							if(file.exists())
							{
								file.delete();
							}
						}catch(Exception ex)
						{
							
						}
						// what=1 tells ResultHandler to redraw from the stored bytes; the return
						// skips the failure message below.
						Message message = new Message();
						message.what = 1;
						Bundle data = new Bundle();
						data.putString(StringDecoder.toString(""), StringDecoder.toString(""));
						message.setData(data);
						resultHandler.sendMessage(message);
						return;
						

					}
					
					Message message = new Message();
					message.what = 2;
					Bundle data = new Bundle();
					data.putString(StringDecoder.toString(""), serverResult.toString());
					message.setData(data);
					resultHandler.sendMessage(message);
					
					}catch(Exception ex)
					{

						// An exception is also reported as what=2, carrying its message.
						Message message = new Message();
						message.what = 2;
						Bundle data = new Bundle();
						data.putString(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(ex.getMessage()).append("").toString());
						message.setData(data);
						resultHandler.sendMessage(message);
					}
					finally{
						// Runs on every path inside the try, so the progress dialog is asked to
						// close through DialogHelper's handler with code 100.
						DialogHelper.handler.sendEmptyMessage(100); 
					}
				}
         }
		 

    };

    thread.start(); 		
}	

/**
 * An inner class, so it can call findViewById and use PBContainerActivity.this. It runs on the
 * main looper it was bound to when the field was created.
 */
class ResultHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		try{
			Bundle data = msg.getData();
			String result = data.getString(StringDecoder.toString(""));
			switch(msg.what){
			case 1:
				try{
					// Reloads the image from PrefStore rather than from the message, so the header
					// shows exactly the copy that was persisted.
					byte[] bitmapBytes = PrefStore.getInstance().getBytes(StringDecoder.toString(""));
					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);  
					AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(bitmap).toString());
					if(bitmap !=null)
					{
						bitmap = PBImageUtils.roundBitmap(bitmap, 2.0f);
					}
			   
					ImageView head_Image_login = (ImageView) findViewById(R.id.head_Image_login);
					if(head_Image_login !=null && bitmap !=null)
					{
						head_Image_login.setImageBitmap(bitmap);
					}
					
					
			        AppUtils.showAlertDialog(PBContainerActivity.this, 
			        		StringDecoder.toString(""), 
			        		result, 
			        		  StringDecoder.toString(""));
		       
					// Lets the tab screens update their person buttons after the avatar changes.
					refreshAllActivities();
				}
				catch(Exception ex  )
				{
					AppUtils.showToast(PBContainerActivity.this, new StringBuilder(StringDecoder.toString("")).append(ex.getMessage()).append("").toString());
				}
				break;
			case 2:
				// Failure text from the server or from the exception is shown as a toast.
				AppUtils.showToast(PBContainerActivity.this, result);
				break;
			}
		}
		catch(Exception ex)
		{
			AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(ex.getMessage()).toString());
		}

	}
	
}

private final void showLoggedInMenu()
{
	AppUtils.logDebug(logTag, StringDecoder.toString(""));
	Intent intent = new Intent();
	intent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
	intent.putExtra(StringDecoder.toString(""), BottomMenuActivity.MODE_OK);
	
	
	// Copied into an ArrayList because putStringArrayListExtra takes that type.
	ArrayList<String> allTabs = new ArrayList<String>();
	for(int i =0, len = loggedInTabs.length; i < len ;i++)
	{
		allTabs.add(loggedInTabs[i]);
	}
	intent.putStringArrayListExtra(StringDecoder.toString(""), allTabs);	
	
	intent.setClass(this, BottomMenuActivity.class);
	// Shares 955550108 with showLoggedOutMenu; a string extra in the reply tells the two apart.
	startActivityForResult(intent, 955550108);
}

private final void showLoggedOutMenu()
{
	AppUtils.logDebug(logTag, StringDecoder.toString(""));
	Intent intent = new Intent();
	intent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
	intent.putExtra(StringDecoder.toString(""), BottomMenuActivity.MODE_OK);

	
	
	ArrayList<String> allTabs = new ArrayList<String>();
	// Same copy as in showLoggedInMenu, using the three logged-out entries.
	for(int i =0, len = unloginTabs.length; i < len ;i++)
	{
		allTabs.add(unloginTabs[i]);
	}
	intent.putStringArrayListExtra(StringDecoder.toString(""), allTabs);
	intent.setClass(this, BottomMenuActivity.class);
	startActivityForResult(intent, 955550108);
}

private final void openFirstFunction()
{

	// Applies only to login type AppConfig.tabTags[1]. It finds the first navigation item that
	// passes every check and opens it inside tab 0's template activity; any exception is
	// swallowed.
	AppUtils.logDebug(logTag, StringDecoder.toString(""));
	
	try{
		
		AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(AppState.getInstance().getLoginType()).toString());
		if(AppConfig.tabTags[1].equals(
				AppState.getInstance().getLoginType()))
		{

			String postBackAction = AppState.getInstance().loginInfo.get(StringDecoder.toString(""));
			AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(postBackAction).toString());
			if("".equalsIgnoreCase(postBackAction))
			{

				// Reuses postBackAction for a second loginInfo lookup. A non-empty value wins;
				// otherwise the config value is used as the navigation XML.
				String navigationInfo = ((postBackAction = AppState.getInstance().loginInfo.get(StringDecoder.toString(""))) != null && postBackAction.length() > 0)?
						
						postBackAction: AppState.getInstance().getConfigValue(StringDecoder.toString(""));
				AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(navigationInfo).toString());
				if(navigationInfo !=null && navigationInfo.length() > 0)
				{
					List root = XmlUtils.getChildren(XmlUtils.parse(navigationInfo));

						/// 按顺序找到功能ID， 并打开他
						HomePageItem firstItem = null;
						
						// Items missing the code, the type or the launcher code are skipped. The
						// first item whose type passes the comparison is kept, and the loop stops
						// there.
						for(int ii = 0, len = root.size(); ii < len  ; ii++)
						{
							Element item = (Element) root.get(ii);
							
							Boolean parsed = false;
							String responseCode = XmlUtils.getChildText(item, StringDecoder.toString(""));
							if(responseCode == null || responseCode.length()==0)
							{
								continue;
							}

							
							
							String typeValue = XmlUtils.getChildText(item, StringDecoder.toString(""));
							AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(typeValue).toString());

							if(typeValue == null || typeValue.length()==0 )
							{
								continue;
							}
							parsed = StringDecoder.toString("").equalsIgnoreCase(typeValue);
							
							if(parsed)
							{
										///启动器代码不能为空	
										final String launckCode = XmlUtils.getChildText(item, StringDecoder.toString(""));					
										if(launckCode == null || launckCode .length() == 0) 
										{
											continue;
										}

									// Optional fields default to "", so HomePageItem never
									// receives null for them.
									String iconUrl = XmlUtils.getChildText(item, StringDecoder.toString("")); 
									if(iconUrl == null)
									{
										iconUrl = "";
									}
									String description = XmlUtils.getChildText(item, StringDecoder.toString(""));
									if(description == null)
									{
										description = "";
									}
									
									String menuCode = XmlUtils.getAttribute(item, StringDecoder.toString(""));
									if(menuCode == null)
									{
										menuCode = "";
									}

									
									String flag = XmlUtils.getChildText(item, StringDecoder.toString(""));
									if(flag == null)
									{
										flag = "";
									}

										firstItem = new HomePageItem();
										firstItem.type = 1;
										firstItem.funcAction = typeValue;
										firstItem.layoutId = R.layout.listitemtopfunc1;
										firstItem.subName = launckCode;
										firstItem.step = flag;
										firstItem.name = iconUrl;
										firstItem.title = description;
										firstItem.id = menuCode;
										break;
								
							}
							
						}
						
						if(firstItem == null)
						{
							return;
						}
						
						
						AppUtils.logDebug(logTag, StringDecoder.toString(""));
						// Tab 0's activity must already exist, since the function opens inside it;
						// otherwise only a toast is shown.
						if(tabActivities[0] ==null)
						{
							AppUtils.showToast(this, StringDecoder.toString(""));
							return;
						}
						
						 AppUtils.logDebug(logTag, StringDecoder.toString(""));						
						try{
							
								UIStandardTemplateActivity template = 
										(UIStandardTemplateActivity)tabActivities[0];
								template.onItemSelected(firstItem);
						}
						catch(Exception ex)
						{
							AppUtils.showToast(this, new StringBuilder(StringDecoder.toString("")).append(ex.getMessage()).toString());
						}						

					
				}
			}
		}		
	}catch(Exception ex)
	{
		
	}


}

private final boolean isClickAllowed()
{
	boolean allowed = true;
	try{
		AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(lastResumeTime).toString());
		long now = System.currentTimeMillis();
		
		
		AppUtils.logDebug(logTag, new StringBuilder(StringDecoder.toString("")).append(now).toString());
		// ignore the menu key right after resuming
		if(now  - lastResumeTime <= 500)
		{
			AppUtils.logDebug(logTag, StringDecoder.toString(""));
			allowed= false;
		}else{
			AppUtils.logDebug(logTag, StringDecoder.toString(""));
			allowed= true;
		}
		
	}catch(Exception ex)
	{
		
	}
	return allowed;
}

public void newsOnClick(View view) {
	// Errors are shown as a toast, as in myAccountOnClick.
	try {
		PBUrlUtils.openUrlByName(this, StringDecoder.toString(""));
	} catch (Exception ex) {
		AppUtils.showToast(this, ex.getMessage());
	}
}

private final void refreshAllActivities()
{
	
	
	// Walks tabActivities, casting each slot to BaseActivity and calling refreshPersonButton;
	// exceptions are swallowed.
	if(tabActivities !=null){
		try{
			for(int i = 0, len = tabActivities.length; i < len ; i ++)
			{
				((BaseActivity)tabActivities[i]).refreshPersonButton();
			}
		}catch(Exception ex)
		{
			
		}
	}

	
}

}
