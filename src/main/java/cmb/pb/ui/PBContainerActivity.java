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
import cmb.PBVersionManager;
import cmb.PBImageUtils;
import cmb.PBMenuItem;
import cmb.PBConfig;
import cmb.PBProgress;
import cmb.PBAppState;
import cmb.PBStrings;
import cmb.PBStorage;
import cmb.PBServiceConfig;
import cmb.PBUtil;
import cmb.PBXmlUtils;
import cmb.PBDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class PBContainerActivity extends TabActivity {

	public static final  int TAB_LIFE = 1;
	public static final int TAB_BANK = 2;
	
	private TabHost tabHost;
	private int currentTab = 0;
	public static int TAB_COUNT = 4;
	public static boolean[] tabEnabled = new boolean[PBContainerActivity.TAB_COUNT];
	public static String[] tabTags = new String[PBContainerActivity.TAB_COUNT];
	public static Activity[] tabActivities = new Activity[PBContainerActivity.TAB_COUNT];
	public static String[] tabIds = new String[PBContainerActivity.TAB_COUNT];
	
	private static int tabAddIndex = 0;
	public static PBContainerActivity instance = null;

	
	private String userId = null;
	private String customerId = null;

	private String extraInfo = "";
	private String extraToken = null;
	
	
	/** 准备启动的tab类型*/
	private int tabType = -1;
	private String launchMode = null;
	
	public static CmbSlidingLayout slidingLayout = null;
	
	
	private static String logTag =PBStrings.toString("");
	
	private String[] unloginTabs =new String[] {
				PBStrings.toString(""),
				PBStrings.toString(""),
				PBStrings.toString("")
			};

	
	private ResultHandler resultHandler = new ResultHandler();
	
	private String[] loggedInTabs = new String[] {
			PBStrings.toString(""),
			PBStrings.toString(""),
			PBStrings.toString(""),
			PBStrings.toString("")
	};

	
	private long lastResumeTime = 0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.pbcontainer);
		
		tabAddIndex=0;
		readIntentExtras();
		
		slidingLayout = (CmbSlidingLayout)this.findViewById(R.id.cmb_sliding_layout);
		
		
		PBServiceConfig.init(this);

		View view_unlogin = this.findViewById(R.id.head_layout_unlogin);
		if(view_unlogin !=null)
			view_unlogin.setVisibility(View.GONE);
		
		View view_login = this.findViewById(R.id.head_layout_login);
		if(view_login !=null)
			view_login.setVisibility(View.VISIBLE);
		
		loadHeadImage();
		
		

		PBAppState.getInstance().containerActivity = this;
		instance = this;

		
		
		tabHost = getTabHost();
		
		
		TextView rightmenu_bottom_tv_version = (TextView) this.findViewById(R.id.rightmenu_bottom_tv_version);
		if(rightmenu_bottom_tv_version !=null)
			rightmenu_bottom_tv_version.setText("" + PBConfig.VERSION);
		
		
		

		showUserInfo();
		

		StringBuffer errCode = new StringBuffer();
		
	
		if (PBAppState.getInstance().getLoginType() != null) {
				
			addMineTab( errCode);

			
			
			Intent tabSpecFortune = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecFortune.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabIds[tabAddIndex] = PBStrings.toString("");
			
			tabSpecFortune.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabSpecFortune.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabSpecFortune.putExtra(BaseActivity.KEY_FLAG_EXTRA,true);
			if(PBLuBaseFunc.isFlagEnabled(PBStrings.toString("")) == true)
			{
				
				tabSpecFortune.putExtra(PBStrings.toString(""), PBWebViewActivity.MODE_ELEMENT);
				String webEntry = PBStrings.toString("");
				tabSpecFortune.putExtra(PBStrings.toString(""), webEntry);
				tabSpecFortune.putExtra(PBWebViewActivity.EXTRA_KEY_URL, extraInfo);
				tabSpecFortune.putExtra(PBStrings.toString(""), tabAddIndex);
				tabSpecFortune.setClass(this, PBWebViewActivity.class);				
			}
			else
			{
				tabSpecFortune.setClass(this,UIStandardTemplateActivity.class);	
			}
				

			addTab(R.layout.tab_indicator, PBStrings.toString(""), PBConfig.TAB_NAMES[5],
					tabSpecFortune, R.drawable.fortune_selection);

			tabAddIndex++;

			
			

			
			Intent tabSpecBank = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			
			tabSpecBank.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabSpecBank.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			if(!PBAppState.getInstance().getLoginType().equalsIgnoreCase(PBConfig.LOGIN_TYPES[0])){
				tabSpecBank.putExtra(PBStrings.toString(""),PBStrings.toString(""));
				tabSpecBank.putExtra(PBStrings.toString(""),PBStrings.toString(""));			
			}else {
				tabSpecBank.putExtra(PBStrings.toString(""),PBStrings.toString(""));
				tabSpecBank.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			}
				

			if(tabType == TAB_BANK && "".equalsIgnoreCase(launchMode) )
			{
				tabSpecBank.putExtra(PBStrings.toString(""), customerId);
				tabSpecBank.putExtra(PBStrings.toString(""), extraToken);
				tabSpecBank.putExtra(PBStrings.toString(""), launchMode);
				tabSpecBank.putExtra(PBStrings.toString(""), extraInfo);
				
			}
			else
			{
				tabSpecBank.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			}
	
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
		

			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[TAB_LIFE ], tabSpecBank,
					R.drawable.lifetool_selection);
			
			
			Intent tabSpecLife = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			
			tabSpecLife.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			if(!PBAppState.getInstance().getLoginType().equalsIgnoreCase(PBConfig.LOGIN_TYPES[0])){
				tabSpecLife.putExtra(PBStrings.toString(""), "");
				tabSpecLife.putExtra(PBStrings.toString(""), PBStrings.toString(""));			
			}else {
				tabSpecLife.putExtra(PBStrings.toString(""), "");
				tabSpecLife.putExtra(PBStrings.toString(""), PBStrings.toString(""));
			}
			

			if(tabType == 3 && "".equalsIgnoreCase(launchMode) )
			{
				tabSpecLife.putExtra(PBStrings.toString(""), customerId);
				tabSpecLife.putExtra(PBStrings.toString(""), extraToken);
				tabSpecLife.putExtra(PBStrings.toString(""), launchMode);
				tabSpecLife.putExtra(PBStrings.toString(""), extraInfo);
			}
			else
			{
				tabSpecLife.putExtra(PBStrings.toString(""), "");
			}
			
			tabSpecLife.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			

	
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString("") ,
					PBConfig.TAB_NAMES[3], tabSpecLife,
					R.drawable.tool_selection);
			

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String paramString) {
				}
			});

		
			
			for (int k = 0; k < tabHost.getTabWidget().getChildCount(); k++) {
				final int i = k;

				tabHost.getTabWidget().getChildAt(k)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// a click on the current tab returns it to its home page
								if (i == currentTab) {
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
									selectTab(i);
								}
							}

						});

				tabHost.getTabWidget().getChildAt(k)
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View arg0, boolean gainFocus) {
								PBUtil.log(PBStrings.toString(""), PBStrings.toString("") +  i);
								if (i != currentTab)
								{
									currentTab = i;
									selectTab(i);
								}
							}
						});
			}

			if (errCode.length() > 0) {

				PBUtil.showErrorDialog(this, PBStrings.toString("") ,
						errCode.toString(), PBStrings.toString(""));

			} else if(tabType != -1 && tabType >= 0 && tabType < tabHost.getTabWidget().getChildCount()){
				selectTab(tabType);
			} else {

				selectTab(0);
				if (PBStrings.toString("").equalsIgnoreCase(launchMode)) {
					this.myAccountOnClick(null);
				}

				if (PBStrings.toString("").equalsIgnoreCase(launchMode)) {
					this.anQuanJiaoYuOnClick(null);
				}

				if (PBStrings.toString("").equalsIgnoreCase(launchMode)) {
					
					
					this.iWantShareOnClick(null);
				}

				openFirstFunction();

				
			}

		} else {
			PBUtil.log(PBStrings.toString(""), PBStrings.toString(""));
			// 未登录状态
			StringBuffer tabIndex= errCode.append(PBStrings.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			
			
			tabSpecMine.putExtra(PBStrings.toString(""), PBStrings.toString(""));
			tabSpecMine.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			tabSpecMine.putExtra(PBStrings.toString(""), PBStrings.toString(""));

			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[4] , tabSpecMine,
					R.drawable.mine_selection);			
			
			
			
			PBUtil.showErrorDialog(this, PBStrings.toString(""),
					tabIndex.toString(), PBStrings.toString(""));

		}

	}
	
	public void addMineTab(StringBuffer errCode)
	{
		

		if (PBAppState.getInstance().getLoginType() == null) {

			PBUtil.log(PBStrings.toString(""),
					PBStrings.toString(""));

			// 未登录状态
			errCode.append(PBStrings.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecMine.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabSpecMine.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
			
			tabSpecMine.putExtra(PBStrings.toString(""), PBStrings.toString(""));
			
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[4] , tabSpecMine,
					R.drawable.mine_selection);
		}
		else
		{
			Intent tabSpecMine = new Intent();
			tabSpecMine.putExtra(PBStrings.toString(""), "");
			tabSpecMine.putExtra(PBStrings.toString(""),PBStrings.toString(""));
		
			tabSpecMine.putExtra(BaseActivity.KEY_FLAG_EXTRA,true);
			
			if(launchMode !=null && this.tabType == 0 )
			{
				tabSpecMine.putExtra(PBStrings.toString(""), this.userId);
				tabSpecMine.putExtra(PBStrings.toString(""), this.customerId);
				tabSpecMine.putExtra(PBStrings.toString(""), extraToken);
				tabSpecMine.putExtra(PBStrings.toString(""), launchMode);
				
			}
			else
			{
				if (PBUtil.isEmpty(this.customerId) == true) {
					this.customerId = "";
				}


				String customerId = this.customerId;
				if(tabType != 0)
				{
					customerId = "";
				}
				
				
				tabSpecMine.putExtra(PBStrings.toString(""), "");

				
				tabSpecMine.putExtra(PBStrings.toString(""), customerId);
				
				tabSpecMine.putExtra(PBStrings.toString(""), "");
					

				tabSpecMine.putExtra(PBStrings.toString(""), "");
	
			}
			tabSpecMine.putExtra(PBStrings.toString(""), extraInfo);
			PBUtil.log(PBStrings.toString(""), PBStrings.toString("") +customerId + PBStrings.toString("") +launchMode);
			tabSpecMine.setClass(this,UIStandardTemplateActivity.class);
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[4] , tabSpecMine,
					R.drawable.mine_selection);
		}
		
	}
	
	public void addBankTab(StringBuffer errCode)
	{
		

		if (PBAppState.getInstance().getLoginType() == null) {

			PBUtil.log(PBStrings.toString(""),
					PBStrings.toString(""));

			// 未登录状态
			errCode.append(PBStrings.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecMine.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabSpecMine.putExtra(PBStrings.toString(""), PBStrings.toString(""));
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		else
		{
			Intent tabSpecMine = new Intent();
			tabSpecMine.putExtra(PBStrings.toString(""), "");
			tabSpecMine.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			
			if(launchMode !=null && this.tabType == 3 )
			{
				tabSpecMine.putExtra(PBStrings.toString(""), this.userId);
				tabSpecMine.putExtra(PBStrings.toString(""), this.customerId);
				tabSpecMine.putExtra(PBStrings.toString(""), extraToken);
				tabSpecMine.putExtra(PBStrings.toString(""), launchMode);
				
			}
			else
			{
				if (PBUtil.isEmpty(this.customerId) == true) {
					this.customerId = "";
				}


				String customerId = this.customerId;
				if(tabType != 3)
				{
					customerId = "";
				}
				
				tabSpecMine.putExtra(PBStrings.toString(""), "");

				
				tabSpecMine.putExtra(PBStrings.toString(""), customerId);
				
				tabSpecMine.putExtra(PBStrings.toString(""), "");
					

				tabSpecMine.putExtra(PBStrings.toString(""), "");
	
			}
			PBUtil.log(PBStrings.toString(""), PBStrings.toString("")+ customerId + PBStrings.toString("") + launchMode);
			tabSpecMine.setClass(this,UIStandardTemplateActivity.class);
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		
	}
	
	
	public void addCardTab(StringBuffer errCode)
	{
		

		if (PBAppState.getInstance().getLoginType() == null) {

			PBUtil.log(PBStrings.toString(""),
					PBStrings.toString(""));

			// 未登录状态
			errCode.append(PBStrings.toString(""));

			Intent tabSpecMine = new Intent().setClass(this,
					UIStandardTemplateActivity.class);
			tabSpecMine.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			tabSpecMine.putExtra(PBStrings.toString(""), PBStrings.toString(""));
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		else
		{
			String moduleId =PBStrings.toString("");
			Intent tabSpecMine = new Intent();
			tabSpecMine.putExtra(PBStrings.toString(""), moduleId);
			tabSpecMine.putExtra(PBStrings.toString(""),PBStrings.toString(""));
			
			if(launchMode !=null && this.tabType == 3 )
			{
				tabSpecMine.putExtra(PBStrings.toString(""), this.userId);
				tabSpecMine.putExtra(PBStrings.toString(""), customerId);
				tabSpecMine.putExtra(PBStrings.toString(""), extraToken);
				tabSpecMine.putExtra(PBStrings.toString(""), launchMode);
				
			}
			else
			{
				String customerId = tabType != 3 ? "" : "";
				
				tabSpecMine.putExtra(PBStrings.toString(""), "");
				tabSpecMine.putExtra(PBStrings.toString(""), customerId);
				tabSpecMine.putExtra(PBStrings.toString(""), "");
				tabSpecMine.putExtra(PBStrings.toString(""), "");
				
			}
			tabSpecMine.setClass(this,UIStandardTemplateActivity.class);
			tabIds[tabAddIndex] = PBStrings.toString("");
			tabAddIndex++;
			addTab(R.layout.tab_indicator, PBStrings.toString(""),
					PBConfig.TAB_NAMES[TAB_BANK], tabSpecMine,
					R.drawable.bank_selection);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		PBUtil.log(logTag,PBStrings.toString(""));
		menu.add(PBStrings.toString(""));

		return super.onCreateOptionsMenu(menu);
	}
	
	
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PBUtil.log(logTag,PBStrings.toString(""));

		if(isClickAllowed())
		{
			showLoggedInMenu();
		}

		return false;
	}	
	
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

				PBUtil.showAbout(this);

			break;

		case R.id.update:

			
			Intent updateIntent = new Intent();
			updateIntent.setClass(this, UpdateActivity.class);
			updateIntent.putExtra(PBStrings.toString(""), "");
			updateIntent.putExtra(PBStrings.toString(""), PBContainerActivity.class);
			startActivity(updateIntent);
			
			
			break;
		case R.id.exit:
			final PBDialog dialog = new PBDialog(this);
			dialog.setTitle(PBStrings.toString(""));

			dialog.setMessage(PBStrings.toString(""));
			dialog.setPositiveButton("",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							String[] params = new String[1];
							params[0] =PBStrings.toString("");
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
	
	
	public static void exitApp(Activity activity,String[] params)
	{
		try {

			PBAppState.getInstance().clear();

			PBAppState.getInstance().finishActivities(activity, 0);

			activity.finish();
			
			PBUtil.exitProcess();
		} catch (Exception e) {

		}

	}	

	private final boolean addTab(int id, CharSequence label, String label1,
			Intent intent, int i5) {
		TabWidget tabWidget = getTabWidget();

		RelativeLayout localRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(id, tabWidget, false);

		ImageView localImageView = (ImageView) localRelativeLayout
				.findViewById(R.id.icon);
		localImageView.setImageResource(i5);

		TextView localTextView = (TextView) localRelativeLayout
				.findViewById(R.id.title);
		localTextView.setText(label);

		TabHost.TabSpec localTabSpec = tabHost.newTabSpec(label1)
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
		boolean  canContinue  =  true;
		
		PBAppState state = PBAppState.getInstance();
		if (tabIndex == 0) {
			if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[0])) {
			} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[1])) {
				
			} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[2])) {
				if(!state.primaryAuthorized)
				{
					String errmsg = PBStrings.toString("");
					
					showReloginDialog(
							PBStrings.toString(""),
							errmsg, 
							PBStrings.toString(""),
							PBStrings.toString("")
							);
				}
				canContinue = false;
				
			} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[3])) {
					if(!state.primaryAuthorized)
					{
						String errmsg = PBStrings.toString("");
						
						PBUtil.showAlertDialog(this, PBStrings.toString(""), errmsg, PBStrings.toString(""));
					}
				
			} 
		} else if (tabIndex == 1) {
				if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[0])) {
					if(state.secondaryAuthorized)
					{
						
					}
					else
					{
						String errmsg = PBStrings.toString("");
						PBUtil.showAlertDialog(this, PBStrings.toString(""), errmsg, PBStrings.toString(""));
						
					}
				
				} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[1])) {
					if(!state.secondaryAuthorized)
					{
						String errmsg = PBStrings.toString("");
						
						showReloginDialog(
								PBStrings.toString(""),
								errmsg, 
								PBStrings.toString(""),
								PBStrings.toString("")
								);
					}
					canContinue = false;
				
				} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[2])) {
					
				} else if (state.getLoginType().equals( PBConfig.LOGIN_TYPES[3])) {
						if(!state.secondaryAuthorized)
						{

							String errmsg = PBStrings.toString("");
							PBUtil.showAlertDialog(this, PBStrings.toString(""), errmsg, PBStrings.toString(""));
						}

				}
		}
		else if(tabIndex == 2)
		{
			if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[0])) {
			} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[1])) {

				String errmsg = PBStrings.toString("");
				PBUtil.showAlertDialog(this, PBStrings.toString(""), errmsg, PBStrings.toString(""));
				
			} else if (state.getLoginType().equals(PBConfig.LOGIN_TYPES[2])) {

				String errmsg = PBStrings.toString("");
				PBUtil.showAlertDialog(this, PBStrings.toString(""), errmsg, PBStrings.toString(""));

				
			} else if (state.getLoginType().equals( PBConfig.LOGIN_TYPES[3])) {
			}			
		}

		return canContinue;
	}

	
	@Override
	protected void onStart() {
		PBUtil.logLifecycle(PBStrings.toString(""), PBStrings.toString(""));

		
		super.onStart();
	}

	@Override
	protected void onStop() {
		PBUtil.logLifecycle(PBStrings.toString(""), PBStrings.toString(""));
		
		super.onStop();
	}

	@Override
	protected void onRestart() {
		PBUtil.logLifecycle(PBStrings.toString(""), PBStrings.toString(""));

		
		super.onRestart();
	}

	@Override
	protected void onResume() {

		PBUtil.logLifecycle(PBStrings.toString(""), PBStrings.toString(""));
		
		super.onResume();
		
		lastResumeTime = System.currentTimeMillis();

		if(SettingActivity.isSnapEnabled())
		{
			PBUtil.enableScreenshot(PBContainerActivity.this);
		}
		else
		{
			PBUtil.disableScreenshot(PBContainerActivity.this);
		}	
		
			PBVersionManager.getInstance().checkVersion();

	}

	@Override
	protected void onPause() {

		PBUtil.logLifecycle(PBStrings.toString(""), PBStrings.toString(""));
		
		super.onPause();

	}
	@Override
	protected void onDestroy() {

		PBUtil.logLifecycle(PBStrings.toString(""), PBStrings.toString(""));
		
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		PBUtil.log(PBStrings.toString(""), PBStrings.toString("") + keyCode + PBStrings.toString("") +currentTab);
		
		boolean handled = false;
		try{
			handled = UIStandardTemplateActivity.currentInstance.onKeyDown(keyCode, event);
		}catch(Exception ex)
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void selectTab(final int tabIndex) {

		tabHost.setCurrentTab(tabIndex);

		currentTab = tabIndex;
	}

	public void showReloginDialog(String title, final String message, String buttonOk,
			String buttonCancel) {

		
		final PBDialog dialog = new PBDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(buttonOk, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				String lastLoginType = PBAppState.getInstance().getLoginType();//保存退出前的登录类型

				PBAppState.getInstance().clear();
				
				// 重新登录
				Intent intent = new Intent();
				intent.putExtra(PBStrings.toString(""), lastLoginType);
				intent.setClass(PBContainerActivity.this, PBEntryActivity.class);
				startActivity(intent);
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
		Intent intent = getIntent();

		try{
			extraToken = (String) intent.getExtras().get(PBStrings.toString(""));
		}catch(Exception ex)
		{
			
		}
		
		
		try {
			userId = (String) intent.getExtras().get(PBStrings.toString(""));
		} catch (Exception ex) {

		}
		
		try {
			customerId = (String) intent.getExtras().get(PBStrings.toString(""));
			
			String extraInfo = (String) intent.getExtras().get(PBStrings.toString(""));
			if(extraInfo == null)
			{
				this.extraInfo = "";
			}
			else
			{
				this.extraInfo = extraInfo;
			}
			PBUtil.log(PBStrings.toString(""), PBStrings.toString("") + customerId + PBStrings.toString("") + this.extraInfo);
		} catch (Exception ex) {
			
		}
		try {
			launchMode = (String) intent.getExtras().get(PBStrings.toString(""));
		} catch (Exception ex) {

		}
		
		try{
			String cardService ="";
			if(customerId !=null)
			{
				int idx = customerId.indexOf("");
				if(idx >0)
					cardService = customerId.substring(0,idx);
				
				if(cardService != null )
				{
					ArrayList<String> arr = PBServiceConfig.getServiceCodes();
					if(arr !=null && arr.contains(cardService) == true)
					{
						tabType = 0;
					}
					else if("".equals(cardService))
					{
						tabType = 3;
					}
					else if(PBStrings.toString("").equals(cardService))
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
		PBUtil.log(logTag, PBStrings.toString(""));
	}

	
	public void imageLoginOnClick(View view) {
		if(!PBAppState.getInstance().getLoginType().equalsIgnoreCase(PBConfig.LOGIN_TYPES[3]))
		{
			PBUtil.showAlertDialog(PBContainerActivity.this, PBStrings.toString(""), PBStrings.toString(""), PBStrings.toString(""));
			return;
		}
		
		if(!prepareAvatarFiles())
		{
			PBUtil.showToast(this, PBStrings.toString(""));
			return;
		}
		
		showLoggedOutMenu();
	}
	

	private final boolean prepareAvatarFiles()
	{
		boolean ret = false;
		try{
			if(Environment.getExternalStorageState().equals(PBStrings.toString("")) )
			{
				String s = Environment.getExternalStorageDirectory()
						+ PBStrings.toString("");
				
				File file = new File(s);
				if (!file.exists()) {
					file.mkdirs();
				}

				tempPhotoFile = new File(s, buildTempFileName(PBStrings.toString(""))+ PBStrings.toString(""));
				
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
						Toast.makeText(this, PBStrings.toString(""), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				
				tempPhotoUri = Uri.fromFile(tempPhotoFile);

				
				
				File cropFile = new File(s, PBStrings.toString(""));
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
						Toast.makeText(this, PBStrings.toString(""), Toast.LENGTH_LONG).show();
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
		long dateTaken = System.currentTimeMillis();

		// Try to use date for names.
		String name = baseName + String.valueOf(dateTaken);

		if (name.length() > 24) {
			name = name.substring(0, 24);
		}
		return name;
	}	
	
	private final static int REQUEST_Gallery = 330;
	private final static int REQUEST_Camara = 331;
	private final static int REQUEST_Crop = 332;
	
	private static File tempPhotoFile = null;
	private static Uri tempPhotoUri = null;
	private static Uri cropUri = null;
	private final void launchCamera()
	{
		Intent intent = new Intent(
				PBStrings.toString(""));
		intent.putExtra(PBStrings.toString(""), tempPhotoUri);
		startActivityForResult(intent, REQUEST_Camara);
	}
	private final void pickImageFromGallery()
	{
		try{
			
			 boolean isNewKitKat = Build.VERSION.SDK_INT >= 19;

			 if(isNewKitKat){ 
			     Intent mIntent =new Intent(PBStrings.toString("")); 
			     mIntent.addCategory(PBStrings.toString("")); 
			     mIntent.setType(PBStrings.toString(""));
			     startActivityForResult(mIntent, REQUEST_Gallery); 
			} 
			 else { 
			     Intent mIntent =new Intent(PBStrings.toString("")); 
			     mIntent.setType(PBStrings.toString("")); 
			     startActivityForResult(Intent.createChooser(mIntent,PBStrings.toString("")), REQUEST_Gallery); 
			} 			
		}
		catch(Exception ex) {


			Toast.makeText(this, PBStrings.toString(""), Toast.LENGTH_LONG).show();

		}		
	}
	
	public void myAccountOnClick(View view) {
		try {
			PBUrlUtils.openUrl(this, PBStrings.toString(""));
		} catch (Exception ex) {
			PBUtil.showToast(this, ex.getMessage());
		}
	}

	public void safeLogOutOnClick(View view) {
		showLogoutDialog();
	}
	
	
	
	
	/**
	 * 显示登出安全提示框
	 */
	public void showLogoutDialog() {
		final PBDialog dialog = new PBDialog(this);
		dialog.setTitle(PBStrings.toString(""));
		dialog.setMessage(PBStrings.toString(""));
		dialog.setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				String lastLoginType = PBAppState.getInstance().getLoginType();//保存退出前的登录类型
				
				 //清理数据
				PBAppState.getInstance().clear();
				
				//重新登录
				Intent intent = new Intent();
				intent.putExtra(PBStrings.toString(""), lastLoginType);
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
					Toast.makeText(this, PBStrings.toString(""), Toast.LENGTH_LONG).show();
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
				requestCode1 = data.getStringExtra(PBStrings.toString(""));
			
			if(PBStrings.toString("").equalsIgnoreCase(requestCode1))
			{

				
				if(resultCode == Activity.RESULT_OK)
				{
					int index = 0;
					index = data.getIntExtra(PBStrings.toString(""), -1);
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
						PBUtil.showAbout(this);
					}
					else if(index ==3)
					{
						PBUtil.openFunction(this, PBStrings.toString(""), PBStrings.toString(""));
					}
					
				}


			}
			
			else if(PBStrings.toString("").equalsIgnoreCase(requestCode1))
			{
				if(resultCode == Activity.RESULT_OK)
				{
					int index = 0;
					index = data.getIntExtra(PBStrings.toString(""), -1);
					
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
		PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(sourceUri.getPath()).toString());
		
		boolean isNewKitKat = Build.VERSION.SDK_INT >= 19;
		if(isNewKitKat)
		{

		     Intent tempIntent =new Intent(PBStrings.toString("")); 
		     String realPath = PBImageUtils.getPath(this, sourceUri);
		     Uri tempUri = Uri.fromFile(new File(realPath));
		     PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(tempUri.getPath()).toString());
		     tempIntent.setDataAndType(tempUri, PBStrings.toString(""));
		     
		     tempIntent.putExtra(PBStrings.toString(""), PBStrings.toString(""));
		     
		     tempIntent.putExtra(PBStrings.toString(""), 1);
		     tempIntent.putExtra(PBStrings.toString(""), 1);
		     tempIntent.putExtra(PBStrings.toString(""), width);
		     tempIntent.putExtra(PBStrings.toString(""), height);

		     tempIntent.putExtra(PBStrings.toString(""), true);
		     tempIntent.putExtra(PBStrings.toString(""), targetUri);
		     tempIntent.putExtra(PBStrings.toString(""), false);
		     tempIntent.putExtra(PBStrings.toString(""), Bitmap.CompressFormat.JPEG.toString());
		     tempIntent.putExtra(PBStrings.toString(""), true);
		     
		     startActivityForResult(tempIntent, requestCode); 
		} 
		 else { 
			 Intent tempIntent =new Intent(PBStrings.toString("")); 
			 tempIntent.setDataAndType(sourceUri, PBStrings.toString(""));
			 tempIntent.putExtra(PBStrings.toString(""), PBStrings.toString(""));
			 tempIntent.putExtra(PBStrings.toString(""), 1);
			 tempIntent.putExtra(PBStrings.toString(""), 1);
			 tempIntent.putExtra(PBStrings.toString(""), width);
			 tempIntent.putExtra(PBStrings.toString(""), height);
			 
			 tempIntent.putExtra(PBStrings.toString(""), true);
			 tempIntent.putExtra(PBStrings.toString(""), targetUri);
			 tempIntent.putExtra(PBStrings.toString(""), false);
			 tempIntent.putExtra(PBStrings.toString(""), Bitmap.CompressFormat.JPEG.toString());
			 tempIntent.putExtra(PBStrings.toString(""), true);
			
			 startActivityForResult(tempIntent, requestCode); 
		} 		
		
		
	}
	
	private final Bitmap decodeUriBitmap(Uri sourceUri)
	{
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
		if(PBAppState.getInstance().getLoginType().equalsIgnoreCase(PBConfig.LOGIN_TYPES[3]))
		{
            String currentUserID = PBAppState.getInstance().avatarHash;
            
			PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(currentUserID).toString());
			if(currentUserID !=null)
			{

	           	String lastLoginName = "";
				try{
					lastLoginName = PBStorage.getInstance().getString(PBStrings.toString(""));
	    			
				}catch(Exception ex)
				{

				}

				PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(lastLoginName).toString());
				
				// only show the stored avatar when it belongs to the current user
				if(currentUserID.equalsIgnoreCase(lastLoginName))
				{
					try{
						PBUtil.log(logTag, PBStrings.toString(""));
						byte[] bitmapBytes = PBStorage.getInstance().getBytes(PBStrings.toString(""));
						PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(bitmapBytes.length).toString());
						Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);  
						PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(bitmap).toString());
						if(bitmap !=null)
						{
							bitmap = PBImageUtils.roundBitmap(bitmap, 2.0f);
						}
						ImageView head_Image_login = (ImageView) this.findViewById(R.id.head_Image_login);
						if(head_Image_login !=null && bitmap !=null)
						{
							PBUtil.log(logTag, PBStrings.toString(""));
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
		
	PBLuBaseFunc.shareApp(this);		
	
}

public void WXBankOnClick(View view) {


	PBLuBaseFunc.openWXBank(this);
}

	
public static  void toggleRightMenu()
{
	if(slidingLayout != null)
	{
		try{
			if(slidingLayout.isRightMenuVisible())
			{
				slidingLayout.closeRightMenu();
			}else
			{
				slidingLayout.prepareRightMenu();
				slidingLayout.openRightMenu();
			}
						
		}catch(Exception e)
		{
			
		}
	}
}

public static  void toggleLeftMenu()
{
	if(slidingLayout != null)
	{
		try{
			if(slidingLayout.isLeftMenuVisible())
			{
				slidingLayout.closeLeftMenu();
			}else
			{
				slidingLayout.prepareLeftMenu();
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
	if(keyCode == KeyEvent.KEYCODE_BACK ) 
	{
		try{
			
			if(slidingLayout.isLeftMenuVisible())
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
	TextView textview_username = (TextView) this.findViewById(R.id.rightmenu_textview_username);
	
	String lastLoginTime =  PBAppState.getInstance().loginInfo.get(PBStrings.toString(""));
	if(PBUtil.isEmpty(lastLoginTime) == true)
	{
		lastLoginTime = "";
	}
	
	String usrName = PBUtil.getField(lastLoginTime, PBStrings.toString(""));
	
	String message = PBUtil.getField(lastLoginTime, PBStrings.toString("")) ;
	
	
	if(textview_username !=null)
	{
		if(PBUtil.isEmpty(usrName)!=true )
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
		if(PBUtil.isEmpty(message) !=true )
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


	PBLuBaseFunc.openSecurityEducation(this);
}

private final void uploadAvatar()
{

	PBProgress.show(this, "", PBStrings.toString(""));
	 Thread thread = new Thread() { 

         @Override
         public void run() { 			 
				if(cropUri !=null)
				{
					byte[] bitmapBytes  =null;
					try{
					Bitmap bitmap = decodeUriBitmap(cropUri);
					Bitmap targetBitmap = PBImageUtils.compressBitmap(bitmap,  20480);
					String b64String = targetBitmap.toString();
					PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(b64String).toString());
					b64String = PBImageUtils.toBase64(targetBitmap);
					 PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(b64String).toString());
					 PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(b64String.length()).toString());
					
					 bitmapBytes = PBImageUtils.compressToBytes(bitmap, 20480);

					 
					 PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(new String(bitmapBytes)).toString());
					 PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(new String(bitmapBytes,PBStrings.toString(""))).toString());

					 PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(bitmapBytes.length).toString());
					 
					 PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(PBImageUtils.toByteArray(bitmap).length).toString());
					 
					String SHA1Hex = PBUtil.sha1Hex(b64String);
					PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(SHA1Hex.length()).append(PBStrings.toString("")).append(SHA1Hex).toString());
					
					String sha1Str = SHA1Hex;
					if(PBUtil.isEmpty(sha1Str) != true)
					{
						if(sha1Str.length() > 40)
						{
							sha1Str = sha1Str.substring(0,40);
						}
					}
					
					PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(sha1Str).toString());
					StringBuffer uploadContent = new StringBuffer(sha1Str);

					
					
					String byteString = PBUtil.bytesToString(bitmapBytes);
					
					PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(byteString).toString());
					StringBuffer targetPath = new StringBuffer(byteString);
					StringBuffer serverResult = new StringBuffer();
					int result = PBCommonLoginFunc.sendRequest(PBStrings.toString(""), uploadContent, targetPath, serverResult);

					
					if(result == 0)
					{
						PBAppState.getInstance().avatarHash = sha1Str;
						
						try{
							PBStorage.getInstance().putString(PBStrings.toString(""), sha1Str);
							PBStorage.getInstance().putBytes(PBStrings.toString(""), bitmapBytes);
						}catch(Exception ex)
						{
							
						}
						
						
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
						Message message = new Message();
						message.what = 1;
						Bundle data = new Bundle();
						data.putString(PBStrings.toString(""), PBStrings.toString(""));
						message.setData(data);
						resultHandler.sendMessage(message);
						return;
						

					}
					
					Message message = new Message();
					message.what = 2;
					Bundle data = new Bundle();
					data.putString(PBStrings.toString(""), serverResult.toString());
					message.setData(data);
					resultHandler.sendMessage(message);
					
					}catch(Exception ex)
					{

						Message message = new Message();
						message.what = 2;
						Bundle data = new Bundle();
						data.putString(PBStrings.toString(""), new StringBuilder(PBStrings.toString("")).append(ex.getMessage()).append("").toString());
						message.setData(data);
						resultHandler.sendMessage(message);
					}
					finally{
						PBProgress.handler.sendEmptyMessage(100); 
					}
				}
         }
		 

    };

    thread.start(); 		
}	

class ResultHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		try{
			Bundle data = msg.getData();
			String result = data.getString(PBStrings.toString(""));
			switch(msg.what){
			case 1:
				try{
					byte[] bitmapBytes = PBStorage.getInstance().getBytes(PBStrings.toString(""));
					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);  
					PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(bitmap).toString());
					if(bitmap !=null)
					{
						bitmap = PBImageUtils.roundBitmap(bitmap, 2.0f);
					}
			   
					ImageView head_Image_login = (ImageView) findViewById(R.id.head_Image_login);
					if(head_Image_login !=null && bitmap !=null)
					{
						head_Image_login.setImageBitmap(bitmap);
					}
					
					
			        PBUtil.showAlertDialog(PBContainerActivity.this, 
			        		PBStrings.toString(""), 
			        		result, 
			        		  PBStrings.toString(""));
		       
					refreshAllActivities();
				}
				catch(Exception ex  )
				{
					PBUtil.showToast(PBContainerActivity.this, new StringBuilder(PBStrings.toString("")).append(ex.getMessage()).append("").toString());
				}
				break;
			case 2:
				PBUtil.showToast(PBContainerActivity.this, result);
				break;
			}
		}
		catch(Exception ex)
		{
			PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(ex.getMessage()).toString());
		}

	}
	
}

private final void showLoggedInMenu()
{
	PBUtil.log(logTag, PBStrings.toString(""));
	Intent intent = new Intent();
	intent.putExtra(PBStrings.toString(""), PBStrings.toString(""));
	intent.putExtra(PBStrings.toString(""), BottomMenuActivity.MODE_OK);
	
	
	ArrayList<String> allTabs = new ArrayList<String>();
	for(int i =0, len = loggedInTabs.length; i < len ;i++)
	{
		allTabs.add(loggedInTabs[i]);
	}
	intent.putStringArrayListExtra(PBStrings.toString(""), allTabs);	
	
	intent.setClass(this, BottomMenuActivity.class);
	startActivityForResult(intent, 955550108);
}

private final void showLoggedOutMenu()
{
	PBUtil.log(logTag, PBStrings.toString(""));
	Intent intent = new Intent();
	intent.putExtra(PBStrings.toString(""), PBStrings.toString(""));
	intent.putExtra(PBStrings.toString(""), BottomMenuActivity.MODE_OK);

	
	
	ArrayList<String> allTabs = new ArrayList<String>();
	for(int i =0, len = unloginTabs.length; i < len ;i++)
	{
		allTabs.add(unloginTabs[i]);
	}
	intent.putStringArrayListExtra(PBStrings.toString(""), allTabs);
	intent.setClass(this, BottomMenuActivity.class);
	startActivityForResult(intent, 955550108);
}

private final void openFirstFunction()
{

	PBUtil.log(logTag, PBStrings.toString(""));
	
	try{
		
		PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(PBAppState.getInstance().getLoginType()).toString());
		if(PBConfig.LOGIN_TYPES[1].equals(
				PBAppState.getInstance().getLoginType()))
		{

			String postBackAction = PBAppState.getInstance().loginInfo.get(PBStrings.toString(""));
			PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(postBackAction).toString());
			if("".equalsIgnoreCase(postBackAction))
			{

				String navigationInfo = ((postBackAction = PBAppState.getInstance().loginInfo.get(PBStrings.toString(""))) != null && postBackAction.length() > 0)?
						
						postBackAction: PBAppState.getInstance().getProperty(PBStrings.toString(""));
				PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(navigationInfo).toString());
				if(navigationInfo !=null && navigationInfo.length() > 0)
				{
					List root = PBXmlUtils.getElements(PBXmlUtils.parse(navigationInfo));

						/// 按顺序找到功能ID， 并打开他
						PBMenuItem firstItem = null;
						
						for(int ii = 0, len = root.size(); ii < len  ; ii++)
						{
							Element item = (Element) root.get(ii);
							
							Boolean parsed = false;
							String responseCode = PBXmlUtils.getText(item, PBStrings.toString(""));
							if(responseCode == null || responseCode.length()==0)
							{
								continue;
							}

							
							
							String typeValue = PBXmlUtils.getText(item, PBStrings.toString(""));
							PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(typeValue).toString());

							if(typeValue == null || typeValue.length()==0 )
							{
								continue;
							}
							parsed = PBStrings.toString("").equalsIgnoreCase(typeValue);
							
							if(parsed)
							{
										///启动器代码不能为空	
										final String launckCode = PBXmlUtils.getText(item, PBStrings.toString(""));					
										if(launckCode == null || launckCode .length() == 0) 
										{
											continue;
										}

									String iconUrl = PBXmlUtils.getText(item, PBStrings.toString("")); 
									if(iconUrl == null)
									{
										iconUrl = "";
									}
									String description = PBXmlUtils.getText(item, PBStrings.toString(""));
									if(description == null)
									{
										description = "";
									}
									
									String menuCode = PBXmlUtils.getValue(item, PBStrings.toString(""));
									if(menuCode == null)
									{
										menuCode = "";
									}

									
									String flag = PBXmlUtils.getText(item, PBStrings.toString(""));
									if(flag == null)
									{
										flag = "";
									}

										firstItem = new PBMenuItem();
										firstItem.type = 1;
										firstItem.category = typeValue;
										firstItem.layoutId = R.layout.listitemtopfunc1;
										firstItem.launchCode = launckCode;
										firstItem.flag = flag;
										firstItem.iconUrl = iconUrl;
										firstItem.description = description;
										firstItem.menuCode = menuCode;
										break;
								
							}
							
						}
						
						if(firstItem == null)
						{
							return;
						}
						
						
						PBUtil.log(logTag, PBStrings.toString(""));
						if(tabActivities[0] ==null)
						{
							PBUtil.showToast(this, PBStrings.toString(""));
							return;
						}
						
						 PBUtil.log(logTag, PBStrings.toString(""));						
						try{
							
								UIStandardTemplateActivity template = 
										(UIStandardTemplateActivity)tabActivities[0];
								template.onItemSelected(firstItem);
						}
						catch(Exception ex)
						{
							PBUtil.showToast(this, new StringBuilder(PBStrings.toString("")).append(ex.getMessage()).toString());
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
		PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(lastResumeTime).toString());
		long now = System.currentTimeMillis();
		
		
		PBUtil.log(logTag, new StringBuilder(PBStrings.toString("")).append(now).toString());
		// ignore the menu key right after resuming
		if(now  - lastResumeTime <= 500)
		{
			PBUtil.log(logTag, PBStrings.toString(""));
			allowed= false;
		}else{
			PBUtil.log(logTag, PBStrings.toString(""));
			allowed= true;
		}
		
	}catch(Exception ex)
	{
		
	}
	return allowed;
}

public void newsOnClick(View view) {
	try {
		PBUrlUtils.openUrl(this, PBStrings.toString(""));
	} catch (Exception ex) {
		PBUtil.showToast(this, ex.getMessage());
	}
}

private final void refreshAllActivities()
{
	
	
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
