/*
 * Hosts one WebView screen whose content is chosen by intent extras: a node looked up in the app's
 * XML configuration (its URL is fetched on a background thread), a direct URL, or both. onCreate
 * parses the intent, and renderContent picks the path by mode; background results come back
 * through MessageHandler on the main thread, which either opens the fetched URL or loads an HTML
 * error page. URLs the page navigates to pass through handleUrlOverride, which hands custom
 * schemes and commands to helper objects; onActivityResult later routes their results back by
 * request code. Two JavaScript bridge objects answer the page through invokeJsCallback. The
 * WebView callbacks, the bridge and onKeyDown share state through pendingUrl, lastUrl,
 * pendingRedirect and showProgress.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.CMBStoreFunc;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.service.SMSListenService;
import cmb.pb.ui.cmbwidget.CmbTitleBar;
import cmb.pb.util.CrashApplication;
import cmb.MiscHelper;
import cmb.AppKeys;
import cmb.PhotoHelper;
import cmb.PickerHelper;
import cmb.XmlUtils;
import cmb.SmsHelper;
import cmb.PayHelper;
import cmb.AppConfig;
import cmb.ActivityTransitions;
import cmb.DialogHelper;
import cmb.NfcHelper;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.CameraHelper;
import cmb.CodePay;
import cmb.BrowserHelper;
import cmb.PrefStore;
import cmb.JsResultCallback;
import cmb.EventTracker;
import cmb.Navigator;
import cmb.ExternalOpener;
import cmb.FileChooser;
import cmb.AppUtils;
import cmb.TransferUtil;
import cmb.CountdownTimer;
import cmb.AuthSession;
import cmb.ExtraKeys;
import cmb.TransferHelper;
import cmb.QrScanHelper;
import cmb.MiscUtil;
import cmb.GpsHelper;
import cmb.Callbacks;
import cmb.PendingJsResult;
import cmb.ConfirmDialog;
import cmb.StringSplitter;
import cmb.HashUtil;
import cmb.AccountHelper;
import cmb.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class PBWebViewActivity extends BaseActivity
{
	/**
	 * Mode values select the branch taken in both parseIntent and renderContent. MODE_UNSET is
	 * what parseIntent sees when the intent has no mode extra; then neither method matches a
	 * branch, so the screen gets the template layout and loads nothing.
	 */
	public static int MODE_UNSET = -1;
	public static int MODE_ELEMENT = 0;
	public static int MODE_URL = 1;
	public static int MODE_ELEMENT_URL = 2;

	/**
	 * Intent extra key whose value parseIntent stores in sessionId; loadElementInBackground passes
	 * it on to PBLuBaseFunc.fetchUrl.
	 */
	public static String EXTRA_KEY_URL = StringDecoder.toString("");
	private static String TAG = StringDecoder.toString("");

	public static int sentinelValue = 955550022;

	private int touchSlop;
	/**
	 * The initial value is always overwritten by parseIntent, which falls back to MODE_UNSET, not
	 * to this default.
	 */
	private int mode = MODE_ELEMENT;
	private String pageUrl = "";
	/**
	 * pageId names the configuration node; pageElement is that node once found. pageElement is
	 * read later by openUrl for the title-bar style, by updateTitle and MSG_ELEMENT for the title,
	 * and by hasLocalDocument.
	 */
	protected String pageId = null;
	protected Element pageElement;
	private String sessionId = "";
	/**
	 * Set by the page through setAndroidGoBack. While non-empty, the back key navigates here
	 * instead of leaving. Every onPageStarted clears it, so it lasts only until the next load
	 * begins.
	 */
	private String pendingUrl = "";
	private WebView webView = null;
	private PBWebViewActivity.MessageHandler messageHandler = new PBWebViewActivity.MessageHandler();
	/**
	 * While true, onKeyDown swallows the back key without doing anything. loadHtml resets it to
	 * false each time it rebuilds the page.
	 */
	private boolean handled = false;
	/**
	 * Set by cancelLoading and cleared by openUrl and navigateTo. While set, onPageFinished and
	 * onReceivedTitle skip their work, so a stopped load neither dismisses progress nor changes
	 * the title.
	 */
	boolean pageStopped = false;
	private JsResultCallback jsCallback = null;
	/**
	 * Released and nulled by releaseLoader; a null value makes that release a no-op.
	 */
	private Callbacks loader = null;

	/**
	 * Taken from BaseActivity.KEY_FLAG_EXTRA. When true, onCreate only registers the activity in a
	 * static slot, and the page is first rendered by onResume through reloadPage. It also changes
	 * back-key handling and adds the title-bar icon.
	 */
	private boolean fromEntry = false;
	private int slotIndex = -1;
	/**
	 * Recomputed by handleUrlOverride from a parameter of each ordinary URL. onPageStarted reads
	 * it right after that call to decide whether to show the progress dialog for the load.
	 */
	private boolean showProgress = true;

	/**
	 * Read when the page sends the reload event: true finishes the screen, and false re-renders it
	 * in place.
	 */
	private boolean reloadOnBack = false;

	/**
	 * JS alert, confirm and prompt results still waiting for the user. Each button removes its
	 * entry, and onDestroy cancels whatever is left, so the page's JavaScript, which waits for
	 * confirm or cancel, is not left blocked.
	 */
	private List<PendingJsResult> pendingDialogs = new ArrayList<PendingJsResult>();

	/**
	 * The helpers are created per command in handleUrlOverride, mostly as a fresh instance each
	 * time. onActivityResult creates one only when the field is null, so a result reaches the
	 * instance that started the request whenever the activity still holds it.
	 */
	private FileChooser fileChooser = null;
	private PickerHelper pickerHelper = null;
	private QrScanHelper qrHelper = null;
	private CountdownTimer navHelper = null;
	private BrowserHelper browserHelper = null;
	private CameraHelper cameraHelper = null;
	private PhotoHelper photoHelper = null;
	private SmsHelper smsHelper = null;
	private TransferHelper transferHelper = null;
	private MiscHelper miscHelper = null;
	private NfcHelper nfcHelper = null;
	private PayHelper payHelper = null;
	private AppKeys cardHelper = null;
	private ExtraKeys signHelper = null;

	/**
	 * Together these let shouldOverrideUrlLoading drop a second, back-to-back request for the same
	 * custom URL. onPageStarted and shouldOverrideUrlLoading both record the last URL seen.
	 */
	private String lastUrl = null;
	private String pendingRedirect = "";

	/**
	 * Screen width in pixels; the swipe-back thresholds in isSwipeBack are fractions of it.
	 */
	private int displayWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

		// Captured once, so the swipe thresholds do not follow a later rotation.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();

		AppUtils.logInfo(TAG, StringDecoder.toString(""));

		StringBuffer errorText = new StringBuffer();

		Looper looper = Looper.myLooper();
		// Must exist before any page can call setAndroidGoBack, which posts its messages to this
		// handler.
		this.titleHandler = new TitleTextHandler(looper);

		this.jsCallback = new JsResultCallback();

		// On failure the reason is appended to errorText, and this method returns before any
		// content or slot registration happens.
		if (!parseIntent(errorText))
		{
			setContentView(R.layout.error);

			// With no current activity recorded, the app state is treated as lost. It is
			// reinitialised, the init screen is started, and the process exits instead of showing
			// an error.
			if (AppState.getInstance().currentActivity == null)
			{
				AppUtils.warn(TAG, StringDecoder.toString(""));
				AppState.getInstance().init(this, 0);
				AppState.getInstance().resetState();

				Intent intent = new Intent();
				intent.setClass(this, PBInitActivity.class);
				startActivity(intent);
				finish();
				AppUtils.exitProcess();
			}
			else
			{
				String err = errorText.toString();
				// Errors containing both marker substrings get a plain alert that leaves the
				// activity open. Every other error uses showErrorDialog, whose button finishes the
				// activity.
				if (err != null && err.contains(StringDecoder.toString(""))
					&& err.contains(StringDecoder.toString("")))
				{
					AppUtils.showAlertDialog(PBWebViewActivity.this, StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else
				{
					showErrorDialog(PBWebViewActivity.this,
						StringDecoder.toString(""),
						StringDecoder.toString("") + errorText.toString(), StringDecoder.toString(""));
				}
			}

			return;
		}

		if (fromEntry)
		{
			// Registration is skipped when slotIndex is negative, which is also the default when
			// the extra is missing. The logged-in state decides which static array owns the slot.
			if (this.slotIndex >= 0)
			{
				if (AppState.getInstance().isLoggedIn())
				{
					PBContainerActivity.tabActivities[this.slotIndex] = this;
				}
				else
				{
					PBEntryActivity.activities[this.slotIndex] = this;
				}
			}
		}
		else
		{
			AppUtils.warn(TAG, StringDecoder.toString(""));
			// Non-entry screens render right away. Entry screens wait for onResume, which renders
			// them on every resume.
			renderContent();
		}
	}

	/**
	 * Re-creates the template layout and starts loading by mode. MODE_ELEMENT fetches the node
	 * with no behavior, MODE_ELEMENT_URL passes pageUrl as the behavior for the fetch, and
	 * MODE_URL opens pageUrl directly and hides the relogin button. Any exception ends in the
	 * finishing error dialog. reloadPage calls this too, so each reload fetches again.
	 */
	private final void renderContent()
	{
		setContentView(R.layout.webviewtemplate);

		AppUtils.logDebug(TAG, StringDecoder.toString("") + this.fromEntry);

		try
		{
			if (PBWebViewActivity.MODE_ELEMENT == this.mode)
			{
				loadElement(this.pageElement);
			}
			else if (PBWebViewActivity.MODE_ELEMENT_URL == this.mode)
			{
				showElement(this.pageElement, this.pageUrl);
			}
			else if (PBWebViewActivity.MODE_URL == this.mode)
			{
				openUrl(this.pageUrl, "");
				bindTitleBar();
				Button btnRelogin = (Button) findViewById(R.id.gBtnGoRelogin);
				if (btnRelogin != null)
				{
					btnRelogin.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showErrorDialog(PBWebViewActivity.this,
				StringDecoder.toString(""),
				StringDecoder.toString("") + e.getMessage() + "",
				StringDecoder.toString(""));
		}

	}

	/**
	 * Reads the common extras first and then the mode-specific ones. It returns false only in the
	 * element modes, when the node id is missing, the configuration tree cannot be obtained, or
	 * the id is not found in it. MODE_URL accepts whatever URL extra is present.
	 */
	private final boolean parseIntent(StringBuffer errorText)
	{
		Intent intent = getIntent();
		this.sessionId = intent.getStringExtra(PBWebViewActivity.EXTRA_KEY_URL);

		this.fromEntry = intent.getBooleanExtra(BaseActivity.KEY_FLAG_EXTRA, false);
		this.reloadOnBack = intent.getBooleanExtra(StringDecoder.toString(""), false);
		this.slotIndex = intent.getIntExtra(StringDecoder.toString(""), -1);

		this.mode = intent.getIntExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_UNSET);

		if (PBWebViewActivity.MODE_ELEMENT == this.mode)
		{
			this.pageId = intent.getStringExtra(StringDecoder.toString(""));
			if (this.pageId == null)
			{
				errorText.append(StringDecoder.toString(""));
				return false;
			}

			Element resultElement;
			try
			{
				// The tree searched depends on login state: getResultElement while logged out and
				// getConfigElement while logged in. The same id can therefore resolve to different
				// nodes.
				if (!AppState.getInstance().isLoggedIn())
				{
					resultElement = CrashApplication.getInstance().getResultElement();
				}
				else
				{
					resultElement = CrashApplication.getInstance().getConfigElement();
				}

			}
			catch (Exception e)
			{
				errorText.append(StringDecoder.toString("") + e.getMessage() + "");
				return false;

			}

			this.pageElement = XmlUtils.findNode(resultElement, this.pageId);

			if (this.pageElement == null)
			{
				errorText.append(StringDecoder.toString(""));

				return false;
			}

		}
		else if (PBWebViewActivity.MODE_URL == this.mode)
		{
			this.pageUrl = intent.getStringExtra(StringDecoder.toString(""));
		}
		else if (PBWebViewActivity.MODE_ELEMENT_URL == this.mode)
		{
			this.pageId = intent.getStringExtra(StringDecoder.toString(""));
			if (this.pageId == null)
			{
				errorText.append(StringDecoder.toString(""));
				return false;
			}

			Element resultElement;
			try
			{
				if (!AppState.getInstance().isLoggedIn())
				{
					resultElement = CrashApplication.getInstance().getResultElement();
				}
				else
				{
					resultElement = CrashApplication.getInstance().getConfigElement();
				}
			}
			catch (Exception e)
			{
				errorText.append(StringDecoder.toString("") + e.getMessage() + "");
				return false;

			}

			this.pageElement = XmlUtils.findNode(resultElement, this.pageId);
			if (this.pageElement == null)
			{
				errorText.append(StringDecoder.toString(""));
				return false;
			}

			// Read only after the node is found. A missing URL extra here is not treated as an
			// error.
			this.pageUrl = intent.getStringExtra(StringDecoder.toString(""));
		}

		return true;
	}

	/**
	 * The single button dismisses the dialog and finishes the given activity, so every error shown
	 * this way ends the screen.
	 */
	private final void showErrorDialog(final Activity activity, final String title, final String message, final String buttonText)
	{
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setPositiveButton(buttonText, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
	}

	private final void bindTitleBar()
	{
		// The title bar's back button sends KEYCODE_BACK with a null event, so it goes through the
		// same back logic as the hardware key.
		CmbTitleBar alphaTitleBar = (CmbTitleBar) findViewById(R.id.cmbTitleBar);
		if (alphaTitleBar != null)
		{
			alphaTitleBar.setOnBackClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					PBWebViewActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});

		}
	}

	public boolean loadElement(Element element) throws Exception
	{
		// The same as showElement with no behavior.
		return showElement(element, null);
	}

	public boolean showElement(Element element, String behavior) throws Exception
	{
		// The result is always true, because the work is asynchronous. Failures arrive later
		// through MessageHandler as MSG_SHOW_ERROR.
		this.loadElementInBackground(element, behavior);
		return true;
	}

	/**
	 * Opens a network URL in the template's WebView and then sets the title bar from pageElement.
	 * Anything that is not a network URL is wrapped into an HTML page by loadHtml. It does not
	 * replace the layout, so it relies on renderContent having set it already.
	 */
	private final void openUrl(String urlOrData, String behavior)
	{
		this.pageStopped = false;
		this.webView = (WebView) findViewById(R.id.wWebview);
		if (this.webView != null)
		{
			configureWebView(this.webView);
			if (URLUtil.isNetworkUrl(urlOrData))
			{
				WebView wv = this.webView;

				// When the node's data-source text matches the local-document marker,
				// Navigator.loadDocument loads the URL instead of a plain loadUrl.
				if (hasLocalDocument())
				{
					Navigator.loadDocument(wv, urlOrData);
				}
				else
				{
					wv.loadUrl(urlOrData);
				}

				Attribute titleBarStyleAttribute = null;
				if (this.pageElement != null)
				{
					// An explicit style attribute on the node overrides the default rule below.
					// One value hides the bar and returns before updateTitle, and another shows
					// it.
					titleBarStyleAttribute = this.pageElement.attribute(StringDecoder.toString(""));
				}

				if (titleBarStyleAttribute != null)
				{

					String titleBarStyle = titleBarStyleAttribute.getValue();
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + titleBarStyle);

					if (titleBarStyle != null)
					{
						if (titleBarStyle.equalsIgnoreCase(StringDecoder.toString("")))
						{
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
							hideTitleBar();
							return;
						}
						else if (titleBarStyle.equalsIgnoreCase(StringDecoder.toString("")))
						{
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
							showTitleBar();
						}
					}
				}
				else
				{
					// Without a style attribute, the bar is shown when
					// PBLuBaseFunc.isInvalidResponse reports true for the node. Otherwise it is
					// hidden, and the method returns without setting a title.
					if (this == null || PBLuBaseFunc.isInvalidResponse(this.pageElement))
					{

						showTitleBar();

					}
					else
					{
						hideTitleBar();
						return;
					}
				}

				// A null argument makes updateTitle fall back to the node's title child.
				updateTitle(null);
			}
			else
			{
				loadHtml("", StringDecoder.toString("") + urlOrData + "", 0);
			}

		}
	}

	/**
	 * Rebuilds the screen from the template and shows generated HTML in it. Because setContentView
	 * creates a fresh WebView, configureWebView must run again to reinstall the clients and bridge
	 * objects. Empty title or data are replaced by default texts. Action 1 loads the data as raw
	 * HTML unless it equals a marker value; every other action wraps it in the page template.
	 */
	private final void loadHtml(final String title, final String dataOrUrl, final int action)
	{
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + action);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + title);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + dataOrUrl);

		// Clears the back-key block, so a page rebuilt here always lets the back key through.
		this.handled = false;
		setContentView(R.layout.webviewtemplate);

		this.webView = (WebView) findViewById(R.id.wWebview);
		configureWebView(this.webView);

		if (this.webView != null)
		{
			this.webView.setVisibility(View.VISIBLE);
		}
		View welcomeLayout = findViewById(R.id.welcomeLayout);
		if (welcomeLayout != null)
		{
			// The welcome layout is hidden so only the WebView content is visible.
			welcomeLayout.setVisibility(View.GONE);
		}

		String actionTitle = title;
		if (actionTitle == null || actionTitle.length() == 0)
		{
			actionTitle = StringDecoder.toString("");
		}
		String actionData = dataOrUrl;
		if (actionData == null || actionData.length() == 0)
		{
			actionData = StringDecoder.toString("");
		}

		String head = StringDecoder.toString("") + actionTitle + StringDecoder.toString("") + StringDecoder.toString("") + StringDecoder.toString("")
			+ actionData + StringDecoder.toString("") + StringDecoder.toString("");

		if (this.webView != null)
		{
			if (action == 1 && !actionData.equalsIgnoreCase(StringDecoder.toString("")))
			{
				this.webView.loadDataWithBaseURL("", actionData, StringDecoder.toString(""), StringDecoder.toString(""),
					"");

			}
			else
			{
				this.webView.loadDataWithBaseURL("", head, StringDecoder.toString(""), StringDecoder.toString(""),
					"");

			}
		}

		updateTitle(actionTitle);

		bindTitleBar();
	}

	/**
	 * Back handling runs in a fixed order: the handled block, then the entry screen's dispatcher,
	 * then a pending go-back URL, then the login prompt for entry screens, and finally finish. For
	 * example, after setAndroidGoBack stored a URL, one back press stops the current load, opens
	 * that URL and clears it, and the next press leaves the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			if (this.handled)
				return true;

			if (this.fromEntry && PBLuBaseFunc.dispatchKeyEvent(keyCode, event))
				return true;

			if (!AppUtils.isEmpty(this.pendingUrl) && this.webView != null)
			{
				this.webView.stopLoading();
				navigateTo(this.pendingUrl);
				this.pendingUrl = "";
				return true;

			}

			if (this.fromEntry)
			{
				showLoginPrompt();
				return true;
			}
			else
			{
				this.pendingUrl = "";

				if (this.webView != null)
				{
					this.webView.stopLoading();
					// Nulling the field also makes later invokeJsCallback calls skip posting to
					// the page.
					this.webView = null;
				}
				finish();
				return true;
			}

		}
		else if (event == null)
		{
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stops the current load and marks it stopped, so its finish and title callbacks become no-ops
	 * until openUrl or navigateTo starts another load.
	 */
	public void cancelLoading()
	{
		this.pageStopped = true;

		WebView webView = this.webView;

		if (webView != null)
		{
			webView.stopLoading();
		}
	}

	/**
	 * Installs everything a page in this screen relies on: the swipe-back touch listener,
	 * settings, the download listener, URL interception, JS dialogs and the two bridge objects. A
	 * null view is ignored. It runs again on every WebView that loadHtml creates.
	 */
	private final void configureWebView(final WebView webView)
	{
		if (webView != null)
		{
			webView.setOnTouchListener(this.touchListener);
			webView.requestFocus();

			ActivityTransitions.prepare(webView);

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			AppUtils.setupWebView(webView);
			webSettings.setAllowFileAccess(true);

			// Passwords, form data and view state are not kept by the WebView.
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);

			webView.setSaveEnabled(false);

			// Downloads are not handled in the WebView; MyWebViewDownLoadListener hands the URL to
			// another activity.
			webView.setDownloadListener(new MyWebViewDownLoadListener());

			WebViewClient cmbWebViewClient = new WebViewClient()
			{

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
				{
					// never load a page whose certificate failed validation
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					AppUtils.logDebug(StringDecoder.toString(""), url);

					// The URL is swallowed when it repeats the last recorded URL, ignoring case,
					// and is a custom scheme or a Navigator command. Because lastUrl is reset, a
					// third request is handled again. For example, after a command URL U was just
					// handled, an immediate second request for U is dropped, and the next one goes
					// to handleUrlOverride.
					if (PBWebViewActivity.this.lastUrl != null && PBWebViewActivity.this.lastUrl.equalsIgnoreCase(url)
						&& PBWebViewActivity.this.pendingRedirect.equals("")
						&& (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0
							|| url.indexOf(StringDecoder.toString("")) == 0
							|| Navigator.isCommand(url)))
					{
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

						PBWebViewActivity.this.lastUrl = null;
						PBWebViewActivity.this.pendingRedirect = "";
						return true;

					}

					PBWebViewActivity.this.lastUrl = url;

					PBWebViewActivity.this.pendingRedirect = "";
					if (handleUrlOverride(view, url))
					{
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

						return true;
					}
					else
					{
						// An ordinary navigation ends any countdown started by an earlier command
						// before the WebView loads the page.
						PBWebViewActivity.this.releaseNavHelper();
						return super.shouldOverrideUrlLoading(view, url);

					}

				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Skipped for a load stopped with cancelLoading. Otherwise it sends message
					// 100 to DialogHelper.handler, the same message every path sends after showing
					// DialogHelper.showProgress, and makes the view visible.
					if (!PBWebViewActivity.this.pageStopped)
					{
						DialogHelper.handler.sendEmptyMessage(100);

						view.setVisibility(View.VISIBLE);
						view.requestFocus();

						super.onPageFinished(view, url);

						// The GPS upload state is reset only while a GpsHelper listener is
						// registered.
						if (GpsHelper.listener != null)
						{
							GpsHelper.resetUpload();
						}
					}

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + errorCode
						+ StringDecoder.toString("") + description);

					// Replaces the failed page with generated HTML that contains the error code
					// and the description.
					view.loadDataWithBaseURL("", StringDecoder.toString("") + errorCode + StringDecoder.toString("")
						+ description + StringDecoder.toString("") + StringDecoder.toString(""), StringDecoder.toString(""),
						StringDecoder.toString(""), "");
				}

				// Lets onPageStarted use the same dispatcher as shouldOverrideUrlLoading.
				public boolean handleUrl(WebView view, String url)
				{
					return PBWebViewActivity.this.handleUrlOverride(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					AppUtils.logDebug(StringDecoder.toString(""), url);
					// The current URL is published in AppState and added to the event trail before
					// any interception.
					AppState.getInstance().currentUrl = url;
					EventTracker.record(StringDecoder.toString("") + AppUtils.getTimestamp() + StringDecoder.toString("") + url);

					PBWebViewActivity activity = PBWebViewActivity.this;

					PBWebViewActivity.this.pendingUrl = "";
					PBWebViewActivity.this.lastUrl = url;
					PBWebViewActivity.this.pendingRedirect = "";

					// For ordinary URLs, handleUrlOverride returns false but first updates
					// showProgress from the URL's parameters, so the check just below already uses
					// this URL's setting.
					if (handleUrl(view, url))
					{
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					}
					else
					{
						if (PBWebViewActivity.this.showProgress)
						{
							DialogHelper.showProgress(activity, "", StringDecoder.toString(""));
							if (DialogHelper.progressDialog != null)
							{
								// The back key on the progress dialog only sends message 100; it
								// does not reach the activity's back handling.
								DialogHelper.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
								{

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
									{
										boolean handled = false;
										switch (keyCode)
										{
											case KeyEvent.KEYCODE_BACK:
											{
												DialogHelper.handler.sendEmptyMessage(100);
												handled = true;
												break;
											}
											default:
												break;
										}
										return handled;
									}
								});

								DialogHelper.progressDialog.setCanceledOnTouchOutside(true);
							}
						}

						view.setVisibility(View.VISIBLE);
						super.onPageStarted(view, url, favicon);

					}
				}
			};

			webView.setWebViewClient(cmbWebViewClient);

			WebChromeClient chromeClient = new WebChromeClient()
			{

				// Returning true tells the WebView that this code owns the alert. The result is
				// always settled: confirmed at once when the activity is finishing, confirmed by
				// the OK button, or cancelled if building the dialog throws.
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(PBWebViewActivity.this);

					final PendingJsResult pending = new PendingJsResult(null, result);
					try
					{
						dialog.setTitle(StringDecoder.toString(""));
						dialog.setMessage(message);
						dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									pending.confirm();
									PBWebViewActivity.this.pendingDialogs.remove(pending);
								}
								catch (Exception ex)
								{
								}
							}
						});

						// A non-cancelable dialog makes sure the only way out is the button that
						// confirms the result.
						dialog.setCancelable(false);

						if (PBWebViewActivity.this.isFinishing())
						{
							AppUtils.logDebug(TAG, StringDecoder.toString(""));
							result.confirm();
						}
						else
						{
							pending.attach(dialog.show());

							PBWebViewActivity.this.pendingDialogs.add(pending);
						}
					}
					catch (Exception e)
					{
						AppUtils.logDebug(TAG, StringDecoder.toString("") + e.toString());

						try
						{
							pending.cancel();
							PBWebViewActivity.this.pendingDialogs.remove(pending);
						}
						catch (Exception ex)
						{
						}
					}

					return true;
				}

				// Like onJsAlert, but with a cancel button, and a finishing activity cancels
				// instead of confirming, so the page's confirm() sees false.
				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(PBWebViewActivity.this);

					final PendingJsResult pending = new PendingJsResult(null, result);

					try
					{

						dialog.setTitle(StringDecoder.toString(""));
						dialog.setMessage(message);
						dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									pending.confirm();
									PBWebViewActivity.this.pendingDialogs.remove(pending);
								}
								catch (Exception ex)
								{
								}
							}
						});
						dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									pending.cancel();
									PBWebViewActivity.this.pendingDialogs.remove(pending);
								}
								catch (Exception ex)
								{
								}
							}
						});
						dialog.setCancelable(false);

						if (PBWebViewActivity.this.isFinishing())
						{
							AppUtils.logDebug(TAG, StringDecoder.toString(""));
							pending.cancel();
						}
						else
						{
							pending.attach(dialog.show());
							PBWebViewActivity.this.pendingDialogs.add(pending);
						}
					}
					catch (Exception e)
					{
						AppUtils.logDebug(TAG, StringDecoder.toString("") + e.toString());

						try
						{
							pending.cancel();
							PBWebViewActivity.this.pendingDialogs.remove(pending);
						}
						catch (Exception ex)
						{
						}

					}

					return true;

				}

				// Shows the message and default value in the prom_dialog layout. OK returns the
				// edited text, and Cancel or dismissing the dialog cancels. This dialog stays
				// cancelable, which is why it also has a cancel listener.
				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(PBWebViewActivity.this);
					final PendingJsResult pending = new PendingJsResult(null, result);
					try
					{
						LayoutInflater factory = LayoutInflater.from(PBWebViewActivity.this);
						final View promptView = factory.inflate(R.layout.prom_dialog, null);
						TextView promptTextView = (TextView) promptView.findViewById(R.id.TextView_PROM);
						promptTextView.setText(message);
						EditText promptEditText = (EditText) promptView.findViewById(R.id.EditText_PROM);
						promptEditText.setText(defaultValue);

						dialog.setTitle(StringDecoder.toString(""));
						dialog.setView(promptView);

						dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								EditText text = (EditText) promptView.findViewById(R.id.EditText_PROM);
								String value = text.getText().toString();

								try
								{
									pending.confirmValue(value);
									PBWebViewActivity.this.pendingDialogs.remove(pending);
								}
								catch (Exception ex)
								{
								}

							}
						});
						dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									pending.cancel();
									PBWebViewActivity.this.pendingDialogs.remove(pending);
								}
								catch (Exception ex)
								{
								}
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
						{

							@Override
							public void onCancel(DialogInterface dialog)
							{
								try
								{
									pending.cancel();
									PBWebViewActivity.this.pendingDialogs.remove(pending);
								}
								catch (Exception ex)
								{
								}
							}
						});

						if (PBWebViewActivity.this.isFinishing())
						{
							AppUtils.logDebug(TAG, StringDecoder.toString(""));
							pending.cancel();
						}
						else
						{
							pending.attach(dialog.show());
							PBWebViewActivity.this.pendingDialogs.add(pending);
						}
					}
					catch (Exception e)
					{
						AppUtils.logDebug(TAG, StringDecoder.toString("") + e.toString());

						pending.cancel();
					}

					return true;
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title)
				{
					// A stopped load keeps the current title. Otherwise the page title replaces
					// it, even if it is empty; updateTitle then leaves the bar unchanged.
					if (!PBWebViewActivity.this.pageStopped)
					{
						updateTitle(title);

					}
					super.onReceivedTitle(view, title);
				}
			};

			webView.setWebChromeClient(chromeClient);

			// Bridge object for the page's go-back hook. It stores the URL that the next back
			// press opens and sends the tag to titleHandler on the main looper, which puts it on
			// the go-back button.
			Object androidGoBackObject = new Object()
			{
				@SuppressWarnings("unused")
				@JavascriptInterface
				public void setAndroidGoBack(String url, final String tag)
				{
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + tag + StringDecoder.toString("") + url);
					PBWebViewActivity.this.pendingUrl = url;

					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString(StringDecoder.toString(""), tag);
							msg.setData(data);
							PBWebViewActivity.this.titleHandler.sendMessage(msg);
						}
					});
				}
			};
			webView.addJavascriptInterface(androidGoBackObject, StringDecoder.toString(""));

			Object cmbObject = new Object()
			{
				// PrefStore key under which CodePayAddress saves and reads the identity value.
				private String accountKeyName = StringDecoder.toString("");

				@SuppressWarnings("unused")
				@JavascriptInterface
				public void setAndroidJsResult(final String url, final String data)
				{
					// Bridge methods run off the main thread, so the result is handed to
					// jsCallback on the main looper.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + url + StringDecoder.toString("") + data);

							PBWebViewActivity.this.jsCallback.invoke(url, data);
						}
					});

				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String GetAndroidJSTestResult(final String data)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					// The return value is built synchronously from the input; the posted runnable
					// only logs it.
					String result = data + StringDecoder.toString("");

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + data);

						}
					});

					result = result + StringDecoder.toString("");

					return StringDecoder.toString("") + result;
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String GetCodePayAccountNumbers()
				{
					// Returns an empty string unless AppState reports the own page as shown.
					// Otherwise the account numbers are wrapped in one of two templates chosen by
					// login state.
					if (!AppState.getInstance().isOwnPageShown())
						return "";
					String accountNumbers = CodePay.getAccountNumbers();
					if (AppState.getInstance().isLoggedIn())
					{
						return StringDecoder.toString("") + accountNumbers + StringDecoder.toString("") + StringDecoder.toString("");
					}
					else
					{
						return StringDecoder.toString("") + accountNumbers + StringDecoder.toString("") + StringDecoder.toString("");
					}
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String SetLastCodePayAccountNumbers(final String accountNumberString)
				{
					return AccountHelper.setLastAccount(accountNumberString);
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String NetPayAccount(String url, String method, String param)
				{
					String error;

					String action = StringDecoder.toString("");

					// The first method reads the stored value under CodePay.accountKey (it stays
					// empty if the read throws), sends it to the page through the callback and
					// also returns it. The second stores param as the last account. Any other
					// method returns an empty string.
					if (StringDecoder.toString("").equalsIgnoreCase(method))
					{
						String valueMobileNo = "";

						try
						{
							valueMobileNo = PrefStore.getInstance().getString(CodePay.accountKey);
						}
						catch (Exception e)
						{
						}

						error = StringDecoder.toString("") + valueMobileNo + StringDecoder.toString("");

						PBWebViewActivity.this.invokeJsCallback(action, true, url, error);
					}
					else if (StringDecoder.toString("").equalsIgnoreCase(method))
					{
						error = AccountHelper.setLastAccount(param);
					}
					else
					{
						error = "";
					}

					return error;
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String RelativeCard(String json)
				{
					String error = "";

					String action = StringDecoder.toString("");

					try
					{
						// Logged-in users get the SHA-1 hex of the mobile number. Logged-out users
						// get an empty result that is still reported as success. Only an exception
						// produces a failure callback.
						if (AppState.getInstance().isLoggedIn())
						{
							String userID = HashUtil.sha1Hex(AppState.getInstance().mobileNo);
							error = StringDecoder.toString("") + userID + StringDecoder.toString("") + StringDecoder.toString("");
						}

						PBWebViewActivity.this.invokeJsCallback(action, true, json, error);

					}
					catch (Exception e)
					{
						error = StringDecoder.toString("");
						PBWebViewActivity.this.invokeJsCallback(action, false, json, error);

					}

					return error;
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public void CMBNFCDetectDPAN(String param)
				{
					// Creates the NFC helper on first use. It shares the field with the NFC
					// command branch of handleUrlOverride, and onDestroy releases it.
					if (PBWebViewActivity.this.nfcHelper == null)
					{
						PBWebViewActivity.this.nfcHelper = new NfcHelper(PBWebViewActivity.this, webView);
					}

					PBWebViewActivity.this.nfcHelper.execute(param);
				}

				@JavascriptInterface
				public String CodePayAddress(String action, String accountNumber, String needLogin, String identity)
				{
					// For the first action, a logged-out user gets the saved identity through the
					// callback, and a logged-in user goes through startLogin. The second action
					// saves the identity first and then, depending on needLogin and login state,
					// either starts the login or reports success. For the second action and for
					// unknown actions, the return value is a fixed string.
					if (StringDecoder.toString("").equalsIgnoreCase(action))
					{
						if (!AppState.getInstance().isLoggedIn())
						{
							try
							{
								String stored = PrefStore.getInstance().getString(this.accountKeyName);
								String response = StringDecoder.toString("") + accountNumber + StringDecoder.toString("")
									+ StringDecoder.toString("") + action + StringDecoder.toString("") + StringDecoder.toString("")
									+ stored + StringDecoder.toString("") + StringDecoder.toString("");

								PBWebViewActivity.this.invokeJsCallback(StringDecoder.toString(""), true, accountNumber, response);
							}
							catch (Exception e)
							{
								return StringDecoder.toString("");
							}
						}
						else
						{
							PBWebViewActivity.this.startLogin(accountNumber, StringDecoder.toString(""), identity);
						}
					}
					else if (StringDecoder.toString("").equalsIgnoreCase(action))
					{
						try
						{
							PrefStore.getInstance().putString(this.accountKeyName, identity);
						}
						catch (Exception e)
						{
						}

						if ("".equalsIgnoreCase(needLogin) && AppState.getInstance().isLoggedIn())
						{
							PBWebViewActivity.this.startLogin(accountNumber, StringDecoder.toString(""), identity);
						}
						else
						{
							String response = StringDecoder.toString("") + accountNumber + StringDecoder.toString("") + StringDecoder.toString("")
								+ action + StringDecoder.toString("") + StringDecoder.toString("") + StringDecoder.toString("");

							PBWebViewActivity.this.invokeJsCallback(StringDecoder.toString(""), true, accountNumber, response);
						}

						return StringDecoder.toString("");
					}

					return StringDecoder.toString("");
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String GetLoginInfo(String setID)
				{
					String messageKeyID;
					// An empty setID falls back to AppConfig.defaultLoginId as the session key.
					// Details are returned only when a session exists and the own page is shown;
					// otherwise the result is an empty string.
					messageKeyID = AppConfig.defaultLoginId;
					if (!AppUtils.isEmpty(setID))
						messageKeyID = setID;

					AuthSession session = (AuthSession) AppState.getInstance().sessions.get(messageKeyID);
					if (session != null && AppState.getInstance().isOwnPageShown())
					{
						String customerId = session.customerId;
						String accountNo = session.accountNo;

						String ids = session.ids;
						String idsValue = session.idsValue;

						return StringDecoder.toString("") + customerId + StringDecoder.toString("") + StringDecoder.toString("") + accountNo
							+ StringDecoder.toString("") + StringDecoder.toString("") + ids
							+ StringDecoder.toString("") + StringDecoder.toString("") + idsValue
							+ StringDecoder.toString("") + StringDecoder.toString("");
					}

					return "";
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public String DeviceInfo(String url, String param)
				{
					String result = StringDecoder.toString("");

					String action = StringDecoder.toString("");

					try
					{
						String framework = StringDecoder.toString("");
						String version = AppConfig.appVersion;

						String phoneos = Build.VERSION.RELEASE;
						String phonmodel = Build.MODEL;

						// The device id leaves the app only as a SHA-1 hex digest.
						String deviceid = HashUtil.sha1Hex(AppUtils.getDeviceId(PBWebViewActivity.this));

						String info = StringDecoder.toString("") + framework + StringDecoder.toString("") + StringDecoder.toString("") + version
							+ StringDecoder.toString("") + StringDecoder.toString("") + phoneos
							+ StringDecoder.toString("") + StringDecoder.toString("") + phonmodel
							+ StringDecoder.toString("") + StringDecoder.toString("") + deviceid
							+ StringDecoder.toString("") + StringDecoder.toString("") + StringDecoder.toString("");

						// The device details reach the page only through the callback. The method
						// itself always returns the same fixed string, whether this succeeds or
						// throws.
						PBWebViewActivity.this.invokeJsCallback(action, true, url, info);
					}
					catch (Exception e)
					{
						String errorInfo = StringDecoder.toString("") + e.getMessage() + StringDecoder.toString("")
							+ StringDecoder.toString("") + StringDecoder.toString("") + StringDecoder.toString("");

						PBWebViewActivity.this.invokeJsCallback(action, false, url, errorInfo);
					}

					return result;
				}

			};
			webView.addJavascriptInterface(cmbObject, StringDecoder.toString(""));

		}
	}

	private final void hideTitleBar()
	{
		View titleBar = findViewById(R.id.cmbTitleBar);

		if (titleBar != null)
		{
			AppUtils.logDebug(TAG, StringDecoder.toString(""));

			titleBar.setVisibility(View.GONE);

			WebView contentWebView = (WebView) findViewById(R.id.wWebview);
			LinearLayout.LayoutParams lp;
			if (contentWebView != null)
			{
				// Removing the margins lets the WebView take the space the hidden bar used. The
				// cast assumes the WebView sits in a LinearLayout.
				lp = (LinearLayout.LayoutParams) contentWebView.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
			}
		}
	}

	private final void showTitleBar()
	{
		CmbTitleBar titleBar = (CmbTitleBar) findViewById(R.id.cmbTitleBar);

		if (titleBar != null)
		{

			// A bar in NONE mode is switched to FULL through applyTitleMode, which also reattaches
			// the back listener. A bar already in another mode is only made visible.
			if (CmbTitleBar.TitleMode.NONE == titleBar.getMode())
			{
				applyTitleMode(CmbTitleBar.TitleMode.FULL);
			}
			else
			{
				titleBar.setVisibility(View.VISIBLE);
			}

			if (this.fromEntry)
			{
				setupTitleBarIcon();
			}
		}
	}

	public void applyTitleMode(CmbTitleBar.TitleMode mode)
	{
		CmbTitleBar titleBar = (CmbTitleBar) findViewById(R.id.cmbTitleBar);

		if (titleBar != null)
		{
			// Setting the mode can change the bar's controls, so the back listener is attached
			// again each time.
			titleBar.setMode(mode);
			titleBar.setOnBackClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					PBWebViewActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
	}

	public void updateTitle(String newTitle)
	{
		String title = "";
		// A null title falls back to the node's title child. An empty result leaves the bar's
		// current text unchanged instead of blanking it.
		if (newTitle == null)
		{
			if (this.pageElement != null)
			{
				title = XmlUtils.getChildText(this.pageElement, StringDecoder.toString(""));
			}

			if (AppUtils.isEmpty(title))
				title = "";
		}
		else
		{
			title = newTitle;
		}

		if (title.length() != 0)
		{
			CmbTitleBar titleBar = (CmbTitleBar) findViewById(R.id.cmbTitleBar);
			if (titleBar != null)
			{
				titleBar.setTitleText(title);
			}
		}
	}

	/**
	 * Used for the back-key go-back URL. A network URL loads directly, with no local-document path
	 * and no title-bar handling. Anything else shows a default page and an alert. Errors only
	 * raise an alert, so the screen stays open.
	 */
	public void navigateTo(String newUrl)
	{
		try
		{
			AppUtils.logDebug(StringDecoder.toString(""), "" + newUrl);

			this.pageStopped = false;
			this.webView = (WebView) findViewById(R.id.wWebview);
			if (this.webView != null)
			{
				if (URLUtil.isNetworkUrl(newUrl))
				{
					WebView wv = this.webView;
					wv.loadUrl(newUrl);
				}
				else
				{
					loadHtml("", StringDecoder.toString(""), 0);
					AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
				}

			}
		}
		catch (Exception e)
		{
			AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage() + "",
				StringDecoder.toString(""));
		}
	}

	private final void releaseLoader()
	{
		if (this.loader != null)
		{
			this.loader.release();
			this.loader = null;
		}
	}

	/**
	 * Releases the loader. A second call does nothing, because the field is nulled.
	 */
	public void releaseResources()
	{
		releaseLoader();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppUtils.logDebug(TAG, StringDecoder.toString("") + requestCode + StringDecoder.toString("") + resultCode);

		// Routing is by request code alone. Each helper is created here only when the field is
		// null, so a result still reaches a handler after the field was cleared.
		if (requestCode == 1234)
		{
			if (this.fileChooser == null)
			{
				this.fileChooser = new FileChooser(this);
			}

			this.fileChooser.onResult(this.webView, requestCode, resultCode, data);
		}

		if (requestCode == 3333)
		{
			// A RESULT_OK for this code finishes the screen, and none of the checks below,
			// including the superclass call, run for it.
			switch (resultCode)
			{
				case Activity.RESULT_OK:
					AppUtils.logDebug(TAG, StringDecoder.toString(""));
					finish();
					break;

				default:
					break;

			}
		}
		else
		{

			if (requestCode == 4001)
			{
				if (this.pickerHelper == null)
				{
					this.pickerHelper = new PickerHelper(this);
				}

				this.pickerHelper.onResult(this.webView, requestCode, resultCode, data);
			}

			if (requestCode == 10240002)
			{
				if (this.qrHelper == null)
				{
					this.qrHelper = new QrScanHelper(this);
				}

				this.qrHelper.onResult(this.webView, requestCode, resultCode, data);
			}

			if (requestCode == 10240003)
			{
				if (this.cameraHelper == null)
				{
					this.cameraHelper = new CameraHelper(this);
				}

				this.cameraHelper.onResult(this.webView, requestCode, resultCode, data);
			}

			if (requestCode == 955551234)
			{
				if (this.photoHelper == null)
				{
					this.photoHelper = new PhotoHelper(this);
				}

				this.photoHelper.onResult(this.webView, requestCode, resultCode, data);
			}

			if (requestCode == 9716546)
			{
				if (this.payHelper == null)
				{
					this.payHelper = new PayHelper(this, this.webView);
				}

				this.payHelper.onResult(this.webView, requestCode, resultCode, data);
			}

			if (requestCode == 88880010)
			{
				if (this.smsHelper == null)
				{
					this.smsHelper = new SmsHelper(this);
				}

				this.smsHelper.onResult(this.webView, requestCode, resultCode, data);
			}

			if (requestCode == 9746454)
			{
				if (this.cardHelper == null)
				{
					this.cardHelper = new AppKeys(this, this.webView);
				}

				this.cardHelper.onResult(this.webView, requestCode, resultCode, data);

			}

			if (requestCode == 6859)
			{
				if (this.signHelper == null)
				{
					this.signHelper = new ExtraKeys(this, this.webView);
				}

				this.signHelper.onResult(this.webView, requestCode, resultCode, data);

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private final void openExternal(String url)
	{
		ExternalOpener.open(PBWebViewActivity.this, url);
	}

	private final void loadElementInBackground(final Element element, final String behavior) throws Exception
	{
		// Progress stays visible until the thread sends message 100, which each of its exit paths
		// does.
		DialogHelper.showProgress(this, "", StringDecoder.toString(""));

		if (DialogHelper.progressDialog != null)
		{
			DialogHelper.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean handled = false;
					switch (keyCode)
					{
						case KeyEvent.KEYCODE_BACK:
						{
							DialogHelper.handler.sendEmptyMessage(100);
							handled = true;
							break;
						}
						default:
							break;
					}
					return handled;
				}
			});

			DialogHelper.progressDialog.setCanceledOnTouchOutside(true);
		}
		new Thread()
		{
			@Override
			public void run()
			{
				// Gives the worker thread a looper, which any Handler created on it needs.
				// Looper.loop is never called, so the thread ends when run returns.
				Looper.prepare();

				String queryResult;
				try
				{
					queryResult = PBLuBaseFunc.fetchUrl(PBWebViewActivity.this, element, behavior, PBWebViewActivity.this.sessionId);
				}
				catch (Exception e)
				{
					AppUtils.logDebug(TAG,
						StringDecoder.toString("") + e.getMessage());

					Message msg = new Message();
					msg.what = PBWebViewActivity.MessageHandler.MSG_SHOW_ERROR;

					Bundle data = new Bundle();
					data.putString(StringDecoder.toString(""), e.getMessage());
					msg.setData(data);

					PBWebViewActivity.this.messageHandler.sendMessage(msg);
					DialogHelper.handler.sendEmptyMessage(100);
					return;
				}

				// The outcome decides the message. An exception or an empty result shows an error
				// page, a result equal to PBLuBaseFunc.defaultResult only closes progress, and any
				// other text goes to MSG_ELEMENT to be opened.
				if (queryResult.length() > 0)
				{
					if (PBLuBaseFunc.defaultResult.equalsIgnoreCase(queryResult))
					{
						DialogHelper.handler.sendEmptyMessage(100);
					}
					else
					{
						Message msg = new Message();
						msg.what = PBWebViewActivity.MessageHandler.MSG_ELEMENT;

						Bundle data = new Bundle();
						data.putString(StringDecoder.toString(""), queryResult);
						msg.setData(data);

						PBWebViewActivity.this.messageHandler.sendMessage(msg);
						DialogHelper.handler.sendEmptyMessage(100);
					}

				}
				else
				{
					Message msg = new Message();
					msg.what = PBWebViewActivity.MessageHandler.MSG_SHOW_ERROR;

					Bundle data = new Bundle();
					data.putString(StringDecoder.toString(""), StringDecoder.toString(""));
					msg.setData(data);

					PBWebViewActivity.this.messageHandler.sendMessage(msg);
					DialogHelper.handler.sendEmptyMessage(100);
				}
			}
		}.start();
	}

	/**
	 * Watches touches on the WebView for a swipe-back gesture. It always returns false, so the
	 * WebView still gets every event for scrolling and taps.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		private float downX;
		private float upX;
		private float downY;
		private float upY;
		private float moveX;
		private float moveY;

		private VelocityTracker velocityTracker;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			AppUtils.logDebug(TAG, StringDecoder.toString("") + v.getTag() + StringDecoder.toString("") + event.getAction());

			track(event);

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					this.downX = event.getRawX();
					this.downY = event.getRawY();

					break;
				}
				case MotionEvent.ACTION_UP:
				{
					this.upX = event.getRawX();
					this.upY = event.getRawY();

					int movedX = (int) (this.upX - this.downX);
					AppUtils.logDebug(TAG, StringDecoder.toString("") + this.downX + StringDecoder.toString("") + this.upX);
					AppUtils.logDebug(TAG, StringDecoder.toString("") + movedX);

					// A qualifying swipe acts like the back key. After each completed gesture the
					// tracker is recycled and created again on the next event.
					if (isSwipeBack())
					{
						PBWebViewActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}

					recycleTracker();

					break;
				}

				case MotionEvent.ACTION_MOVE:
				{
					this.moveX = event.getRawX();
					this.moveY = event.getRawY();
					int xDiff = (int) (this.moveX - this.downX);
					int yDiff = (int) (this.moveY - this.downY);

					break;
				}

				default:
					break;
			}
			return false;
		}

		// a swipe to the right that starts near the left edge counts as "back"
		private final boolean isSwipeBack()
		{
			// With a display width of 1080: vertical drift must stay under 270 and the touch must
			// start left of 360. A horizontal move over 360 counts at once, and a move over 270
			// counts only when the x velocity is above 200 px/s. For example, down at (100, 500)
			// and up at (480, 560) gives dy 60 and dx 380, so it counts as back.
			AppUtils.logDebug(TAG, StringDecoder.toString("") + Math.abs(this.upY - this.downY));
			AppUtils.logDebug(TAG, StringDecoder.toString("") + PBWebViewActivity.this.displayWidth / 4);
			if (Math.abs(this.upY - this.downY) >= PBWebViewActivity.this.displayWidth / 4)
				return false;

			if (this.downX >= PBWebViewActivity.this.displayWidth / 3)
				return false;

			if (this.upX - this.downX > PBWebViewActivity.this.displayWidth / 3)
				return true;

			final int SWIPE_MIN_VELOCITY = 200;

			//quick swipe back, check velocity
			if (this.upX > this.downX)
			{
				if (this.upX - this.downX > PBWebViewActivity.this.displayWidth / 4)
				{
					if (computeVelocity() > SWIPE_MIN_VELOCITY)
					{
						return true;
					}
				}
			}

			return false;
		}

		private final void track(MotionEvent event)
		{
			if (this.velocityTracker == null)
			{
				this.velocityTracker = VelocityTracker.obtain();
			}
			this.velocityTracker.addMovement(event);
		}

		private final int computeVelocity()
		{
			// The 1000 unit gives pixels per second. Only the size of the horizontal velocity is
			// used, not its direction.
			this.velocityTracker.computeCurrentVelocity(1000);
			return Math.abs((int) this.velocityTracker.getXVelocity());
		}

		private final void recycleTracker()
		{
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
	};

	/**
	 * The confirm button signs out to the entry screen. It falls back to
	 * AppConfig.defaultCustomerIds[3] (and finishes the existing entry activity) when there is no
	 * customer id, clears Navigator state while a WebView exists, resets AppState, starts
	 * PBEntryActivity with the id, and finishes this screen.
	 */
	public void showExitDialog()
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(StringDecoder.toString(""));
		dialog.setMessage(StringDecoder.toString(""));
		dialog.setPositiveButton("", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();

				String customerId = AppState.getInstance().getCustomerId();
				if (AppUtils.isEmpty(customerId))
				{
					customerId = AppConfig.defaultCustomerIds[3];

					if (PBEntryActivity.instance != null)
					{
						try
						{
							PBEntryActivity.instance.finish();
						}
						catch (Exception e)
						{
						}

					}
				}

				if (PBWebViewActivity.this.webView != null)
				{
					Navigator.clear(PBWebViewActivity.this);
				}

				AppState.getInstance().resetState();

				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), customerId);
				intent.setClass(PBWebViewActivity.this, PBEntryActivity.class);
				startActivity(intent);

				finish();
			}
		});

		dialog.setNegativeButton("", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				String customerId = AppState.getInstance().getCustomerId();
				if (AppUtils.isEmpty(customerId))
				{

				}
			}
		});
		dialog.show();
	}

	/**
	 * Central URL dispatcher, shared by shouldOverrideUrlLoading and onPageStarted. True means the
	 * URL was consumed. Custom action URLs, store links, event URLs, intent-launching schemes,
	 * Navigator commands and new-window links are consumed, even when unknown, in which case an
	 * alert is shown. Ordinary URLs fall through to parameter handling and return false, so the
	 * WebView loads them.
	 */
	public boolean handleUrlOverride(WebView webView, String url)
	{
		AppUtils.logDebug(StringDecoder.toString(""), url);
		if (url == null)
		{
			return false;
		}
		else if (url.indexOf(StringDecoder.toString("")) == 0)
		{
			webView.stopLoading();

			String action_info = url.substring(StringDecoder.toString("").length());
			String[] action_array = StringSplitter.split(action_info, "");

			// An action URL with no tokens is not consumed and loads as an ordinary page.
			if (action_array.length < 1)
			{

				return false;

			}

			if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{

				// The command token is run only when a second token is present.
				if (action_array.length > 1)
					AppUtils.runCommand(PBWebViewActivity.this, action_array[1]);

			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				// Four different actions all act like the back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				AppUtils.warn(TAG, StringDecoder.toString(""));
				Message msg = new Message();
				msg.what = PBWebViewActivity.MessageHandler.MSG_EXIT;
				// Exit goes through MessageHandler, which finishes the screen and ends the
				// process.
				this.messageHandler.sendMessage(msg);
				return true;
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				showExitDialog();
				return true;
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				if (this.fileChooser != null)
					this.fileChooser = null;
				// Each request gets a fresh chooser, kept in the field so that the
				// onActivityResult branch for request code 1234 reaches the same instance.
				this.fileChooser = new FileChooser(this);
				return this.fileChooser.open(webView, url);
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				// The phone target is what follows the action prefix, trimmed after a marker when
				// it is present, and is opened outside the app through openExternal.
				String callPhone = action_info.substring(StringDecoder.toString("").length());

				int mark = callPhone.indexOf(StringDecoder.toString(""));

				if (mark >= 0)
				{
					callPhone = callPhone.substring(mark + (StringDecoder.toString("")).length());
				}
				else
				{
					callPhone = callPhone.replaceFirst("", StringDecoder.toString(""));
				}
				AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString("") + callPhone);

				openExternal(callPhone);
			}
			else if (action_array[0].equalsIgnoreCase(StringDecoder.toString("")))
			{
				return QrScanHelper.respond(this, webView, url);
			}
			else if (BrowserHelper.canHandle(url))
			{
				BrowserHelper browserHelper = new BrowserHelper(this);
				return browserHelper.handle(webView, url);
			}
			else
			{
				AppUtils.logDebug(StringDecoder.toString(""), url);

				AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));

			}
			return true;
		}
		else if (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0)
		{
			CMBStoreFunc.handleStoreLink(PBWebViewActivity.this, webView, this.pageElement, url);
			return true;
		}
		else if (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0)
		{
			// The event name is the URL's last path segment. The title event sets the bar mode
			// from a query parameter, and the second event either finishes or re-renders,
			// depending on reloadOnBack.
			Uri uri = Uri.parse(url);
			String eventName = uri.getLastPathSegment();
			uri.getQuery();
			AppUtils.logDebug(TAG, StringDecoder.toString("") + eventName);

			if (StringDecoder.toString("").equalsIgnoreCase(eventName))
			{
				String title = uri.getQueryParameter(StringDecoder.toString(""));

				if (StringDecoder.toString("").equalsIgnoreCase(title))
				{
					applyTitleMode(CmbTitleBar.TitleMode.BACK);
				}
				else if (StringDecoder.toString("").equalsIgnoreCase(title))
				{
					applyTitleMode(CmbTitleBar.TitleMode.FULL);
				}
				else if (StringDecoder.toString("").equalsIgnoreCase(title))
				{
					hideTitleBar();
				}
				else
				{
					AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(eventName))
			{
				AppUtils.logDebug(TAG, StringDecoder.toString("") + this.reloadOnBack);
				webView.stopLoading();

				if (this.reloadOnBack)
				{
					finish();
					return true;
				}
				else
				{
					reloadPage();
				}
			}
			else
			{
				AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			}
			return true;
		}
		else if (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0)
		{
			try
			{
				// An app-level intent is started for this scheme. A failure to start it is
				// ignored, so the link simply does nothing.
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
			catch (Exception e)
			{
			}

			return true;
		}
		else if (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0)
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction(StringDecoder.toString(""));
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			catch (Exception ex)
			{
			}

			return true;
		}
		else if (Navigator.isCommand(url))
		{
			AppUtils.logDebug(TAG, StringDecoder.toString(""));
			String command = Navigator.getCommand(url);
			AppUtils.logDebug(TAG, StringDecoder.toString("") + command);

			// All commands except one stop the current load before being handled.
			if (!StringDecoder.toString("").equalsIgnoreCase(command))
			{
				webView.stopLoading();
			}

			if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.pickerHelper != null)
					this.pickerHelper = null;

				this.pickerHelper = new PickerHelper(this);
				this.pickerHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				TransferUtil.handle(this, webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.qrHelper != null)
					this.qrHelper = null;
				this.qrHelper = new QrScanHelper(this);
				this.qrHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (navHelper != null)
				{
					// The old countdown is stopped before it is replaced, so two timers never run
					// for one screen.
					navHelper.stop();
					navHelper = null;
				}

				navHelper = new CountdownTimer(this);
				navHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.browserHelper != null)
					this.browserHelper = null;
				this.browserHelper = new BrowserHelper(this);
				this.browserHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.cameraHelper != null)
					this.cameraHelper = null;
				this.cameraHelper = new CameraHelper(this);
				this.cameraHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				CodePay.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				AccountHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				MiscUtil.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.photoHelper != null)
					this.photoHelper = null;
				this.photoHelper = new PhotoHelper(this);
				this.photoHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.smsHelper != null)
					this.smsHelper = null;
				this.smsHelper = new SmsHelper(this);
				this.smsHelper.handle(webView, url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.transferHelper != null)
					this.transferHelper = null;
				this.transferHelper = new TransferHelper(this, webView);
				this.transferHelper.execute(url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				// The misc helper is reused across commands, unlike most helpers here, which are
				// replaced by a fresh instance for each command.
				if (this.miscHelper == null)
				{
					this.miscHelper = new MiscHelper(this, webView);
				}

				this.miscHelper.execute(url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.nfcHelper == null)
				{
					this.nfcHelper = new NfcHelper(this, webView);
				}

				this.nfcHelper.execute(url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.payHelper != null)
					this.payHelper = null;
				this.payHelper = new PayHelper(this, webView);
				this.payHelper.execute(url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.cardHelper != null)
				{
					this.cardHelper = null;
				}

				this.cardHelper = new AppKeys(this, webView);
				this.cardHelper.execute(url);
				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				if (this.signHelper != null)
				{
					this.signHelper = null;
				}

				this.signHelper = new ExtraKeys(this, webView);
				this.signHelper.execute(url);

				return true;
			}
			else if (StringDecoder.toString("").equalsIgnoreCase(command))
			{
				CmbTitleBar alphaTitleBar = (CmbTitleBar) findViewById(R.id.cmbTitleBar);
				if (alphaTitleBar != null)
				{
					// applyCommand can change the bar, so the back button is bound through
					// onKeyDown again afterwards.
					alphaTitleBar.applyCommand(this, webView, url);

					bindTitleBar();

				}

				return true;
			}
			else
			{
				AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			}

			return true;
		}

		else if (UrlHelper.hasPrefix(url, StringDecoder.toString("")))
		{
			// A new-window link opens a new instance of this activity in MODE_URL with the cleaned
			// URL, using request code 585, instead of loading in this WebView.
			webView.stopLoading();

			String dataUrl = UrlHelper.strip(UrlHelper.strip(url, StringDecoder.toString("")),
				StringDecoder.toString(""));

			Intent intent = new Intent().setClass(PBWebViewActivity.this, PBWebViewActivity.class);
			intent.putExtra(StringDecoder.toString(""), MODE_URL);
			intent.putExtra(StringDecoder.toString(""), dataUrl);
			intent.putExtra(StringDecoder.toString(""), true);

			PBWebViewActivity.this.startActivityForResult(intent, 585);

			return true;
		}
		else
		{
			// A query parameter can request the same new-window behavior for an ordinary-looking
			// URL.
			String command = Navigator.getValue(url.toLowerCase(), StringDecoder.toString(""));
			if (command != null && StringDecoder.toString("").equalsIgnoreCase(command))
			{
				webView.stopLoading();

				String dataUrl = UrlHelper.strip(UrlHelper.strip(url, StringDecoder.toString("")),
					StringDecoder.toString(""));

				Intent intent = new Intent().setClass(PBWebViewActivity.this, PBWebViewActivity.class);
				intent.putExtra(StringDecoder.toString(""), MODE_URL);
				intent.putExtra(StringDecoder.toString(""), dataUrl);
				intent.putExtra(StringDecoder.toString(""), true);

				PBWebViewActivity.this.startActivityForResult(intent, 585);

				return true;
			}
			else
			{
				// For an ordinary URL, its parameters set the title-bar visibility, the back
				// button (shown unless the hide value is given) and showProgress (re-enabled for
				// any other value). Each URL therefore resets these for its own load.
				command = Navigator.getValue(url.toLowerCase(), StringDecoder.toString(""));
				if (command != null)
				{
					if (StringDecoder.toString("").equalsIgnoreCase(command))
					{
						showTitleBar();
					}
					else if (StringDecoder.toString("").equalsIgnoreCase(command))
					{
						hideTitleBar();
					}
				}

				command = Navigator.getValue(url.toLowerCase(), StringDecoder.toString(""));
				if (StringDecoder.toString("").equalsIgnoreCase(command))
				{
					showBackButton();
				}
				else if (StringDecoder.toString("").equalsIgnoreCase(command))
				{
					hideBackButton();
				}
				else
				{
					showBackButton();
				}

				command = Navigator.getValue(url.toLowerCase(), StringDecoder.toString(""));
				if (StringDecoder.toString("").equalsIgnoreCase(command))
				{
					this.showProgress = false;
				}
				else
				{
					this.showProgress = true;
				}

			}
		}

		return false;
	}

	@Override
	protected void onDestroy()
	{

		AppUtils.warn(TAG, StringDecoder.toString(""));
		// Every outstanding JS dialog result is cancelled before the list is cleared, so no page
		// script stays waiting.
		AppUtils.logInfo(TAG, StringDecoder.toString("") + this.pendingDialogs.size());

		for (int i = 0; i < this.pendingDialogs.size(); i++)
		{
			PendingJsResult pending = this.pendingDialogs.get(i);
			if (pending != null)
			{
				try
				{
					pending.cancel();
				}
				catch (Exception ex)
				{
				}
			}
		}

		try
		{
			this.pendingDialogs.clear();
		}
		catch (Exception ex)
		{
		}

		if (this.fileChooser != null)
		{
			this.fileChooser = null;
		}

		if (this.pickerHelper != null)
		{
			this.pickerHelper = null;
		}

		// Only the countdown, misc and NFC helpers have a stop or release call; the others are
		// just dropped.
		if (navHelper != null)
		{
			navHelper.stop();
			navHelper = null;
		}

		if (this.browserHelper != null)
		{
			this.browserHelper = null;
		}

		if (this.cameraHelper != null)
		{
			this.cameraHelper = null;
		}

		if (this.photoHelper != null)
		{
			this.photoHelper = null;
		}

		if (this.smsHelper != null)
		{
			this.smsHelper = null;
		}

		if (this.transferHelper != null)
		{
			this.transferHelper = null;
		}

		if (this.miscHelper != null)
		{
			this.miscHelper.release();
			this.miscHelper = null;
		}

		if (this.nfcHelper != null)
		{
			AppUtils.warn(TAG, StringDecoder.toString(""));
			this.nfcHelper.release();
			this.nfcHelper = null;
			AppUtils.warn(TAG, StringDecoder.toString(""));
		}

		if (this.payHelper != null)
		{
			this.payHelper = null;
		}

		if (this.cardHelper != null)
		{
			this.cardHelper = null;
		}

		if (this.signHelper != null)
		{
			this.signHelper = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{

		AppUtils.logInfo(TAG, StringDecoder.toString(""));

		Intent intent = new Intent(this, SMSListenService.class);

		// The SMS listening service runs only while this screen is in the foreground; onResume
		// starts it again.
		stopService(intent);

		if (navHelper != null)
		{
			navHelper.stop();
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{

		AppUtils.logInfo(TAG, StringDecoder.toString(""));

		Intent intent = new Intent(this, SMSListenService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startService(intent);

		// The countdown stopped in onPause resumes only while its running flag is still set.
		if (navHelper != null && navHelper.running)
		{
			navHelper.resume();
		}

		// Entry screens render here, so they refetch and rebuild their content on every resume.
		if (this.fromEntry)
		{
			reloadPage();
		}

		super.onResume();
	}

	private final void releaseNavHelper()
	{

		AppUtils.logDebug(TAG, StringDecoder.toString(""));

		if (navHelper != null)
		{
			navHelper.stop();
			navHelper = null;
		}
	}

	private final boolean hasLocalDocument()
	{
		if (this.pageElement != null)
		{
			// True only when the node's data-source text matches the local-document marker;
			// openUrl then loads through Navigator.loadDocument.
			String data_from = XmlUtils.getChildText(this.pageElement, StringDecoder.toString(""));
			if (data_from.equalsIgnoreCase(StringDecoder.toString("")))
				return true;
		}
		return false;

	}

	private class MyWebViewDownLoadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{

			Uri uri = Uri.parse(url);
			// The URL is passed to another activity through an intent, and the WebView downloads
			// nothing itself.
			Intent intent = new Intent(StringDecoder.toString(""), uri);

			PBWebViewActivity.this.startActivity(intent);
		}
	}

	/**
	 * Created with the no-argument Handler constructor during activity construction, so messages
	 * from the worker threads are handled on the main thread. Every message first clears the icon
	 * animation.
	 */
	public class MessageHandler extends Handler
	{

		public static final int MSG_LOGIN = 4;
		public static final int MSG_EXIT = 5;
		public static final int MSG_SHOW_ERROR = 1;
		public static final int MSG_SHOW_HTML = 3;
		public static final int MSG_ELEMENT = 2;

		@Override
		public void handleMessage(Message msg)
		{
			Bundle data;
			String html;
			String htmlText;

			clearIconAnimation();

			switch (msg.what)
			{
				case MSG_SHOW_ERROR:
				{
					data = msg.getData();
					html = data.getString(StringDecoder.toString(""));

					// The error text is shown both as the page and in an alert.
					loadHtml("", html, 0);
					AppUtils.showAlertDialog(PBWebViewActivity.this, StringDecoder.toString(""), html, StringDecoder.toString(""));
					break;
				}
				case MSG_ELEMENT:
				{
					data = msg.getData();
					htmlText = data.getString(StringDecoder.toString(""));

					if (htmlText.length() == 0)
					{
						loadHtml("", StringDecoder.toString(""), 0);
						AppUtils.showAlertDialog(PBWebViewActivity.this, StringDecoder.toString(""),
							StringDecoder.toString(""), StringDecoder.toString(""));
					}
					else
					{
						AppUtils.logDebug(StringDecoder.toString(""), htmlText);

						// The title comes from the node. The URL is the fetched text, with a
						// suffix added by PBLuBaseFunc.appendSuffixIfMatch according to another
						// child of the node. Both go to openUrl.
						String title = XmlUtils.getChildText(PBWebViewActivity.this.pageElement, StringDecoder.toString(""));
						String url = PBLuBaseFunc.appendSuffixIfMatch(htmlText, XmlUtils.getChildText(PBWebViewActivity.this.pageElement, StringDecoder.toString("")));
						openUrl(url, title);
					}
					break;
				}
				case MSG_SHOW_HTML:
				{
					data = msg.getData();
					html = data.getString(StringDecoder.toString(""));

					loadHtml("", html, 1);

					break;
				}
				case MSG_LOGIN:
				{
					data = msg.getData();

					int resCode = data.getInt(StringDecoder.toString(""));
					String userId = data.getString(StringDecoder.toString(""));
					String url = data.getString(StringDecoder.toString(""));
					String errMessage = data.getString(StringDecoder.toString(""));
					String userIdType;
					if (AppState.getInstance().isLoggedIn())
					{
						userIdType = StringDecoder.toString("");
					}
					else
					{
						userIdType = StringDecoder.toString("");
					}

					// A non-zero code, including the -1 that startLogin leaves after an exception,
					// reports failure with the code, id type, URL, user id and error text. Zero
					// reports success with the session id from AppState.loginInfo.
					if (0 != resCode)
					{
						String result = StringDecoder.toString("") + resCode + StringDecoder.toString("") + userIdType
							+ StringDecoder.toString("") + url + StringDecoder.toString("") + StringDecoder.toString("")
							+ userId + StringDecoder.toString("") + StringDecoder.toString("") + errMessage
							+ StringDecoder.toString("") + StringDecoder.toString("");

						PBWebViewActivity.this.invokeJsCallback(StringDecoder.toString(""), false, url, result);
						break;
					}

					String sessionid = AppState.getInstance().loginInfo.get(StringDecoder.toString(""));

					String result = StringDecoder.toString("") + userIdType + StringDecoder.toString("") + url
						+ StringDecoder.toString("") + StringDecoder.toString("") + userId + StringDecoder.toString("")
						+ StringDecoder.toString("") + StringDecoder.toString("") + sessionid
						+ StringDecoder.toString("") + StringDecoder.toString("");

					PBWebViewActivity.this.invokeJsCallback(StringDecoder.toString(""), true, url, result);

					break;
				}
				case MSG_EXIT:
				{
					AppUtils.logDebug(TAG, StringDecoder.toString(""));
					finish();
					// Finishes the screen and then ends the whole process.
					AppUtils.exitProcess();
					break;
				}
				default:
					break;
			}

		}
	}

	/**
	 * Builds a URL from the callback name, the payload and the result, using a success or failure
	 * template, and loads it into the current WebView. Nothing is sent when the WebView was
	 * nulled, for example after the back key left the screen. Exceptions are only logged.
	 */
	private void invokeJsCallback(String callback, boolean success, String json, String result)
	{
		try
		{
			if (success)
			{
				String url = StringDecoder.toString("") + callback + StringDecoder.toString("") + json + StringDecoder.toString("") + result
					+ StringDecoder.toString("");

				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + url);

				if (this.webView == null)
				{
					AppUtils.logDebug(TAG, StringDecoder.toString(""));
				}
				else
				{
					postLoadUrl(url);
				}
			}
			else
			{
				String url = StringDecoder.toString("") + callback + StringDecoder.toString("") + json + StringDecoder.toString("") + result
					+ StringDecoder.toString("");

				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + url);

				if (this.webView != null)
					postLoadUrl(url);
			}
		}
		catch (Exception ex)
		{
			AppUtils.logDebug(TAG, StringDecoder.toString("") + ex.getMessage());
		}

	}

	// the JS bridge methods answer from the bridge thread; the WebView takes calls on its own thread only
	private void postLoadUrl(final String url)
	{
		// The view is captured now, so the posted load goes to the WebView current at call time
		// even if the field changes before it runs.
		final WebView view = this.webView;
		view.post(new Runnable()
		{
			@Override
			public void run()
			{
				view.loadUrl(url);
			}
		});
	}

	private void startLogin(final String url, final String userId, final String sessionId)
	{
		// CodePayAddress calls this from the JS bridge thread, which has no looper
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogHelper.showProgress(PBWebViewActivity.this, "", StringDecoder.toString(""));
			}
		});
		// In CodePayAddress, url is the account number, which comes back unchanged as the payload
		// of the page callback.
		final MessageHandler handler = this.messageHandler;

		new Thread()
		{
			@Override
			public void run()
			{

				// Stays -1 when the request throws, so MessageHandler takes the failure branch.
				int resCode = -1;
				StringBuffer errBuffer = new StringBuffer();

				try
				{
					resCode = PBCommonLoginFunc.sendSimpleRequest(userId, sessionId, errBuffer);

					Message msg = new Message();
					msg.what = MessageHandler.MSG_LOGIN;

					Bundle data = new Bundle();
					data.putString(StringDecoder.toString(""), userId);
					data.putString(StringDecoder.toString(""), url);
					data.putInt(StringDecoder.toString(""), resCode);
					data.putString(StringDecoder.toString(""), errBuffer.toString());

					msg.setData(data);

					handler.sendMessage(msg);

				}
				catch (Exception e)
				{
					Message msg = new Message();
					msg.what = MessageHandler.MSG_LOGIN;

					Bundle data = new Bundle();
					data.putString(StringDecoder.toString(""), userId);
					data.putString(StringDecoder.toString(""), url);
					data.putInt(StringDecoder.toString(""), resCode);
					data.putString(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
					msg.setData(data);

					handler.sendMessage(msg);
					return;
				}
				finally
				{
					// Progress is closed on both paths, after the result message has been sent.
					DialogHelper.handler.sendEmptyMessage(100);

				}

			}
		}.start();
	}

	private final void clearIconAnimation()
	{
		ImageView gifView = (ImageView) findViewById(R.id.iv4change);
		if (gifView != null)
		{
			gifView.clearAnimation();
		}
	}

	private final void showLoginPrompt()
	{
		// Logged-out users only get an alert. Logged-in users get a confirmation whose positive
		// button exits through PBContainerActivity.exitApp.
		if (!AppState.getInstance().isLoggedIn())
		{
			AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""));
		}
		else
		{
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(StringDecoder.toString(""));
			dialog.setPositiveButton("", new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.cancel();
					String[] params = new String[1];
					params[0] = StringDecoder.toString("");

					PBContainerActivity.exitApp(PBWebViewActivity.this, params);
				}
			});

			dialog.setNegativeButton("", new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	public void reloadPage()
	{
		// Re-runs the full render from the intent's mode, which also refetches element content.
		renderContent();
	}

	private final void hideBackButton()
	{
		View backButton = findViewById(R.id.gIvGoBack);

		if (backButton != null)
		{
			AppUtils.logDebug(TAG, StringDecoder.toString(""));

			backButton.setVisibility(View.GONE);
		}
	}

	private final void showBackButton()
	{
		View backButton = findViewById(R.id.gIvGoBack);

		if (backButton != null)
		{
			AppUtils.logDebug(TAG, StringDecoder.toString(""));
			backButton.setVisibility(View.VISIBLE);
		}
	}

	private final void setupTitleBarIcon()
	{
		CmbTitleBar titlebar = (CmbTitleBar) findViewById(R.id.cmbTitleBar);
		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				PBLuBaseFunc.refreshView(v);
			}
		};
		if (titlebar != null)
		{
			try
			{
				// The icon is loaded from UrlHelper.getIcon, and tapping it calls
				// PBLuBaseFunc.refreshView. Any exception leaves the bar unchanged.
				Drawable tabIcon = UrlHelper.getIcon();
				AppUtils.logDebug(TAG, StringDecoder.toString("") + tabIcon);

				titlebar.setIcon(tabIcon);
				titlebar.setIconClickListener(listener);
			}
			catch (Exception e)
			{
			}

		}
	}

	/**
	 * Created in onCreate on the activity's looper, before any page can send it messages.
	 */
	private Handler titleHandler = null;

	class TitleTextHandler extends Handler
	{
		public TitleTextHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Bundle data1 = msg.getData();
			// Messages come from setAndroidGoBack. An empty tag is ignored; otherwise the tag
			// becomes the go-back button's text.
			String dbtag = data1.getString(StringDecoder.toString(""));
			if (AppUtils.isEmpty(dbtag))
				return;

			Button goBackButton = (Button) findViewById(R.id.gBtnGoBack);
			if (goBackButton != null)
			{
				goBackButton.setText(dbtag);
			}
			AppUtils.logDebug(StringDecoder.toString(""), "" + dbtag);

		}
	}

}
