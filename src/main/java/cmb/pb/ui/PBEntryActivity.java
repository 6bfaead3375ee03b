/*
 * Builds a four-tab home screen whose tabs, in order, hold a NewFavoriteActivity page, a
 * UIStandardTemplateActivity page, one tab chosen by loadTabsFromConfig, and LoginActivity. Each
 * tab's tag goes into the static tabTags at its index, and the visible index is kept in the static
 * currentTab, which the click, focus and key handlers read to route events. If AppState has no
 * initData, onCreate adds only a single tab and sets needsInit, so the following onResume starts
 * PBInitActivity and finishes this screen. Static instance and slidingLayout let other screens
 * toggle the side menus and close the right menu on back. Menu presses open BottomMenuActivity,
 * and its result is acted on by index in onActivityResult.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.lu.PBUrlUtils;
import cmb.pb.ui.cmbwidget.CmbSlidingLayout;
import cmb.pb.util.CrashApplication;
import cmb.AppManager;
import cmb.XmlUtils;
import cmb.AppConfig;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.ActivityHolder;
import cmb.AppUtils;

import java.util.ArrayList;

import org.dom4j.Element;

public class PBEntryActivity extends TabActivity {
    /**
     * Set by readIntentExtra to the launch extra, or to "" when it is missing, empty or
     * unreadable; a non-empty value is forwarded to the login tab and makes onCreate search for a
     * tab to open first.
     */
    private String launchArg = null;
    /**
     * Index of the visible tab, shared by the tab listeners and onKeyDown; onKeyDown treats 0 as
     * the tab's own activity, 1 and 2 as UIStandardTemplateActivity, and any other value as
     * LoginActivity.
     */
    public static int currentTab = 0;
    /**
     * Assigned in onResume and cleared in onDestroy, so it is null until the first resume and
     * after destruction.
     */
    public static PBEntryActivity instance = null;
    /**
     * Labels shown by BottomMenuActivity; their positions must stay aligned with the indices 0 to
     * 3 that onActivityResult maps to settings, update, about and exit.
     */
    private String[] menuItems = {
            StringDecoder.toString(""),
            StringDecoder.toString(""),
            StringDecoder.toString(""),
            StringDecoder.toString("")
    };
    /**
     * Sizes tabTags and activities; onCreate can write up to four tags, so adding a tab requires
     * raising this count or the tag write overflows the array.
     */
    static public int tabCount = 4;

    public static Activity activities[] = new Activity[tabCount];

    /**
     * Tag of each tab at its position in the TabHost; entries never written stay null and are
     * skipped by the tag searches.
     */
    static public String tabTags[] = new String[tabCount];
    /**
     * Next free slot in tabTags; it is static and so survives across instances, which is why
     * onCreate resets it to 0 before adding tabs.
     */
    private static int tabsAdded = 0;
    /**
     * Set when onCreate found no initData; onResume consumes it once and then redirects to
     * initialisation.
     */
    private static boolean needsInit = false;
    /**
     * Static, so the side menus are hidden only on the first successful resume in the process, not
     * on every new instance.
     */
    private static boolean firstResume = true;
    /**
     * Found in onCreate; the static toggles and handleBackKey dereference it, so they rely on
     * onCreate having run first.
     */
    public static CmbSlidingLayout slidingLayout = null;
    public TabHost tabHost;
    /**
     * Time of the latest onResume, compared against the current time in isTapAllowed.
     */
    private long lastResumeTime = 0;

    /**
     * getExtras can return null when the intent has no extras, and the cast can fail; both throw
     * inside the try, so launchArg falls back to "".
     */
    public void readIntentExtra() {
        Intent i = getIntent();
        try {
            launchArg = (String)i.getExtras().get(
                    StringDecoder.toString(""));
            // Normalises null to "" so later emptiness checks only ever see one form.
            if (launchArg == null || launchArg.length() == 0) {
                launchArg = "";
            }
        } catch (Exception e) {
            launchArg = "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any tab is added, because each addition writes tabTags[tabsAdded] and
        // then increments it.
        PBEntryActivity.tabsAdded = 0;
        setContentView(R.layout.pbentry);
        // Registers this screen in the shared AppState so other code can reach it.
        AppState.getInstance().entryActivity = this;
        slidingLayout = (CmbSlidingLayout) findViewById(R.id.cmb_sliding_layout);
        ActivityHolder.getInstance().addActivity(this);

        // Starts with the logged-out header visible and the logged-in header hidden; each is
        // checked for null because the layout may lack it.
        View ulRL = findViewById(R.id.head_layout_unlogin);
        if (ulRL != null) {
            ulRL.setVisibility(View.VISIBLE);
        }
        View LRL = findViewById(R.id.head_layout_login);
        if (LRL != null) {
            LRL.setVisibility(View.GONE);
        }
        // Calling getTabWidget first makes TabActivity bind its TabHost from the content view
        // before tabHost is read.
        getTabWidget();
        this.tabHost = getTabHost();
        this.readIntentExtra();
        TextView tv_version = (TextView)findViewById(R.id.rightmenu_bottom_tv_version);
        if (tv_version != null) {
            tv_version.setText(AppConfig.appVersion + "");
        }
        // Without initData, only one tab is built and no tag is recorded; needsInit makes the next
        // onResume start PBInitActivity and finish this screen.
        if (AppState.getInstance().initData == null) {
            setContentView(R.layout.pbentry);
            Intent intent;
            intent = new Intent().setClass(this, UIStandardTemplateActivity.class);
            intent.putExtra(StringDecoder.toString(""),
                    StringDecoder.toString(""));
            intent.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
            addTab(R.layout.tab_indicator,
                    StringDecoder.toString(""),
                    AppConfig.tabIds[3], intent, R.drawable.tool_selection);
            PBEntryActivity.needsInit = true;
            return;
        }

        // Collects any error text from loadTabsFromConfig; it is shown in a dialog only after
        // every tab and listener is in place.
        StringBuffer sbErrorMsg = new StringBuffer();
        Intent intent = new Intent().setClass(this, NewFavoriteActivity.class);
        intent.putExtra(StringDecoder.toString(""),
                StringDecoder.toString(""));
        intent.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
        // The tag is stored before addTab, so the tabTags index always equals the tab's position
        // in the TabHost.
        tabTags[tabsAdded] = StringDecoder.toString("");
        PBEntryActivity.tabsAdded++;
        addTab(R.layout.tab_indicator, StringDecoder.toString(""),
                AppConfig.tabIds[0], intent, R.drawable.myfavorite_selection);

        // 生活常用页
        intent = new Intent().setClass(this, UIStandardTemplateActivity.class);
        intent.putExtra(StringDecoder.toString(""),
                StringDecoder.toString(""));
        intent.putExtra(StringDecoder.toString(""),
                StringDecoder.toString(""));
        intent.putExtra(StringDecoder.toString(""),
                StringDecoder.toString(""));
        intent.putExtra(BaseActivity.KEY_FLAG_EXTRA,
                true);
        tabTags[PBEntryActivity.tabsAdded] = StringDecoder.toString("");
        PBEntryActivity.tabsAdded++;
        addTab(R.layout.tab_indicator, StringDecoder.toString(""),
                AppConfig.tabIds[1], intent, R.drawable.lifetool_selection);

        // Adds exactly one tab at position 2 in both outcomes; the return value only decides
        // whether the error dialog appears.
        boolean parsedSuccess = loadTabsFromConfig(tabHost, sbErrorMsg);

        // The login tab is added last, at index 3, which is the index the click handler and
        // onKeyDown associate with LoginActivity.
        intent = new Intent().setClass(this, LoginActivity.class);
        if (!AppUtils.isEmpty(launchArg)) {
            intent.putExtra(StringDecoder.toString(""), launchArg);
        }

        intent.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
        tabTags[tabsAdded] = StringDecoder.toString("");
        tabsAdded++;
        addTab(R.layout.tab_indicator, StringDecoder.toString(""),
                AppConfig.tabIds[2], intent, R.drawable.bank_selection);

        // Tab 0 is the default; with a non-empty launchArg, the first tag matching a decoded name
        // case-insensitively replaces it, and with no match tab 0 stays selected.
        tabHost.setCurrentTab(0);
        currentTab = 0;
        if (!AppUtils.isEmpty(launchArg)) {
            int tabToLaunch = -1;
            for (int i = 0; i < PBEntryActivity.tabTags.length; i++) {
                if (PBEntryActivity.tabTags[i] != null && PBEntryActivity.tabTags[i].equalsIgnoreCase(StringDecoder.toString(""))) {
                    tabToLaunch = i;
                    break;
                }
            }
            if (tabToLaunch != -1) {
                this.tabHost.setCurrentTab(tabToLaunch);
                PBEntryActivity.currentTab = tabToLaunch;
            }
        }
        // currentTab changes only when the new id is one of AppConfig.tabIds, which are the tags
        // used for all four tabs here.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < AppConfig.tabIds.length; i++) {
                    if(tabId.equals(AppConfig.tabIds[i])) {
                        PBEntryActivity.currentTab = tabHost.getCurrentTab();
                        break;
                    }
                }
            }
        });

        // Each indicator gets its own handler that captures its index; for example, with
        // currentTab 2, tapping indicator 2 calls GoHome, tapping indicator 3 switches tabs, and
        // tapping an already selected tab 0 does nothing.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            final int index = i;
            tabHost.getTabWidget().getChildAt(i)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(index == PBEntryActivity.currentTab) {
                                if(index == 1 || index == 2) {
                                    UIStandardTemplateActivity.GoHome();
                                }
                                if(index == 3) {
                                    LoginActivity.dismissWebView();
                                }
                            } else {
                                tabHost.setCurrentTab(index);
                                PBEntryActivity.currentTab = index;
                            }
                        }
                    });
            // The handler ignores hasFocus, so any focus change on an indicator whose index
            // differs from currentTab selects that indicator's tab, which keeps key or trackball
            // focus moves in step with the tab shown.
            tabHost.getTabWidget().getChildAt(i)
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            AppUtils.logDebug(
                                    StringDecoder.toString(""),
                                    new StringBuilder(
                                            StringDecoder.toString(""))
                                            .append(PBEntryActivity.currentTab)
                                            .append(StringDecoder
                                                    .toString(""))
                                            .append(index).toString());
                            if (index != PBEntryActivity.currentTab) {
                                PBEntryActivity.currentTab = index;
                                tabHost.setCurrentTab(index);
                            }
                        }
                    });
        }

        // Shown after setup, so the tabs exist behind the dialog when config loading failed.
        if (!parsedSuccess) {
            AppUtils.showAlertDialog(
                    this,
                    StringDecoder.toString(""),
                    sbErrorMsg.toString(),
                    StringDecoder.toString(""));
        }

        // Runs last, so any login screen it starts opens on top of the fully built tabs.
        relaunchLoginForResult();
    }

    /**
     * Reads six extras from the launching intent and, only when the page extra equals a decoded
     * value case-insensitively, copies them into a LoginActivity intent started with request code
     * 123123; onActivityResult has no case for that code, so the result only reaches super.
     */
    private final void relaunchLoginForResult() {
        Intent i = getIntent();
        String titleOfLoginPage = AppUtils.getExtra(i, StringDecoder.toString(""));
        String leftButtonText = AppUtils.getExtra(i, StringDecoder.toString(""));
        String loginTitle = AppUtils.getExtra(i, StringDecoder.toString(""));
        String headerName = AppUtils.getExtra(i, StringDecoder.toString(""));
        String actionClassName = AppUtils.getExtra(i, StringDecoder.toString(""));
        String domURI = AppUtils.getExtra(i, StringDecoder.toString(""));
        if (domURI.equalsIgnoreCase(StringDecoder.toString(""))) {
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.toString(""),
                    titleOfLoginPage);
            intent.putExtra(StringDecoder.toString(""), leftButtonText);
            intent.putExtra(StringDecoder.toString(""), loginTitle);
            intent.putExtra(StringDecoder.toString(""), headerName);
            intent.putExtra(StringDecoder.toString(""), actionClassName);
            intent.putExtra(StringDecoder.toString(""), domURI);
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 123123);
        }
    }

    /**
     * Reads a child element from the application's result element; either way it adds one tab
     * tagged AppConfig.tabIds[3] at position tabsAdded, returning false when no element was found
     * and true otherwise, with the two intents differing only in their extras.
     */
    public boolean loadTabsFromConfig(TabHost host, StringBuffer sbErrorMsg) {
        Element xml = null;
        try {
            xml = XmlUtils.getChild(CrashApplication.getInstance()
                    .getResultElement(), "");
        } catch (Exception e) {
            sbErrorMsg.append(StringDecoder.toString(""));
            e.printStackTrace();
            // Nested so that a failure to save the preference cannot escape the outer catch and
            // skip the fallback tab.
            try {
                PrefStore store = PrefStore.getInstance();
                store.putString(
                        StringDecoder.toString(""),
                        StringDecoder.toString(""));
            } catch (Exception ee) {
            }

        }
        if (null == xml) {
            Intent intent = new Intent().setClass(this, UIStandardTemplateActivity.class);
            intent.putExtra(StringDecoder.toString(""),
                    StringDecoder.toString(""));
            intent.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
            tabTags[PBEntryActivity.tabsAdded] = StringDecoder.toString("");
            PBEntryActivity.tabsAdded++;
            addTab(R.layout.tab_indicator, StringDecoder.toString(""),
                    AppConfig.tabIds[3],
                    intent, R.drawable.tool_selection);
            // getChild may return null without throwing; this guarantees the dialog still gets a
            // message in that case.
            if (sbErrorMsg.length() == 0) {
                sbErrorMsg.append(StringDecoder.toString(""));
            }
            return false;
        } else {
            Intent intent = new Intent().setClass(this, UIStandardTemplateActivity.class);
            // Passes empty strings for these two keys when the config element exists.
            intent.putExtra(StringDecoder.toString(""), "");
            intent.putExtra(StringDecoder.toString(""), "");
            intent.putExtra(StringDecoder.toString(""),
                    StringDecoder.toString(""));
            intent.putExtra(BaseActivity.KEY_FLAG_EXTRA, true);
            tabTags[PBEntryActivity.tabsAdded] = StringDecoder.toString("");
            PBEntryActivity.tabsAdded++;
            addTab(R.layout.tab_indicator, StringDecoder.toString(""),
                    AppConfig.tabIds[3],
                    intent, R.drawable.tool_selection);
            return true;
        }
    }

    /**
     * Inflates the menu resource and returns true so the framework treats the menu as available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return true;
    }

    /**
     * Always returns false so the system menu is never displayed; instead BottomMenuActivity is
     * opened, but only when isTapAllowed accepts the timing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        if (isTapAllowed()) {
            showBottomMenu();
        }
        return false;
    }

    /**
     * Performs the same four actions as indices 0 to 3 in onActivityResult and always returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings: {
                Intent toSettingPage = new Intent();
                toSettingPage.setClass(this, SettingActivity.class);
                startActivity(toSettingPage);
                break;
            }
            case R.id.update: {
                Intent toUpdatePage = new Intent();
                toUpdatePage.setClass(this, UpdateActivity.class);
                toUpdatePage.putExtra(StringDecoder.toString(""), "");
                toUpdatePage.putExtra(StringDecoder.toString(""),
                        PBEntryActivity.class);
                startActivity(toUpdatePage);
                break;
            }
            case R.id.about: {
                AppUtils.showAbout(this);
                break;
            }
            case R.id.exit: {
                AppUtils.confirmExit(
                        PBEntryActivity.this,
                        StringDecoder.toString(""),
                        StringDecoder.toString(""));
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Forwards the key to the screen belonging to currentTab; any exception, such as that screen's
     * static instance being null, falls back to the default handling. For example, with currentTab
     * 3 and LoginActivity.instance null, the call throws and super.onKeyDown decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                new StringBuilder(
                        StringDecoder.toString(""))
                        .append(keyCode)
                        .append(StringDecoder.toString(""))
                        .append(currentTab).toString());
		boolean	handled = false;
        try {
            if (currentTab == 1 || currentTab == 2) {
                handled = UIStandardTemplateActivity.currentInstance.onKeyDown(keyCode, event);
            } else if (currentTab == 0) {
                // Tab 0 has no static instance, so it uses the activity currently hosted by the
                // TabActivity.
                handled = getCurrentActivity().onKeyDown(keyCode, event);
            } else {
                handled = LoginActivity.instance.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
        
    }

    /**
     * Only logs the current tab; the event is handled by the default implementation.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                new StringBuilder(StringDecoder.toString(""))
                        .append(currentTab).toString());
        return super.onTrackballEvent(event);
    }

    // Switches to a fixed tab instead of changing the title.
    @Override
    public void setTitle(int titleId) {
            // Uses the same case-insensitive tag search as onCreate and ignores titleId; tabHost
            // must already be set by onCreate, and with no match the current tab is unchanged.
            int tabToLaunch = -1;
            for (int i = 0; i < PBEntryActivity.tabTags.length; i++) {
                if (PBEntryActivity.tabTags[i] != null && PBEntryActivity.tabTags[i].equalsIgnoreCase(StringDecoder.toString(""))) {
                    tabToLaunch = i;
                    break;
                }
            }
            if (tabToLaunch != -1) {
                this.tabHost.setCurrentTab(tabToLaunch);
                currentTab = tabToLaunch;
            }
    }

    /**
     * Lifecycle callbacks here log first and then defer to the framework.
     */
    @Override
    protected void onStart() {
        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        super.onStart();
    }

    @Override
    protected void onRestart() {
        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        super.onRestart();
    }

    @Override
    protected void onResume() {
        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        // Set before anything else, so other screens can reach this one even if the method later
        // redirects.
        instance = this;
        super.onResume();
        // Starts the 500 ms window that isTapAllowed checks before the menu can open.
        lastResumeTime = System.currentTimeMillis();
        // Reapplied on every resume, so a change in the setting takes effect as soon as the user
        // returns.
        if (SettingActivity.isSnapEnabled() == true) {
            AppUtils.enableScreenshot(this);
        } else {
            AppUtils.disableScreenshot(this);
        }
        // With needsInit false and initData present, the screen stays and checks the version; with
        // needsInit set, the flag is cleared and the code falls through; with initData missing, it
        // also falls through to initialisation.
        if (!PBEntryActivity.needsInit) {
            if (AppState.getInstance().initData != null) {
                if (PBEntryActivity.firstResume) {
                    PBEntryActivity.firstResume = false;
                    // Both side menus are hidden once, on the first resume that has data.
                    View v = findViewById(R.id.left_menu);
                    if (null != v) {
                        v.setVisibility(View.GONE);
                    }
                    View vv = findViewById(R.id.right_menu);
                    if (null != vv) {
                        vv.setVisibility(View.GONE);
                    }
                }
                AppManager.getInstance().checkVersion();
                return;
            }
        } else {
            PBEntryActivity.needsInit = false;
        }

        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        // Replaces this screen with PBInitActivity; finish ensures that a back press from
        // initialisation cannot return here.
        Intent intent = new Intent();
        intent.setClass(this, PBInitActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppUtils.logLifecycle(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        // Clears the static reference so it does not keep a destroyed activity alive.
        instance = null;
        super.onDestroy();
    }

    /**
     * Inflates the indicator with attachToRoot false, because the TabHost attaches it itself. The
     * layout's root must be a RelativeLayout containing icon and title views, otherwise the casts
     * fail. The tag is what tab change listeners receive and what the tag searches compare. Always
     * returns true.
     */
    private final boolean addTab(int layoutResId, CharSequence label,
                                 String tag, Intent content, int iconId) {
        TabWidget tabs = getTabWidget();
        RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(layoutResId,
                tabs, false);
        ((ImageView) tabIndicator.findViewById(R.id.icon))
                .setImageResource(iconId);
        ((TextView) tabIndicator.findViewById(R.id.title)).setText(label);
        TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tag).setIndicator(tabIndicator)
                .setContent(content);

        tabHost.addTab(tabSpec);

        return true;
    }

    /**
     * Initialises the left menu every time it opens; it needs slidingLayout to be set by onCreate.
     */
    public static void toggleLeftMenu() {
        if (slidingLayout.isLeftMenuShown()) {
            slidingLayout.closeLeftMenu();
        } else {
            slidingLayout.initLeftMenu();
            slidingLayout.openLeftMenu();
        }
    }

    /**
     * Mirrors toggleLeftMenu for the right menu.
     */
    public static void toggleRightMenu() {
        if (slidingLayout.isRightMenuShown()) {
            slidingLayout.closeRightMenu();
        } else {
            slidingLayout.initRightMenu();
            slidingLayout.openRightMenu();
        }
    }


    /**
     * Consumes only the back key and only while the right menu is open; an open left menu is not
     * considered, and any exception, for example slidingLayout still null, yields false.
     */
    public static boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (slidingLayout.isRightMenuShown()) {
                    slidingLayout.closeRightMenu();
                    ret = true;
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Logs only; the view argument is not read.
     */
    public static void logViewClick(View v) {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                StringDecoder.toString(""));

    }

    /**
     * The public View-parameter form matches the android:onClick handler signature.
     */
    public void settingOnClick(View view) {
        Intent toSettingPage = new Intent();
        toSettingPage.setClass(this, SettingActivity.class);
        startActivity(toSettingPage);
    }

    public void aboutOnClick(View view) {
        Intent toAboutPage = new Intent();
        toAboutPage.setClass(this, AboutBankActivity.class);
        startActivity(toAboutPage);
    }

    /**
     * Opens LoginActivity with a decoded extra; myAccountOnClick and anQuanJiaoYuOnClick build the
     * same kind of intent.
     */
    public void imageUnloginOnClick(View view) {
        Intent toLoginPageIntent = new Intent();
		toLoginPageIntent.putExtra(StringDecoder.toString(""),
				StringDecoder.toString(""));
        toLoginPageIntent.setClass(PBEntryActivity.this, LoginActivity.class);
        startActivity(toLoginPageIntent);
    }

    public void myAccountOnClick(View view) {
		Intent toLoginPageIntent = new Intent();
		toLoginPageIntent.putExtra(StringDecoder.toString(""),
				StringDecoder.toString(""));
        toLoginPageIntent.setClass(PBEntryActivity.this, LoginActivity.class);
        startActivity(toLoginPageIntent);
    }

    public void anQuanJiaoYuOnClick(View view) {
    	Intent toLoginPageIntent = new Intent();
		toLoginPageIntent.putExtra(StringDecoder.toString(""),
				StringDecoder.toString(""));
        toLoginPageIntent.setClass(PBEntryActivity.this, LoginActivity.class);
        startActivity(toLoginPageIntent);
    }

    /**
     * A failure to open the named URL is reported with the exception message instead of
     * propagating.
     */
    public void newsOnClick(View view) {
        try {
            PBUrlUtils.openUrlByName(PBEntryActivity.this, StringDecoder.toString(""));
        } catch (Exception e) {
            AppUtils.showAlertDialog(this, e.getMessage());
        }
    }

    /**
     * Same error handling as newsOnClick, with a different URL name.
     */
    public void ywtZhuCeOnClick(View view) {
        try {
            PBUrlUtils.openUrlByName(PBEntryActivity.this, StringDecoder.toString(""));
        } catch (Exception e) {
            AppUtils.showAlertDialog(this, e.getMessage());
        }
    }

    /**
     * Delegates the page opening to PBLuBaseFunc, passing this activity as the context.
     */
    public void iWantShareOnClick(View view) {
        PBLuBaseFunc.openHelpPage(PBEntryActivity.this);
    }

    public void WXBankOnClick(View view) {
        PBLuBaseFunc.openServicePage(PBEntryActivity.this);
    }

    /**
     * Sends the menu labels in order with MODE_OK; request code 955550108 must match the case in
     * onActivityResult for the choice to be acted on.
     */
    private final void showBottomMenu() {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.toString(""),
                StringDecoder.toString(""));
        intent.putExtra(StringDecoder.toString(""),
                BottomMenuActivity.MODE_OK);
        // Copies the array into an ArrayList because putStringArrayListExtra only accepts that
        // type.
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < this.menuItems.length; i++) {
            items.add(this.menuItems[i]);
        }
        intent.putStringArrayListExtra(StringDecoder.toString(""),
                items);
        intent.setClass(this, BottomMenuActivity.class);
        startActivityForResult(intent, 955550108);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                new StringBuilder(
                        StringDecoder.toString(""))
                        .append(requestCode)
                        .append(StringDecoder.toString(""))
                        .append(resultCode).toString());
        // Only the bottom-menu request is handled here; every other code passes straight to super.
        switch (requestCode) {
            case 955550108: {
                String menuType = "";
                // Without data the menu type stays "", so the choice is ignored unless that equals
                // the decoded type.
                if (data != null) {
                    menuType = data.getStringExtra(StringDecoder
                            .toString(""));
                }
                if (StringDecoder.toString("").equalsIgnoreCase(
                        menuType)) {
                    if (resultCode == RESULT_OK) {
                        // A missing index defaults to -1, which matches no branch, so nothing
                        // happens.
                        int index = data
                                .getIntExtra(
                                        StringDecoder.toString(""),
                                        -1);
                        if (index == 0) {
                            // setting
                            Intent toSettingPage = new Intent();
                            toSettingPage.setClass(this, SettingActivity.class);
                            startActivity(toSettingPage);
                        } else if (index == 1) {
                            // update
                            Intent toUpdatePage = new Intent();
                            toUpdatePage
                                    .setClass(this, UpdateActivity.class);
                            toUpdatePage.putExtra(
                                    StringDecoder.toString(""), "");
                            toUpdatePage.putExtra(
                                    StringDecoder.toString(""),
                                    PBEntryActivity.class);
                            startActivity(toUpdatePage);
                        } else if (index == 2) {
                            // about
                            AppUtils.showAbout(this);
                        } else if (index == 3) {
                            // exit
                            AppUtils.confirmExit(
                                    PBEntryActivity.this,
                                    StringDecoder
                                            .toString(""),
                                    StringDecoder
                                            .toString(""));
                        }
                    }
                }
                break;
            }
        }
        // Always called, so the framework and any hosted activity still see every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Ignores menu requests that arrive within 500 ms of resuming.
    private final boolean isTapAllowed() {
        // Any exception thrown while logging falls through to the final return true, so errors
        // never block the menu.
        try {
            AppUtils.logDebug(StringDecoder.toString(""),
                    new StringBuilder(StringDecoder.toString(""))
                            .append(lastResumeTime).toString());
            long current = System.currentTimeMillis();
            AppUtils.logDebug(StringDecoder.toString(""),
                    new StringBuilder(StringDecoder.toString(""))
                            .append(current).toString());
            // The check is strict: with a resume at 1000 ms, a request at 1500 is refused because
            // the difference is exactly 500, while one at 1501 is allowed.
            if (current - lastResumeTime > 500L) {
                AppUtils.logDebug(
                        StringDecoder.toString(""),
                        StringDecoder.toString(""));
                return true;
            } else {
                AppUtils.logDebug(
                        StringDecoder.toString(""),
                        StringDecoder.toString(""));
                return false;
            }

        } catch (Exception e) {
        }
        return true;
    }
}
