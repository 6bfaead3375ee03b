/*
 * Wraps an activity's WebView for a page-driven client in which an XML element describes each
 * page. loadElementWithUrl turns that element into a URL in one of three ways: it uses the URL
 * directly, runs a synchronous command, or starts a worker thread that posts its result back to a
 * handler on the calling thread. showPage and showHtml replace the activity's content view,
 * configure the new WebView and load either a URL or generated HTML. configureWebView installs
 * clients that intercept custom URLs, show native JavaScript dialogs and expose two JavaScript
 * bridges that feed values back through a handler and a key-value store. Many actions on the host
 * activity are called by method name through reflection, so the activity's public method names are
 * part of the contract. Construct it on a thread with a Looper, and call release to stop location
 * tracking.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.PBCommFunc;
import cmb.pb.lu.PBUrlUtils;
import cmb.XmlUtils;
import cmb.AppConfig;
import cmb.ActivityTransitions;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.JsResultCallback;
import cmb.SchemeUtils;
import cmb.Base64Helper;
import cmb.AppUtils;
import cmb.HttpClient2;
import cmb.AuthSession;
import cmb.GpsHelper;
import cmb.Callbacks;
import cmb.ConfirmDialog;
import cmb.StringSplitter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Attribute;
import org.dom4j.Element;

@SuppressWarnings("deprecation")
public class PBWebView {
	/**
	 * Host activity. Every view lookup, dialog and reflective call goes through it, and
	 * loadElementWithUrl also casts it to BaseActivity.
	 */
	private Activity activity = null;
	/**
	 * TitleHandler bound to the constructing thread's Looper; the postValue JavaScript bridge
	 * sends it messages.
	 */
	private Handler handler = null;

	/**
	 * Reads a string from the message bundle and, if it is not empty, writes it onto the
	 * gBtnGoBack button when the current layout has one. Runs on the Looper passed to the
	 * constructor.
	 */
	class TitleHandler extends Handler {
		public TitleHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			String title = msg.getData().getString(
					StringDecoder.toString(""));
			if (!AppUtils.isEmpty(title)) {
				if (activity != null) {
					Button titleBt = (Button) activity
							.findViewById(R.id.gBtnGoBack);
					// The button exists only in layouts that include the top bar, so a missing
					// view is skipped rather than treated as an error.
					if (titleBt != null)
						titleBt.setText(title);

					AppUtils
					.logDebug(
							StringDecoder
									.toString(""),
							""
									+ title);
				}
			}
		}
	}

	/**
	 * Hands any download the WebView cannot render to another activity, through an intent that
	 * carries only the URL; user agent, content disposition, MIME type and length are ignored.
	 */
	private class DownloadStarter implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (activity != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(StringDecoder.toString(""), uri);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * The handler is bound to Looper.myLooper(), so this must run on a thread that already has a
	 * Looper, normally the UI thread.
	 */
	public PBWebView(Activity activity) {
		this.activity = activity;
		Looper handlerLooper = Looper.myLooper();
		handler = new TitleHandler(handlerLooper);
		// sessionStore starts empty. The forward JavaScript bridge fills it, and checkLoginState
		// and reloadWithLocation read it.
		sessionStore = new JsResultCallback();
	}

	/**
	 * Set by loadElementWithUrl from isWelcome. It decides whether showPage reuses the welcome
	 * layout and which zoom and cache settings configureWebView applies.
	 */
	boolean showingWelcome = false;
	/**
	 * True when the method token of the page expression selects the secure flow, in which no
	 * synchronous command runs and the request URL is kept as is.
	 */
	boolean useSecureFlow = false;
	/**
	 * Also keeps the configuration element, which the logged-in signed-URL branch of
	 * handleCustomUrl requires, and reads baseUrl from it for the top-bar checks in showPage.
	 */
	public PBWebView(Activity activity, Element configElement) {
		this.activity = activity;
		Looper handlerLooper = Looper.myLooper();
		handler = new TitleHandler(handlerLooper);
		this.configElement = configElement;
		baseUrl = XmlUtils.getAttribute(configElement, StringDecoder
				.toString(""));

		sessionStore = new JsResultCallback();
	}

	/**
	 * Loads a plain URL without an XML page element. The content view is replaced first, so any
	 * previous WebView is discarded. URLs that URLUtil.isNetworkUrl rejects get an error page and
	 * an alert instead.
	 */
	public void loadPage(String url, boolean displayTopBar) {
		// Clears any earlier stopLoading so that onPageFinished and onReceivedTitle act on the new
		// page.
		stopped = false;
		this.activity.setContentView(R.layout.webviewtemplate);

		webView = (WebView) activity.findViewById(R.id.wWebview);
		// Local alias of the field just assigned; both refer to the WebView in the new layout.
		WebView webView = this.webView;
		configureWebView(webView);
		if (URLUtil.isNetworkUrl(url)) {
			webView.loadUrl(url);
			FrameLayout gTopFrame = (FrameLayout) activity
					.findViewById(R.id.gTopFrame);

			if (gTopFrame != null) {
				// The top frame is shown only when requested; hiding it also zeroes the WebView
				// margins in hideTopFrame.
				if(!displayTopBar){
					hideTopFrame();
				}else{
					if (displayTopBar) {
						gTopFrame.setVisibility(LinearLayout.VISIBLE);
					}
				}
				
			}
		} else {
			showHtml("", StringDecoder
					.toString(""),
					0);
			AppUtils
					.showAlertDialog(
							this.activity,
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""));
		}

	}
	
	/**
	 * Same as loadElementWithUrl with no overriding URL, so the element's own request URL is used
	 * and redirecting is cleared.
	 */
	public boolean loadElement(Element lu)throws Exception{
		return loadElementWithUrl(lu, null);
	}

	/**
	 * Resolves a page element to a URL and shows it. The element's expression is split into
	 * tokens: token 0 is the request method, token 1 the request URL, and later tokens are format
	 * arguments. Depending on the method token, the URL comes straight from the element, from a
	 * synchronous command, or from a worker thread whose outcome reaches a local handler. Returns
	 * false only for a malformed expression or a host activity that is not a BaseActivity; true
	 * means the load was started, not that it succeeded.
	 */
	public boolean loadElementWithUrl(final Element lu, final String exitingUrl)
			throws Exception {
		// A non-empty exitingUrl marks a redirect, and it later replaces the request URL in every
		// flow.
		if(!AppUtils.isEmpty(exitingUrl)){
			redirecting = true;
			String tip = new StringBuilder(StringDecoder.toString(
					"")).append(exitingUrl)
					.toString();
			AppUtils.logDebug(StringDecoder.toString(""), tip);
		}else{
			redirecting = false;
		}
		showingWelcome = isWelcome(lu);
		String MessageExp = XmlUtils.getAttribute(lu,
				StringDecoder.toString(""));
		final String pageTitle = XmlUtils.getAttribute(lu,
				StringDecoder.toString(""));
		final String key = XmlUtils.getAttribute(lu,
				StringDecoder.toString(""));
		// pageKey and rootElement stay set after this call; handleCustomUrl, showPage and
		// shouldShowWeb read rootElement during later navigation.
		pageKey = key;
		this.rootElement = lu;
		Vector<String> result = new Vector<String>();
		String displayMessage = new StringBuilder(StringDecoder
				.toString(""))
				.append(key)
				.append(StringDecoder
						.toString(""))
				.append(MessageExp).toString();
		AppUtils.logDebug(
				StringDecoder.toString(""),
				displayMessage);
		// At least two tokens are required because tokens 0 and 1 are read unconditionally below.
		// A missing attribute and a failed split get the same alert.
		if (MessageExp == null || !AppUtils.splitParameters(MessageExp, result)
				|| result.size() < 2) {
			AppUtils
					.showAlertDialog(
							this.activity,
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""));
			return false;
		}
		String reqMothedStr = result.get(0);
		String reqUrl1 = result.get(1);
		String reqBaseURL = XmlUtils.getAttribute(lu,
				StringDecoder.toString(""));
		// The base URL falls back from the attribute to the child text and then to
		// AppConfig.DEFAULT_ACCOUNT, so it is never empty after this block.
		if (reqBaseURL == null || reqBaseURL.length() == 0) {
			reqBaseURL = XmlUtils
					.getChildText(
							lu,
							StringDecoder
									.toString(""));
			if (reqBaseURL == null || reqBaseURL.length() == 0)
				reqBaseURL = AppConfig.DEFAULT_ACCOUNT;
		}

		// Only expressions with more than three tokens get a base-URL token at index 4. With
		// exactly four tokens, for example [m, u, a, b], a fifth token is appended. With five or
		// more, one is inserted at index 4 unless the token already there carries the marker,
		// which shifts the old token 4 to index 5.
		if (result.size() > 3) {
			if (result.size() == 4) {
				result
						.add(new StringBuilder(StringDecoder
								.toString(""))
								.append(reqBaseURL)
								.toString());
			} else {
				String appn = result.get(4);
				if (appn.indexOf(StringDecoder.toString(""))<0) {
					result
							.insertElementAt(
									new StringBuilder(
											StringDecoder
													.toString(""))
											.append(
													reqBaseURL)
											.toString(),
									4);
				}
			}
		}

		if(!AppUtils.isEmpty(exitingUrl))
			reqUrl1 = exitingUrl;

		// useSecureFlow and forseOpenUrl are computed separately from the same method token.
		if (reqMothedStr.equals(StringDecoder
				.toString(""))) {
			useSecureFlow = true;
		} else {
			useSecureFlow = false;
		}
		boolean forseOpenUrl = false;
		if (reqMothedStr.equals(StringDecoder
				.toString("")))
			forseOpenUrl = true;

		// configRoot is the first child of the element and may be null. Forced-open pages without
		// an exitingUrl read their URL from an attribute of this child, so such pages rely on the
		// child being present.
		Element configRoot = XmlUtils.getChild(lu,
				0);
		Element paramsList = null;
		if (configRoot != null)
			paramsList = configRoot.element(StringDecoder.toString(""));

		// postParams stays null when there is no child or parameter element, and null passes the
		// not-empty-string test in the direct-show condition below.
		String postParams = null;
		if (paramsList != null)
			postParams = paramsList.getText();

		// The format arguments are the tokens after the method. For a five-token result, the array
		// holds tokens 1 to 4 in slots 0 to 3, and slot 2, which holds token 3, is converted.
		Object[] UrlFormatParams = new Object[result.size() - 1];
		for (int i = 0; i < result.size() - 1; i++) {
			UrlFormatParams[i] = result.get(i + 1);
			// the third expression argument is converted before use
			if (i + 1 == 3) {
				UrlFormatParams[i] = SchemeUtils
						.convert((String) UrlFormatParams[i],
								StringDecoder
										.toString(""));
			}
		}
		String formartedUrl = reqUrl1;

		// The cast throws ClassCastException for any other activity type. It is caught here and
		// reported, and the load is abandoned with false.
		BaseActivity parentActivity = null;
		try {
			parentActivity = (BaseActivity) activity;
		} catch (Exception e) {
			AppUtils
					.showAlertDialog(
							activity,
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""));
			return false;
		}

		// The command is built even when it is not run here, because the worker thread may call
		// runAsync on it.
		BaseActivity.SyncCommand sync = parentActivity.new SyncCommand(
				reqUrl1, UrlFormatParams);

		// There are three ways to get the URL: the secure flow keeps the request URL, a forced
		// open uses exitingUrl or a child attribute, and every other method runs the command
		// synchronously on this thread.
		if (useSecureFlow) {
			if(!AppUtils.isEmpty(exitingUrl))
				formartedUrl = exitingUrl;
		} else {
			if (forseOpenUrl) {
				if(!AppUtils.isEmpty(exitingUrl)){
					formartedUrl = exitingUrl;
				}
				else{
					formartedUrl = configRoot.attributeValue(StringDecoder.toString(""));
				}					
			} else {
				formartedUrl = sync.runSync();
			}
		}
		AppUtils.logDebug(StringDecoder
				.toString(""),
				new StringBuilder(StringDecoder
						.toString(""))
						.append(formartedUrl)
						.toString());
		// Shows the page at once when a non-forced URL lacks the marker, or when a forced page has
		// parameters and nobody is logged in. Otherwise the URL is resolved on a worker thread, so
		// a null from runSync always takes that path.
		if ((!forseOpenUrl && formartedUrl != null && !formartedUrl
				.contains(StringDecoder.toString("")))
				|| (forseOpenUrl && !"".equals(postParams) && !AppState
						.getInstance().isLoggedIn())) {
			String finalUri = appendParams(formartedUrl, key);
			showPage(finalUri, pageTitle);
		} else {
			// Declared without a Looper argument, so it binds to the Looper of the thread running
			// loadElementWithUrl. Its messages therefore run where the page was requested, which
			// must be the UI thread because they update views.
			class ResultHandler extends Handler {
				public static final int MSG_ERROR = 1;
				public static final int MSG_REDIRECT = 2;
				public static final int MSG_HTML = 3;

				public ResultHandler() {
				}

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Shows an error page and an alert built from the worker's error text.
					case MSG_ERROR: {
						Bundle b = msg.getData();
						String message = b.getString(StringDecoder
								.toString(""));

						showHtml(
								"",
								new StringBuilder(StringDecoder
										.toString(""))
										.append(
												message)
										.toString(),
								0);
						AppUtils
								.showAlertDialog(
										activity,
										StringDecoder
												.toString(""),
										new StringBuilder(StringDecoder
												.toString(""))
												.append(
														message)
												.toString(),
										StringDecoder
												.toString(""));
						break;
					}
					// Displays the server reply as raw HTML through mode 1 of showHtml instead of
					// navigating.
					case MSG_HTML: {
						Bundle b = msg.getData();
						String message = b.getString(StringDecoder
								.toString(""));
						showHtml("", message, 1);
						break;
					}
					// An empty redirect is reported as an error; otherwise the page key's extra
					// parameters are added before the URL is shown.
					case MSG_REDIRECT: {
						Bundle b = msg.getData();
						String redirect = b
								.getString(StringDecoder
										.toString(""));
						if (redirect.length() == 0) {
							showHtml(
									"",
									StringDecoder
											.toString(""),
									0);
							AppUtils
									.showAlertDialog(
											activity,
											StringDecoder
													.toString(""),
											StringDecoder
													.toString(""),
											StringDecoder
													.toString(""));
							break;
						}
						AppUtils
								.logDebug(
										StringDecoder
												.toString(""),
										redirect);
						String url2 = appendParams(redirect,
								key);
						showPage(url2, pageTitle);
						break;
					}
					default:
						break;
					}
				}
			}
			final ResultHandler resultHandler = new ResultHandler();
			final String finalUri2 = formartedUrl;
			final BaseActivity.SyncCommand commandForSend = sync;
			final boolean forseOpenForSend = forseOpenUrl;
			// Network requests and signing run on this thread. Their results are handed to
			// resultHandler and never applied to views here.
			new Thread() {
				public void run() {
					// Reflective call on the host activity before the work starts; its partner
					// call runs before each message is sent.
					invokeNoArg(activity,
							StringDecoder.toString(""));
					// Any Handler created on this worker by the calls below will find a Looper.
					// loop() is never called, so such a handler would receive no messages.
					Looper.prepare();
					StringBuffer resultSb = new StringBuffer();
					String redirectUrl = finalUri2;
					AppUtils
							.logDebug(
									StringDecoder
											.toString(""),
									new StringBuilder(StringDecoder
											.toString(""))
											.append(
													finalUri2)
											.toString());
					// For a logged-in forced open, a server-built URL is fetched first. A non-null
					// result with the matching status text in resultSb is HTML to display, and a
					// null result is an error whose text is in resultSb. In both cases the thread
					// ends here.
					if (forseOpenForSend && AppState.getInstance().isLoggedIn()) {
						redirectUrl = fetchSecureUrl(lu, exitingUrl,
								resultSb);
						if (redirectUrl != null
								&& resultSb
										.toString()
										.equalsIgnoreCase(
												StringDecoder
														.toString(""))) {
							Message msg = new Message();
							msg.what = ResultHandler.MSG_HTML;
							Bundle b = new Bundle();
							b
									.putString(
											StringDecoder
													.toString(""),
											redirectUrl);
							msg.setData(b);
							resultHandler.sendMessage(msg);
							invokeNoArg(activity, StringDecoder
									.toString(""));
							return;
						}
						if (redirectUrl == null) {
							Message msg = new Message();
							msg.what = ResultHandler.MSG_ERROR;
							Bundle b = new Bundle();
							b
									.putString(
											StringDecoder
													.toString(""),
											resultSb
													.toString());
							msg.setData(b);
							resultHandler.sendMessage(msg);
							invokeNoArg(activity, StringDecoder
									.toString(""));
							return;
						}
					}
					// redirectUrl is null here only when finalUri2 was null, so runAsync resolves
					// the URL and may append an error to resultSb.
					if (redirectUrl == null) {
						redirectUrl = commandForSend.runAsync(resultSb);
					}
					AppUtils
							.logDebug(
									StringDecoder
											.toString(""),
									new StringBuilder(StringDecoder
											.toString(""))
											.append(redirectUrl)
											.toString());
					// appendLocation replaces a location placeholder with the current coordinates.
					// Without a placeholder it resets the GPS upload state and returns the URL
					// unchanged.
					String redirectLocUrl = appendLocation(redirectUrl);
					appendLocation(redirectLocUrl);
					invokeNoArg(activity, StringDecoder
							.toString(""));
					// Error text takes priority over a URL. An empty URL with no error sends no
					// message, so the screen stays as it was.
					if (resultSb.length() > 0) {

						Message msg = new Message();
						msg.what = ResultHandler.MSG_ERROR;
						Bundle b = new Bundle();
						b
								.putString(
										StringDecoder
												.toString(""),
										resultSb
												.toString());
						msg.setData(b);
						resultHandler.sendMessage(msg);
					} else if (redirectLocUrl.length() > 0) {
						Message msg = new Message();
						msg.what = ResultHandler.MSG_REDIRECT;
						Bundle b = new Bundle();
						b.putString(StringDecoder
								.toString(""),
								redirectLocUrl);
						msg.setData(b);
						resultHandler.sendMessage(msg);
					}
				}
			}.start();
		}
		return true;
	}

	/**
	 * WebView of the current layout. loadPage, showPage and showHtml replace it each time they
	 * swap the content view, and stopLoading and the location callbacks read it.
	 */
	private WebView webView = null;
	/**
	 * Set by stopLoading. While it is true, onPageFinished and onReceivedTitle skip their work for
	 * the page still arriving.
	 */
	boolean stopped = false;
	/**
	 * Shows a URL either in a freshly inflated page template or, for welcome pages, in the welcome
	 * WebView of the current layout, then sets the top bar from the page element. The final
	 * reflective call is skipped on every early return and on the paths that hide the top bar.
	 */
	private final void showPage(String url, String title) {
		stopped = false;

		if (!showingWelcome) {
			this.activity.setContentView(R.layout.webviewtemplate);
		}
		webView = (WebView) activity.findViewById(R.id.wWebview);
		WebView webview = webView;
		// Welcome pages keep the current layout: the welcome WebView gets a transparent
		// background, the normal WebView and the top bar are hidden, and the URL is stored in
		// AppState.welcomeUrl.
		if (showingWelcome) {
			View root = this.activity
					.findViewById(R.id.welcomeWebview);
			if (root == null)
				return;
			((WebView) root).setBackgroundColor(0);
			if (activity.findViewById(R.id.gTopFrame) != null) {
				hideTopFrame();
			}
			View webrootView = this.activity
					.findViewById(R.id.wWebview);
			if (webrootView != null)
				webrootView.setVisibility(View.GONE);

			activity.findViewById(R.id.welcomeLayout);
			if (AppState.getInstance().welcomeUrl != null
					&& AppState.getInstance().welcomeUrl.equalsIgnoreCase(url)) {
				configureWebView((WebView) root);
				AppUtils.setupWebView((WebView) root);
			} else {
				configureWebView((WebView) root);
				AppUtils.setupWebView((WebView) root);
			}
			AppState.getInstance().welcomeUrl = url;
			webview = (WebView) root;
		} else {
			// A template without the WebView makes the method return without loading anything.
			if (webview == null)
				return;
			configureWebView(webview);
		}
		// Only network URLs are loaded; anything else gets an error page and an alert.
		if (URLUtil.isNetworkUrl(url)) {
			webview.loadUrl(url);

			// An attribute on the page element decides the top bar: one value hides it and
			// returns, and another shows it. Without the attribute, the top bar is hidden when
			// baseUrl matches any of the listed values.
			Attribute pop_act = null;
			if (rootElement != null)
				pop_act = rootElement.attribute(
						StringDecoder.toString(""));
			if (pop_act != null) {
				String pop_act_attr = pop_act.getValue();
				if (pop_act_attr != null) {
					FrameLayout gTopFrame = (FrameLayout) activity
							.findViewById(R.id.gTopFrame);
					if (gTopFrame == null) {
						return;
					}
					if (pop_act_attr.equalsIgnoreCase(StringDecoder
							.toString(""))) {
						hideTopFrame();
						return;
					}
					if (pop_act_attr.equalsIgnoreCase(StringDecoder
							.toString(""))) {
						gTopFrame.setVisibility(View.VISIBLE);
					}

				}
			} else {
				AppUtils
						.logDebug(
								StringDecoder
										.toString(""),
								new StringBuilder(StringDecoder
										.toString(""))
										.append(
												baseUrl)
										.toString());

				if ((baseUrl != null)
						&& (activity != null)
						&& (baseUrl.equals("")
								|| baseUrl.equals("") || baseUrl
								.equals(StringDecoder
										.toString("")) || baseUrl
								.equals(StringDecoder
										.toString("")))) {
					hideTopFrame();
					return;

				}
			}

			invokeNoArg(activity,
					StringDecoder.toString(""));

		} else {
			showHtml("", StringDecoder
					.toString(""),
					0);
			AppUtils
					.showAlertDialog(
							activity,
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""));
		}

	}

	/**
	 * Halts the current load and sets stopped, so the clients ignore that page's finish and title
	 * events until the next showPage or loadPage.
	 */
	public void stopLoading() {
		stopped = true;
		if (this.webView != null)
			this.webView.stopLoading();
	}
	
	
	/**
	 * Applies common settings and installs the WebView client, chrome client, download listener
	 * and two JavaScript bridges. It runs again for each new view, so every view gets fresh client
	 * objects bound to this instance's state.
	 */
	private final void configureWebView(WebView view) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		ActivityTransitions.prepare(view);

		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Welcome pages get no zoom controls and the default cache mode; other pages get zoom.
		if (!showingWelcome) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webSettings.setAllowFileAccess(true);
		// Passwords and form data are not stored, and the view does not save its own state.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		view.setSaveEnabled(false);
		view.setDownloadListener(new DownloadStarter());

		// Captured so that onPageFinished always runs its script on the view this method
		// configured, whatever view argument the callback receives.
		final WebView webView = view;

		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Every SSL error cancels the load; no path lets it proceed.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtils.logDebug(StringDecoder.toString(""),
						url);
				boolean result;
				// Suppresses a repeat. If the URL matches the one last recorded by onPageStarted
				// or by this method (ignoring case), nothing is pending, and it starts with either
				// prefix, it is swallowed once. lastUrl is then cleared, so a third request goes
				// through.
				if (lastUrl != null && lastUrl.equalsIgnoreCase(url)
						&& pendingUrl.equals("")
						&& (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0 || url
								.indexOf(StringDecoder.toString("")) == 0)) {
					AppUtils
							.logDebug(
									StringDecoder
											.toString(""),
									StringDecoder
											.toString(""));
					lastUrl = null;
					pendingUrl = "";
					result = true;
				} else {
					lastUrl = url;
					pendingUrl = "";
					// Other URLs are recorded and offered to handleCustomUrl; if it declines, the
					// default handling lets the WebView load them.
					if (handleCustomUrl(view, url)) {
						AppUtils
								.logDebug(
										StringDecoder
												.toString(""),
										StringDecoder
												.toString(""));
						result = true;
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}

				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Ignored after stopLoading; otherwise the view is made visible again, undoing any
				// hiding done in onPageStarted.
				if (!stopped) {
					view.setVisibility(View.VISIBLE);
					view.requestFocus();

					if (showingWelcome) {
						View welcome = activity
								.findViewById(R.id.welcomeLayout);
						if (welcome != null)
							welcome.setVisibility(View.GONE);
					}
					super.onPageFinished(view, url);

					if (GpsHelper.listener != null) {
						GpsHelper.resetUpload();
					}
					// Runs a script in the page; checkLoginState then reads what the page has
					// reported through the forward bridge.
					String jsUrl2 = StringDecoder.toString("");
					webView.loadUrl(jsUrl2);
					checkLoginState();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with generated HTML that contains the error code and
				// description; nothing is retried.
				String errorDesc = new StringBuilder(StringDecoder
						.toString("")).append(
								errorCode).append(
								StringDecoder.toString("")).append(
								description).toString();
				AppUtils.logDebug(StringDecoder.toString(""), errorDesc);
				view.loadDataWithBaseURL(
						"",
						new StringBuilder(StringDecoder
								.toString(""))
								.append(errorCode)
								.append(
										StringDecoder
												.toString(""))
								.append(description)
								.append(
										StringDecoder
												.toString(""))
								.append(
										StringDecoder
												.toString(""))
								.toString(),
						StringDecoder
								.toString(""),
						StringDecoder
								.toString(""),
						"");
			}

			// Intercepts app-specific URLs and returns true when the URL was consumed. Scheme URLs
			// open a new PBWebViewActivity, command URLs dispatch on their first field, and signed
			// URLs are checked against a checksum before loading. Returning false lets the WebView
			// load the URL normally. It is also called from onPageStarted, so it sees URLs that
			// start loading without passing through shouldOverrideUrlLoading.
			public boolean handleCustomUrl(final WebView webView, String url) {
				AppUtils.logDebug(StringDecoder.toString(""),
						url);
				if (url == null) {
					return false;
				} else if (SchemeUtils.matches(url,
						StringDecoder.toString(""))) {
					webView.stopLoading();
					String httpUrl = SchemeUtils.convert(url,
							StringDecoder.toString(""));
					Intent intent = new Intent().setClass(activity,
							PBWebViewActivity.class);
					intent.putExtra(StringDecoder.toString(""),
							PBWebViewActivity.MODE_URL);
					intent.putExtra(StringDecoder.toString(""),
							httpUrl);
					// Request code 585 identifies this launch when the result reaches the
					// activity's onActivityResult.
					activity.startActivityForResult(intent, 585);
					return true;
				} else if (url.indexOf(StringDecoder
						.toString("")) == 0) {
					webView.stopLoading();
					// The command text after the prefix is split into fields; field 0 names the
					// action and later fields are its arguments.
					String dataUrl = url.substring((StringDecoder
							.toString("")).length());
					String[] params = StringSplitter.split(dataUrl,
							"");
					if (params.length < 1) {
						return false;
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						// A missing argument is ignored rather than treated as an error.
						if (params.length > 1) {
							String args1 = params[1];
							AppUtils.runCommand(activity, args1);
						}
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						// Three action names all simulate the back key on the host activity.
						activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						 invokeNoArg(activity, StringDecoder.toString(""));
					}else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						invokeNoArg(activity, StringDecoder.toString(""));
						return true;
					}
					else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						// Counts the activities that can handle the share intent. With none
						// installed, an alert is shown instead of the reflective share call.
						int shareSize = activity.getPackageManager().queryIntentActivities(
								new Intent(StringDecoder.toString("")), 0).size();
						if(shareSize==0){
							AppUtils
							.showAlertDialog(
									activity,
									StringDecoder
											.toString(""),
									StringDecoder
											.toString(""),
									StringDecoder
											.toString(""));
						} else {
							String args1 = params[1];
							invokeWithArg(activity, StringDecoder.toString(""), args1);
						}
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						String args1 = params[1];
						invokeWithArg(activity, StringDecoder.toString(""), args1);
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						String args1 = params[1];
						// The second argument arrives URL-encoded; the one-argument
						// URLDecoder.decode uses the platform default charset.
						String args2 = URLDecoder.decode(params[2]);
						String displayText = new StringBuilder(
								StringDecoder.toString(""))
								.append(args2).toString();
						AppUtils.logDebug(StringDecoder
								.toString(""),
								displayText);
						Intent intent = new Intent(
								StringDecoder
										.toString(""));
						intent.setClass(activity,
								PBEncodeActivity.class);
						intent.putExtra(StringDecoder
								.toString(""), args1);
						intent.putExtra(StringDecoder
								.toString(""),
								args2);
						activity.startActivity(intent);
					} else if (params[0].equalsIgnoreCase(StringDecoder
							.toString(""))) {
						// The target is the text after the action prefix, taken after the marker
						// when the marker is present and otherwise rewritten by replaceFirst.
						// openUrl then asks the user before the URL leaves the app.
						String targetLine = dataUrl
								.substring(StringDecoder
										.toString(
												"")
										.length());
						String nextAddressStr = null;
						int paramsSplip = targetLine
								.indexOf(StringDecoder
										.toString(""));
						if (paramsSplip >= 0) {
							nextAddressStr = targetLine
									.substring(paramsSplip
											+ StringDecoder
													.toString(
															"")
													.length());
						} else {
							nextAddressStr = targetLine
									.replaceFirst(
											"",
											StringDecoder
													.toString(""));
						}
						String tipDisplayUrl = new StringBuilder(StringDecoder
								.toString(""))
								.append(nextAddressStr)
								.toString();
						AppUtils
								.logDebug(
										StringDecoder
												.toString(""),
										tipDisplayUrl);
						openUrl(nextAddressStr);
					} else if (params[0]
							.equalsIgnoreCase(StringDecoder
									.toString(""))) {
						try {
							String mchoice = dataUrl
									.substring(StringDecoder
											.toString(
													"")
											.length());
							String displayText = new StringBuilder(
									StringDecoder
											.toString(""))
									.append(mchoice)
									.toString();
							AppUtils
									.logDebug(
											StringDecoder
													.toString(""),
											displayText);
							// Each field is a key and value split at the first separator, and both
							// halves are URL-decoded with the named charset; fields without a
							// separator are skipped. For example, fields k1 S v1 and k2 S v2, with
							// S as the separator, yield keys k1 and k2 and values v1 and v2.
							String[] mchoiceParams = StringSplitter
									.split(mchoice,
											"");
							Vector<String> choicesKey = new Vector<String>();
							Vector<String> choicesValue = new Vector<String>();
							int p = 0;
							String tmpKey;
							String tmpValue;
							String mtext = "";
							int split = -1;
							for (p = 0; p < mchoiceParams.length; p++) {
								if (mchoiceParams[p] == null)
									continue;
								mtext = mchoiceParams[p];
								split = mtext.indexOf("");
								if (split >= 0) {
									tmpKey = URLDecoder.decode(mchoiceParams[p]
											.substring(0, split), StringDecoder
											.toString(""));
									tmpValue = URLDecoder.decode(mchoiceParams[p]
											.substring(split + 1), StringDecoder
											.toString(""));
									choicesKey.add(tmpKey);
									choicesValue.add(tmpValue);
								}
							}
							// If no pair can be used, an alert is shown and the URL still counts
							// as handled.
							if (choicesKey.size() <= 0) {
								AppUtils
										.showAlertDialog(
												activity,
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""));
								return true;
							}
							showChoiceDialog(activity,
									choicesKey, choicesValue);
						} catch (Exception e) {
							AppUtils
									.showAlertDialog(
											activity,
											StringDecoder
													.toString(""),
											new StringBuilder(
													StringDecoder
															.toString(""))
													.append(
															e
																	.getMessage())
													.append("")
													.toString(),
											StringDecoder
													.toString(""));
						}
					} else {
						AppUtils.logDebug(StringDecoder
								.toString(""), url);
						AppUtils
								.showAlertDialog(
										activity,
										StringDecoder
												.toString(""),
										StringDecoder
												.toString(""),
										StringDecoder
												.toString(""));
					}
					// Every command URL is consumed, including unrecognised actions, which only
					// get an alert.
					return true;
				} else {
					// Signed URLs are honoured only while a page element with a config child is
					// loaded; otherwise an alert is shown and the URL is consumed.
					if (url.toLowerCase().indexOf(StringDecoder.toString("")) == 0) {
						if (rootElement == null) {
							AppUtils
							.showAlertDialog(
									activity,
									StringDecoder.toString(""),
									StringDecoder
											.toString(""),
									StringDecoder
											.toString(""));
							return true;
						}
						Element configRoot = XmlUtils.getChild(rootElement,
								0);

						if (configRoot == null) {
							AppUtils
							.showAlertDialog(
									activity,
									StringDecoder.toString(""),
									StringDecoder
											.toString(""),
									StringDecoder
											.toString(""));

							return true;
						}
						String sourceHost = configRoot.attributeValue(StringDecoder
								.toString(""));
						AppUtils.logDebug(StringDecoder
								.toString(""),
								new StringBuilder(StringDecoder.toString(""))
										.append(sourceHost).toString());
						// The checksum covers the part of the URL before the marker plus the
						// configured host, lowercased. The token to compare is the text after the
						// marker up to the next '&'; for example, "abc&x=1" after the marker
						// yields "abc".
						int portDivide = url
								.toLowerCase()
								.indexOf(
										StringDecoder
												.toString(""));
						String hostUrl = url.substring(0, portDivide);

						String dstHost = new StringBuilder(hostUrl)
								.append(sourceHost).toString();
						dstHost = dstHost.toLowerCase();
						String tip1 = new StringBuilder(StringDecoder.toString(
								"")).append(dstHost).toString();
						AppUtils.logDebug(StringDecoder.toString(""),
								tip1);

						String rawUrl = "";

						portDivide = portDivide
								+ StringDecoder.toString("")
										.length();
						int pos = portDivide;
						for (; pos < url.length(); pos++) {
							char c = url.charAt(pos);
							if (c == '&') {
								break;
							}
							rawUrl = rawUrl + c;
						}
						String tip2 = new StringBuilder(StringDecoder.toString(
								"")).append(rawUrl).toString();
						AppUtils.logDebug(StringDecoder.toString(""),
								tip2);
						String tip3 = AppUtils.checksum(dstHost);
						AppUtils.logDebug(StringDecoder.toString(""),
								new StringBuilder(StringDecoder.toString(""))
										.append(tip3).toString());
						// A mismatch blocks the URL with an alert; a null checksum gets its own
						// message.
						if (!rawUrl.equals(tip3)) {
							if (tip3 == null) {
								AppUtils
										.showAlertDialog(
												activity,
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""));
							} else {
								AppUtils
										.showAlertDialog(
												activity,
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""));
							}
							return true;
						} else {
							// For logged-out users, the URL is rebuilt and passed to the activity
							// by reflection instead of being loaded.
							if (!AppState.getInstance().isLoggedIn()) {
								webView.stopLoading();
								
								String encUrl = url.substring(StringDecoder.toString("").length());
								String getUrl = new StringBuilder(StringDecoder.toString(""))
										.append(encUrl).toString();
								invokeWithArg(activity,
										StringDecoder.toString(""),
										getUrl);
								return true;
							} else {
								
								// Logged-in users need the configuration element from the
								// two-argument constructor; without it the WebView loads the URL
								// unchanged.
								if (configElement == null) {
									return false;
								}
								String name = "";
								// Reads the name parameter after its marker up to the next '&'; if
								// the parameter is absent, name stays empty.
								int position = url.toLowerCase().indexOf(
										StringDecoder.toString(""));
								if (position >= 0) {
									int i = position
											+ StringDecoder.toString("")
													.length();
									name = "";
									for (; i < url.length(); i++) {
										char c = url.charAt(i);
										if (c == '&') {
											break;
										}
										name = name + c;
									}
								}
								if (name.equalsIgnoreCase("")) {
									webView.stopLoading();
									String encUrl = url
											.substring((StringDecoder
													.toString(""))
													.length());
									String getUrl = new StringBuilder(
											StringDecoder.toString(""))
											.append(encUrl).toString();

									// Signs with values from the config child and the page
									// element. A signing failure, such as no session for the
									// account, is shown as an alert and the URL is consumed.
									String signSource = configRoot
											.attributeValue(StringDecoder.toString(""));
									String signedUri = new String();
									String section = null;
									String sUrl = null;
									if (rootElement != null) {
										section = XmlUtils.getAttribute(
														rootElement,
														StringDecoder
																.toString(""));
										sUrl = configRoot
												.attributeValue(StringDecoder
														.toString(""));
									}
									try {
										signedUri = buildSignedUrl(signSource, section);
									} catch (Exception e) {
										AppUtils
												.showAlertDialog(
														activity,
														StringDecoder
																.toString(""),
														new StringBuilder(
																StringDecoder
																		.toString(""))
																.append(
																		e
																				.getMessage())
																.toString(),
														StringDecoder
																.toString(""));
										return true;
									}

									String hwidLine = !signedUri
											.contains("")
											&& 	!signedUri.contains("") ? ""
											: "";
									String posdataLine = signedUri
											+ hwidLine
											+ StringDecoder.toString("")
											+ sUrl
											+ StringDecoder.toString("")
											+ Base64Helper
													.encode(getUrl);
									// When the separator is found past index 0 and the SDK level
									// is 5 or more, the part before it is POSTed with the rest as
									// the body, encoded in the default charset. Otherwise the
									// whole line is loaded with GET.
									int dataPos = posdataLine
											.indexOf("");
									int sdkInt = Integer
											.valueOf(Build.VERSION.SDK);
									if (dataPos > 0
											&& sdkInt >= 5) {
										String paramNameLine = posdataLine
												.substring(
														0,
														dataPos);
										String paramValue = posdataLine
												.substring(
														dataPos + 1,
														posdataLine
																.length());
										AppUtils
												.logDebug(
														StringDecoder
																.toString(""),
														new StringBuilder(StringDecoder
																.toString(
																		""))
																.append(
																		paramNameLine)
																.toString());
										AppUtils
												.logDebug(
														StringDecoder
																.toString(""),
														new StringBuilder(StringDecoder
																.toString(""))
																.append(
																		paramValue)
																.toString());
										webView.postUrl(
												paramNameLine,
												paramValue
														.getBytes());
									} else {
										webView.loadUrl(posdataLine);
									}
									return true;
								} else {
									// Other names load the rebuilt URL in this view, and the
									// method then returns false, so the caller does not treat the
									// URL as consumed.
									webView.stopLoading();
									String encUrl = url
											.substring((StringDecoder
													.toString(""))
													.length());
									String getUrl = new StringBuilder(StringDecoder.toString(
											"")).append(encUrl)
											.toString();
									webView.loadUrl(getUrl);

								}
							}

						}
					} else if (url.toLowerCase()
							.indexOf(StringDecoder
									.toString("")
									.toLowerCase()) == 0) {
						// Server commands: only the one recognised action is consumed, through a
						// reflective call with an empty argument; anything else returns false.
						webView.stopLoading();
						String serverLine = url
								.substring(StringDecoder
										.toString("")
										.length());
						String[] paramArray = StringSplitter
								.split(serverLine,
										"");
						if (paramArray.length < 1) {
							return false;
						}
						if (paramArray[0]
								.equalsIgnoreCase(StringDecoder.toString(""))) {
							invokeWithArg(
									activity,
									StringDecoder
											.toString(""),
									"");
							return true;
						}
					}
					return false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records the URL so that a later shouldOverrideUrlLoading for the same URL can be
				// recognised as a repeat.
				AppUtils.logDebug(StringDecoder.toString(""),
						url);
				AppState.getInstance().currentUrl = url;
				invokeWithArg(activity, StringDecoder.toString(""), "");
				lastUrl = url;
				pendingUrl = "";
				// The return value is ignored; custom URLs are acted on here even when they did
				// not pass through shouldOverrideUrlLoading.
				handleCustomUrl(view, url);

				// When shouldShowWeb returns true, the view is hidden during loading and shown
				// again by onPageFinished; only the one page-element value keeps it visible.
				if (shouldShowWeb()) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				if (showingWelcome) {
					View welcome = activity
							.findViewById(R.id.welcomeLayout);
					if (welcome != null)
						welcome.setVisibility(View.GONE);
				}

				super.onPageStarted(view, url, favicon);
			}

		});


		// Replaces JavaScript alert, confirm and prompt with native dialogs. Each returns true, so
		// the WebView waits for the dialog to resolve the JsResult.
		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(StringDecoder
						.toString(""));
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				// The dialog cannot be cancelled, so the only way out is OK, which always confirms
				// the result.
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(StringDecoder
						.toString(""));
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				// The dialog cannot be cancelled, so exactly one of confirm or cancel is reached
				// through the buttons.
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					final JsPromptResult result) {
				LayoutInflater factory = LayoutInflater.from(activity);
				final View dialogView = factory.inflate(R.layout.prom_dialog,
						null);
				((TextView) dialogView.findViewById(R.id.TextView_PROM))
						.setText(message);
				((EditText) dialogView.findViewById(R.id.EditText_PROM))
						.setText(defaultValue);
				AlertDialog.Builder b = new AlertDialog.Builder(activity);

				b.setTitle(StringDecoder
						.toString(""));
				b.setView(dialogView);
				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String value = ((EditText) dialogView
										.findViewById(R.id.EditText_PROM))
										.getText().toString();
								result.confirm(value);
							}
						});
				b.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				// The prompt dialog can be dismissed with the back key, and the cancel listener
				// still resolves the result so the page is not left waiting.
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
			     });
				b.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Titles are forwarded to the activity by reflection, except on welcome pages and
				// after stopLoading.
				if (!stopped) {
					if (!showingWelcome) {
						AppUtils.logDebug(StringDecoder.toString(""),
								new StringBuilder(StringDecoder.toString(""))
										.append(title).toString());
						invokeWithArg(activity, StringDecoder.toString(""), title);

					}
				}

				super.onReceivedTitle(view, title);
			}

		});

		// Bridge methods run on a WebView background thread rather than the UI thread, so each one
		// posts its work to the main Looper.
		view.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void postValue(String str, String fnc) {
				// postValue passes the value to an activity method, then sends the function name
				// to TitleHandler, which may show it on the back button.
				Handler handle = new Handler(Looper.getMainLooper());
				final String jsValue = str;
				final String jsFnc = fnc;
				handle.post(new Runnable() {
					@Override
					public void run() {
						String msg = new StringBuilder(StringDecoder.toString(
								"")).append(jsFnc)
								.append(StringDecoder.toString(""))
								.append(jsValue).toString();
						AppUtils.logDebug(StringDecoder.toString(""),
								msg);
						invokeWithArg(activity, StringDecoder.toString(""), jsValue);
						Message msg2 = new Message();
						Bundle b = new Bundle();
						b.putString(
								StringDecoder
										.toString(""),
								jsFnc);
						msg2.setData(b);
						handler.sendMessage(msg2);
					}
				});

			}
		}, StringDecoder.toString(""));

		// Second bridge: a key-value channel into sessionStore, persistent token and cache slots
		// in PrefStore, and read-only user details.
		view.addJavascriptInterface(new Object() {
			private String tokenKey = StringDecoder.toString("");
			private String cacheKey = StringDecoder.toString("");

			@JavascriptInterface
			public void forward(final String n, final String v) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						String msg = new StringBuilder(StringDecoder
								.toString(""))
								.append(n)
								.append(StringDecoder.toString(""))
								.append(v).toString();
						AppUtils.logDebug(StringDecoder.toString(""),
								msg);
						// The value is stored on the main thread after a post, so readers see it
						// only once the post has run.
						sessionStore.put(n, v);
					}
				});
			}

			// Returns its result synchronously; only the debug log is posted to the main thread.
			// String.valueOf turns a null id into the text "null" in the result.
			@JavascriptInterface
			public String transform(final String id) {
				Handler handler = new Handler(Looper.getMainLooper());
				String prefixed = new StringBuilder(String.valueOf(id))
						.append(StringDecoder.toString("")).toString();
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppUtils.logDebug(StringDecoder.toString(""),
								new StringBuilder(StringDecoder.toString(""))
										.append(id).toString());
					}
				});
				String wrapped = new StringBuilder(prefixed)
						.append(StringDecoder.toString("")).toString();
				return new StringBuilder(StringDecoder.toString(""))
						.append(wrapped).toString();
			}

			// Returns empty unless the app's own page is shown. Logged-in users get the in-memory
			// token; others get the stored token, or empty if reading it fails.
			@JavascriptInterface
			public String loadToken() {
				String retKey;
				if (!AppState.getInstance().isOwnPageShown()) {
					return "";
				}
				if (AppState.getInstance().isLoggedIn()) {
					retKey = AppState.getInstance().token;
				} else {
					retKey = "";
					try {
						retKey = PrefStore.getInstance()
								.getString(tokenKey);
					} catch (Exception e) {
						return retKey;
					}
					AppUtils.isEmpty(retKey);
				}
				return retKey;
			}
			// Returns one status string when the store throws and another when the write succeeds.
			@JavascriptInterface
			public String saveToken(String value) {
				try {
					PrefStore.getInstance().putString(tokenKey, value);
				} catch (Exception e) {
					return StringDecoder.toString("");
				}
				return StringDecoder.toString("");
			}
			// Any read failure returns an empty string.
			@JavascriptInterface
			public String loadCache() {
				String retKey = "";
				try {
					retKey = PrefStore.getInstance().getString(cacheKey);
				} catch (Exception e) {
				}
				return retKey;
			}
			@JavascriptInterface
			public String saveCache(String value) {
				try {
					PrefStore.getInstance().putString(cacheKey, value);
				} catch (Exception e) {
					return StringDecoder.toString("");
				}
				return StringDecoder.toString("");
			}
			
			// Returns empty unless a session exists for the default account and the app's own page
			// is shown; otherwise it joins the user, session, account and client identifiers with
			// decoded separators.
			@JavascriptInterface
			public String userInfo(){
				String retValue = "";
				AuthSession auth = (AuthSession) AppState.getInstance().sessions
						.get(AppConfig.DEFAULT_ACCOUNT);
				if(auth==null || !AppState.getInstance().isOwnPageShown()){
					return retValue;
				}
				retValue = new StringBuilder(StringDecoder.toString(""))
						.append(auth.userId)
						.append(StringDecoder.toString(""))
						.append(StringDecoder.toString(""))
						.append(auth.sessionId).append(StringDecoder.toString(""))
						.append(StringDecoder.toString(""))
						.append(auth.accountId).append(StringDecoder.toString(""))
						.append(StringDecoder.toString(""))
						.append(auth.clientId).append(StringDecoder.toString(""))
						.append(StringDecoder.toString(""))
						.toString();
				return retValue;
			}
			
		}, StringDecoder.toString(""));
	}

	/**
	 * Adds parameters to a server URL for the given page key. Welcome pages on an unbound device
	 * get the Base64-encoded device id and name appended, with the joining separator chosen by
	 * whether the URL already contains either query marker. Keys equal to one of the three listed
	 * values, or starting with one followed by the suffix, get an extra decoded fragment appended.
	 * A null key returns the URL unchanged.
	 */
	private final String appendParams(String server, String key) {
		String results = server;
		if (key != null) {
			if (showingWelcome && !AppState.getInstance().isBound()) {
				String splitor = "";
				if (!server.contains("") && !server.contains(""))
					splitor = "";
				results = new StringBuilder(results).append(splitor)
						.append(StringDecoder.toString(""))
						.append(Base64Helper.encode(AppState.getInstance().deviceId))
						.append(StringDecoder.toString(""))
						.append(Base64Helper.encode(AppState.getInstance().deviceName)).toString();
			}

			String[] pbosablePostfix = new String[] {
					"",
					"", "" };
			boolean pbosable = false;
			for (int i = 0; i < pbosablePostfix.length; i++) {
				if (key.equals(pbosablePostfix[i])
						|| key.startsWith((new StringBuilder(
								pbosablePostfix[i])).append("").toString())) {
					pbosable = true;
					break;
				}
			}

			if (pbosable) {
				String splitor = StringDecoder.toString("");
				if (!results.contains("") && !results.contains(""))
					splitor = StringDecoder.toString("");
				results = results + splitor;
			}
		}
		return results;
	}

	/**
	 * Shows a generated message page in a fresh template. Mode 1 loads the message itself as HTML
	 * unless it equals the marker; any other mode wraps the title and message in a page. Does
	 * nothing on welcome pages, so errors never replace the welcome screen. A non-empty title also
	 * takes over the top bar: the back button sends a back key to the activity and the relogin
	 * button is hidden.
	 */
	private final void showHtml(String title, String message, int htmlMode) {
		if (showingWelcome) {
			return;
		}
		AppUtils.logDebug(StringDecoder.toString(""),
				new StringBuilder(StringDecoder.toString(""))
						.append(htmlMode).toString());
		AppUtils.logDebug(StringDecoder.toString(""),
				new StringBuilder(StringDecoder.toString(""))
						.append(title).toString());
		AppUtils.logDebug(StringDecoder.toString(""),
				new StringBuilder(StringDecoder.toString(""))
						.append(message).toString());
		invokeNoArg(activity,
				StringDecoder.toString(""));

		// Replacing the content view discards the previous WebView; the new one becomes
		// this.webView, so stopLoading and the location scripts target it.
		this.activity.setContentView(R.layout.webviewtemplate);
		WebView webview = (WebView) activity.findViewById(R.id.wWebview);
		final WebView finalWebView = webview;
		this.webView = webview;
		configureWebView(finalWebView);

		if (finalWebView != null) {
			finalWebView.setVisibility(View.VISIBLE);
		}
		View welcome = this.activity.findViewById(R.id.welcomeLayout);
		if (welcome != null)
			welcome.setVisibility(View.GONE);

		// A null or empty title or message falls back to a decoded default before the page is
		// built.
		String realTitle = title;
		if (realTitle == null || realTitle.length() == 0)
			realTitle = StringDecoder.toString("");
		String realMessage = message;
		if (realMessage == null || realMessage.length() == 0)
			realMessage = StringDecoder.toString("");
		String html = new StringBuilder(
				StringDecoder
						.toString(""))
				.append(realTitle)
				.append(
						StringDecoder.toString(
								""))
				.append(
						StringDecoder.toString(
								""))
				.append(
						StringDecoder.toString(
								""))
				.append(realMessage)
				.append(
						StringDecoder.toString(
								""))
				.append(
						StringDecoder.toString(
								""))
				.toString();

		final String _html = html;
		final String _message = realMessage;
		if (finalWebView != null) {
			if (htmlMode == 1
					&& !realMessage
							.equalsIgnoreCase(StringDecoder
									.toString(""))) {
				finalWebView.loadDataWithBaseURL("", _message,
						StringDecoder.toString(""), StringDecoder.toString(""), "");
			} else {
				finalWebView.loadDataWithBaseURL("", _html,
						StringDecoder.toString(""), StringDecoder.toString(""), "");
			}
		}
		if (realTitle != null && realTitle.length() != 0) {
			TextView titleView = (TextView) activity
					.findViewById(R.id.gTvMenuTitle);
			if (titleView != null) {
				titleView.setText(realTitle);
				Button rButton = (Button) activity
						.findViewById(R.id.gBtnGoBack);
				if (rButton != null) {
					AppUtils
							.logDebug(
									StringDecoder
											.toString(""),
									StringDecoder
											.toString(""));
					rButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									AppUtils
											.logDebug(
													StringDecoder
															.toString(""),
													StringDecoder
															.toString(""));
									activity
											.onKeyDown(
													KeyEvent.KEYCODE_BACK,
													null);
								}
							});
					rButton
							.setText(StringDecoder
									.toString(""));

					Button loginButton = (Button) activity
							.findViewById(R.id.gBtnGoRelogin);
					if (loginButton != null) {
						loginButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Precondition: url is not null. When the placeholder is present, it is removed and, if
	 * GpsHelper has a location, latitude and then longitude are appended with a separator chosen
	 * by whether the URL already has a query marker. Without a location, only the placeholder is
	 * dropped.
	 */
	private final String appendLocation(String url) {
		String result;
		if (url.contains(StringDecoder.toString(""))) {
			result = url.replace(StringDecoder.toString(""), "");
			Location location = GpsHelper.getLocation(activity);
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				if (!result.contains("")) {
					result = new StringBuilder(String.valueOf(result))
							.append(StringDecoder.toString("")).append(latitude)
							.append(StringDecoder.toString("")).append(longitude)
							.toString();
				} else {
					result = new StringBuilder(String.valueOf(result))
							.append(StringDecoder.toString("")).append(latitude)
							.append(StringDecoder.toString("")).append(longitude)
							.toString();
				}
			}
		} else {
			// Without a placeholder, no location is sent and the GPS upload state is reset.
			GpsHelper.resetUpload();
			result = url;
		}
		return result;
	}

	/**
	 * A welcome page is one whose element type is 0 and whose attribute contains the marker; an
	 * element without the attribute is never a welcome page.
	 */
	private final boolean isWelcome(Element lu) {
		int stmt = XmlUtils.getType(lu);
		String appPostfix = XmlUtils.getAttribute(lu,
				StringDecoder.toString(""));
		if (stmt == 0
				&& (appPostfix != null && appPostfix
						.contains(StringDecoder
								.toString(""))))
			return true;
		else
			return false;
	}

	/**
	 * Calls a public no-argument method by name on the target, found with getMethod, which also
	 * finds inherited public methods. A missing method or any failure, including an exception
	 * thrown by the method itself, is printed and otherwise ignored, so callers never learn
	 * whether the call happened.
	 */
	private final void invokeNoArg(Object objThis, String functionName) {
		Class<?> cls = objThis.getClass();
		Method method = null;
		try {
			method = cls.getMethod(functionName);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (method == null) {
			return;
		}
		try {
			method.invoke(objThis);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as invokeNoArg, but for a public method that takes one String. The varargs array is
	 * passed straight to invoke, so exactly one argument must be given; any other count raises
	 * IllegalArgumentException, which is caught and printed.
	 */
	private final void invokeWithArg(Object objThis, String functionName,
			Object... params) {
		Class<?> cls = objThis.getClass();
		Method method = null;
		try {
			method = cls.getMethod(functionName, String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (method == null) {
			return;
		}
		try {
			method.invoke(objThis, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without an activity; otherwise confirmAndOpen decides whether to open the URL.
	 */
	private void openUrl(String url) {
		if (activity != null) {
			confirmAndOpen(activity, url);
		}
	}

	/**
	 * Reads a stored counter; a missing or non-numeric value counts as 0.
	 */
	private int getRetryCount() {
		int retryCount = 0;
		try {
			String values = PrefStore.getInstance().getString(
					StringDecoder.toString(""));
			retryCount = Integer.parseInt(values);
		} catch (Exception e) {
			retryCount = 0;
		}
		return retryCount;
	}

	/**
	 * Stored as a string to match the parse in getRetryCount.
	 */
	private void saveRetryCount(int retryCount) {
		try {
			String values = String.valueOf(retryCount);
			PrefStore.getInstance().putString(
					StringDecoder.toString(""), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns NetworkInfo.getTypeName of the active network, or an empty string when there is no
	 * active network.
	 */
	private String getNetworkTypeName() {
		String result = "";
		ConnectivityManager cv = (ConnectivityManager) activity
				.getSystemService(StringDecoder
						.toString(""));
		NetworkInfo ni = cv.getActiveNetworkInfo();
		if (ni == null) {
			result = "";
		} else {
			result = ni.getTypeName();
		}
		return result;
	}

	/**
	 * With no network, only a notice is shown. On the network type named by the marker, or once
	 * the user has agreed before (stored count not 0), the URL opens at once. Otherwise the user
	 * is asked first, and agreeing stores 1 so later calls skip the question.
	 */
	private void confirmAndOpen(final Activity activity, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final String netStatus = getNetworkTypeName();

		if (netStatus.equals("")) {
			builder
					.setMessage(
							StringDecoder
									.toString(""))
					.setPositiveButton(
							StringDecoder
									.toString(""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.create().show();
		} else if (netStatus
				.equalsIgnoreCase(StringDecoder
						.toString(""))
				|| (getRetryCount() != 0)) {
			startViewIntent(activity, url);
		} else {
			builder
					.setMessage(
							StringDecoder
									.toString(
											""))
					.setPositiveButton(
							StringDecoder
									.toString(""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									saveRetryCount(1);
									startViewIntent(activity, url);
								}
							})
					.setNegativeButton(
							StringDecoder
									.toString(""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.create().show();
		}
	}

	/**
	 * Launches a viewer intent with explicit data and type. Failures, such as no matching
	 * activity, show an alert with the exception message instead of propagating.
	 */
	private void startViewIntent(Activity activity, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(StringDecoder.toString(""));
			intent.setDataAndType(uri, StringDecoder.toString(""));
			activity.startActivity(intent);
		} catch (Exception e) {
			AppUtils
					.showAlertDialog(
							activity,
							StringDecoder.toString(""),
							new StringBuilder(StringDecoder.toString(
									"")).append(
									e.getMessage()).toString(),
							StringDecoder.toString(""));
		}
	}

	/**
	 * Runs on the worker thread of loadElementWithUrl. Signs the request, POSTs it and turns the
	 * reply into the next URL. Errors are appended to resultSb and null is returned; a null
	 * element also returns null, with no error text.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String fetchSecureUrl(Element lu, String exitingUrl, StringBuffer resultSb){
		String formartedUrl = null;
		if(lu!=null){
			String type = XmlUtils.getAttribute(lu,
					StringDecoder.toString(""));

			if (AppUtils.isEmpty(type))
				type = AppConfig.DEFAULT_ACCOUNT;
			
			Element configRoot = XmlUtils.getChild(lu,
					0);
			Element paramsList = null;
			if (configRoot != null)
				paramsList = configRoot
						.element(StringDecoder.toString(""));
			if (paramsList != null)
				paramsList.getText();
			String postUrl = configRoot.attributeValue(StringDecoder.toString(""));
			if (!AppUtils.isEmpty(exitingUrl))
				postUrl = exitingUrl;
			
			// The request id, the tag and the formatted current time go into the POST body below.
			String requestId = configRoot.attributeValue(StringDecoder.toString(""));
			String requestTag = configRoot.attributeValue(StringDecoder.toString(""));
			String chars = new SimpleDateFormat(
					StringDecoder.toString("")).format(new Date(
					System.currentTimeMillis()));
			
			final List postMap = new ArrayList();
			String encTag = configRoot.attributeValue(StringDecoder.toString(""));
			postMap.add(new BasicNameValuePair(StringDecoder.toString(""), requestId));
			postMap.add(new BasicNameValuePair(StringDecoder.toString(""), requestTag));
			postMap.add(new BasicNameValuePair(StringDecoder.toString(""), chars));
			String redirectUrl;
			String postData;
			String rBody2;
			try{
				String iniPage = buildSignedUrl(encTag, type);
				AppUtils.logDebug(StringDecoder.toString(""),new StringBuilder(StringDecoder.toString("")).append(iniPage).toString());
				
				// The signed URL is split at the first separator: the part before it is the POST
				// target, and the rest, separator included, starts the body. If the separator is
				// absent, substring throws and the exception message is appended to resultSb.
				int splitPos = iniPage.indexOf("");
				String query = iniPage.substring(splitPos);
				redirectUrl = iniPage.substring(0, splitPos);
				postData = new StringBuilder(String.valueOf(query))
						.append(StringDecoder.toString("")).append(requestId)
						.append(StringDecoder.toString("")).append(requestTag)
						.append(StringDecoder.toString("")).append(chars).toString();
				
				AppUtils.logDebug(StringDecoder.toString(""),
						new StringBuilder(StringDecoder.toString("")).append(redirectUrl)
								.append(StringDecoder.toString("")).append(postData)
								.toString());
				
				byte[] rBody = HttpClient2.getInstance().post(redirectUrl, postData);
				// The reply bytes are decoded with the charset named by the marker.
				rBody2 = new String(rBody, StringDecoder.toString(""));
			} catch (Exception e) {
				resultSb.append(e.getMessage());
				return formartedUrl;
			}
			AppUtils.logDebug(StringDecoder.toString(""),
					new StringBuilder(StringDecoder.toString("")).append(rBody2).toString());
				
			// Without the expected tag, the reply is ignored and the next URL is the POST target
			// plus the body as a query, with a leading separator character stripped so only one
			// separator joins them.
			if (AppUtils.isEmpty(AppUtils.getTagValue(rBody2, StringDecoder.toString("")))) {
				String separator = !redirectUrl.contains("")
						&& !redirectUrl.contains("") ? "" : "";
				String body = !AppUtils.isEmpty(postData)
						&& (postData.startsWith("") || postData.startsWith(""))
						? postData.substring(1) : postData;
				formartedUrl = new StringBuilder(String.valueOf(redirectUrl))
						.append(separator).append(body).toString();
			} else {
				Element doc;
				try {
					doc = XmlUtils.parse(rBody2);
				} catch (Exception e) {
					resultSb.append(e.getMessage());
					return formartedUrl;
				}
				Element doc2 = doc.element(StringDecoder.toString(""));
				String resultCode = doc2.attributeValue(StringDecoder.toString(""));
				String resultContent = doc2.attributeValue(StringDecoder.toString(""));
				String rBody3 = AppUtils.getTagValue(rBody2,
						StringDecoder.toString(""));
				// When both result attributes hold the expected values, the tagged content is
				// Base64-encoded and appended to a resolved target. Otherwise the whole reply is
				// Base64-encoded and appended to postUrl. In both cases the separator depends on
				// whether postUrl already contains either query marker.
				if ("".equalsIgnoreCase(resultCode) && "".equalsIgnoreCase(resultContent)) {
					try {
						String baseTarget = PBUrlUtils
								.resolveUrl(StringDecoder.toString(""));
						String separator = !postUrl.contains("")
								&& !postUrl.contains("") ? "" : "";
						formartedUrl = new StringBuilder(String.valueOf(baseTarget))
								.append(separator)
								.append(StringDecoder.toString(""))
								.append(Base64Helper.encode(rBody3))
								.toString();
					} catch (Exception e) {
						resultSb.append(e.getMessage());
					}
				} else {
					String separator = !postUrl.contains("")
							&& !postUrl.contains("") ? "" : "";
					formartedUrl = new StringBuilder(String.valueOf(postUrl))
							.append(separator)
							.append(StringDecoder.toString(""))
							.append(Base64Helper.encode(rBody2))
							.append(StringDecoder.toString(""))
							.toString();
				}
			}
		}
		return formartedUrl;
	}
	/**
	 * Signs the section for an account, defaulting to AppConfig.DEFAULT_ACCOUNT when none is
	 * given. A null signature is returned as null. A non-null signature needs a stored session for
	 * that account, otherwise an exception is thrown; the session id is then removed with
	 * replaceFirst, which treats the id as a regular expression.
	 */
	private static String buildSignedUrl(String section, String sUrl)throws Exception{
		String newUrl = sUrl;
		if(AppUtils.isEmpty(sUrl)){
			newUrl = AppConfig.DEFAULT_ACCOUNT;
		}
		String signedUri = PBCommFunc.buildRequestSignOrNull(section, null, newUrl);
		if (signedUri != null) {
			AuthSession session = (AuthSession) AppState.getInstance().sessions.get(newUrl);
			if (session == null)
				throw new Exception(StringDecoder.toString(""));
			signedUri = signedUri.replaceFirst(session.sessionId, "");
		}
		
		return signedUri;
	}
	
	/**
	 * Removes every WebView cookie through the legacy CookieSyncManager and CookieManager calls,
	 * where createInstance must come before getInstance. Any failure is swallowed.
	 */
	public void clearCookies() {
		try {
			AppUtils
					.logDebug(
							StringDecoder
									.toString(""),
							StringDecoder
									.toString(""));

			CookieSyncManager
					.createInstance(activity.getApplicationContext());
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}

	}

	/**
	 * Throws for SDK levels below 5; otherwise passes the event to ActivityTransitions.
	 * Build.VERSION.SDK is a string, so a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void sendMessage(ContextWrapper cw, String eventAppId,
			String eventType, String eventData) throws Exception {
		AppUtils.logDebug(StringDecoder.toString(""),
				new StringBuilder(String.valueOf(eventAppId))
						.append(eventType).append(StringDecoder.toString(""))
						.append(eventData).toString());
		int sdkInt = Integer.valueOf(Build.VERSION.SDK);
		if (sdkInt < 5) {
			throw new Exception(StringDecoder.toString(""));
		}
		ActivityTransitions.sendEvent(cw, eventAppId, eventType,
				eventData);

	}

	/**
	 * Lists each key and value, and on confirmation sends one event per pair in order; keys and
	 * values are parallel vectors and must have the same length. The first failing send stops the
	 * loop and shows its message. If the activity or either vector is null, nothing is shown.
	 */
	public void showChoiceDialog(final Activity activity,
			Vector<String> choicesKey, Vector<String> choicesValue) {
		if (activity != null && choicesKey != null && choicesValue != null) {
			String message = StringDecoder.toString("");
			for (int i = 0; i < choicesKey.size(); i++) {
				message = new StringBuilder(message).append(StringDecoder.toString(""))
						.append(choicesKey.get(i)).append(StringDecoder.toString(""))
						.append(choicesValue.get(i)).toString();
			}
			final ConfirmDialog dlg = new ConfirmDialog(activity);
			dlg.setTitle(StringDecoder.toString(""));
			dlg.setMessage(message);
			final Vector<String> keys = choicesKey;
			final Vector<String> vulues = choicesValue;
			dlg.setPositiveButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								for (int i = 0; i < keys.size(); i++) {
									sendMessage(activity, "",
											keys.get(i), vulues.get(i));
								}
								dlg.cancel();
								AppUtils
										.showAlertDialog(
												activity,
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""),
												StringDecoder
														.toString(""));
							} catch (Exception e) {
								dlg.cancel();
								AppUtils
										.showAlertDialog(
												activity,
												StringDecoder
														.toString(""),
												new StringBuilder(StringDecoder
														.toString(""))
														.append(
																e
																		.getMessage())
														.append("")
														.toString(),
												StringDecoder
														.toString(""));
							}
						}
					});
			dlg.setNegativeButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});
			dlg.show();
		}
	}

	/**
	 * Shows a URL with an empty title, reusing the page element and welcome flag from the last
	 * loadElementWithUrl call; runtime failures become an alert instead of propagating.
	 */
	public void loadUrlSafe(String exitingUrl) {
		try {
			AppUtils.logDebug(StringDecoder.toString(""),
					"" + exitingUrl);
			showPage(exitingUrl, "");
		} catch (Exception e) {
			if (activity != null) {
				AppUtils
						.showAlertDialog(
								activity,
								StringDecoder
										.toString(""),
								new StringBuilder(StringDecoder
										.toString(""))
										.append(
												e
														.getMessage())
										.append("")
										.toString(),
								StringDecoder
										.toString(""));
			}
		}
	}

	/**
	 * Returns false only when the page element's attribute equals the marker. No element, or an
	 * empty attribute, gives true, and onPageStarted then hides the view until the page finishes.
	 */
	final boolean shouldShowWeb() {
		if (rootElement == null)
			return true;
		String welcomePage = XmlUtils.getAttribute(rootElement, 
				StringDecoder.toString(""));
		if (AppUtils.isEmpty(welcomePage))
			return true;
		if (welcomePage.equalsIgnoreCase(StringDecoder.toString("")))
			return false;
		else
			return true;
	}

	/**
	 * Hides the top frame and zeroes the WebView's margins. The cast requires the WebView's layout
	 * params to be LinearLayout.LayoutParams.
	 */
	private final void hideTopFrame() {
		if (activity != null) {
			View titleView = activity
					.findViewById(R.id.gTopFrame);
			if (titleView != null) {
				titleView.setVisibility(View.GONE);
				WebView webView = (WebView) activity
						.findViewById(R.id.wWebview);
				if (webView != null) {
					LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) webView
							.getLayoutParams();
					lay.setMargins(0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Set only by the two-argument constructor; when it is null, the logged-in signed-URL branch
	 * of handleCustomUrl returns false.
	 */
	protected Element configElement = null;
	/**
	 * Read in showPage, which hides the top bar when it matches any of the listed values.
	 */
	private String baseUrl = null;
	protected String pageKey = null;
	/**
	 * Whether the current load came with an overriding URL; set on every loadElementWithUrl call.
	 */
	private boolean redirecting = false;
	private final String storageKey = StringDecoder.toString("");
	private final String stateKey = StringDecoder.toString("");
	private final String flagKey = StringDecoder.toString("");
	private final String modeKey = StringDecoder.toString("");
	/**
	 * Key-value store written by the forward JavaScript bridge and read by checkLoginState and
	 * reloadWithLocation.
	 */
	private JsResultCallback sessionStore = null;
	/**
	 * lastUrl and pendingUrl drive the repeated-URL check in shouldOverrideUrlLoading; both
	 * onPageStarted and that method update them.
	 */
	private String lastUrl = null;
	private String pendingUrl = "";
	protected Element rootElement = null;

	/**
	 * Called from onPageFinished on the UI thread. Waits 100 ms, reads the status the page
	 * reported through forward, takes a tag's value and splits it into fields; each field equal to
	 * the marker starts location tracking.
	 */
	private final void checkLoginState() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String localchatStatus = sessionStore
				.get(StringDecoder.toString(""));
		AppUtils
				.logDebug(StringDecoder.toString(""),
						new StringBuilder(StringDecoder.toString(""))
								.append(localchatStatus).toString());
		AppUtils.getTagValue(localchatStatus, StringDecoder.toString(""));
		String[] values = AppUtils.getTagValue(localchatStatus,StringDecoder.toString("")).split(
				"");
		for (int i = 0; i < values.length; i++) {
			if (StringDecoder
					.toString("")
					.equalsIgnoreCase(values[i])) {
				startLocationTracking();
			}
		}
	}

	/**
	 * Non-null only while tracking is active; stopLocationTracking releases and clears it.
	 */
	private Callbacks locationTracker = null;
	/**
	 * Stops onUpdate from re-entering while an update is being delivered.
	 */
	boolean refreshingLocation = false;

	/**
	 * Creates a new tracker on each call and registers the update callback.
	 */
	private final void startLocationTracking() {
		locationTracker = new Callbacks(activity);
		requestLocation();
	}

	private final void stopLocationTracking() {
		if (locationTracker != null) {
			locationTracker.release();
			locationTracker = null;
		}
	}

	/**
	 * On each location update, unless one is already in progress, runs a script in the page and
	 * builds a coordinate string for reloadWithLocation. Without a WebView the update is dropped.
	 * When no location fix is available, the fixed fallback numbers are sent instead of real
	 * coordinates.
	 */
	private final void requestLocation() {
		locationTracker
				.setCallback(new Callbacks.LocationCallback() {
					@Override
					public void onUpdate() {
						if (!refreshingLocation) {
							refreshingLocation = true;
							String finishFunc = StringDecoder
									.toString(
											"");
							if (webView != null) {
								webView.loadUrl(finishFunc);
							} else {
								refreshingLocation = false;
								return;
							}
							Location location = GpsHelper.getLocation(activity);
							double longitude = 321;
							double latitude = 123;
							if (location != null) {
								longitude = location.getLongitude();
								latitude = location.getLatitude();
							}

							String longLatStr = new StringBuilder(StringDecoder
									.toString(
											""))
									.append(latitude)
									.append(
											StringDecoder
													.toString(""))
									.append(
											StringDecoder
													.toString(""))
									.append(longitude)
									.append(
											StringDecoder
													.toString(""))
									.append(
											StringDecoder
													.toString(""))
									.toString();
							reloadWithLocation(longLatStr);
							refreshingLocation = false;
						}
					}
				});
	}

	/**
	 * Waits 100 ms, then checks what the page stored through forward. Only the expected value
	 * triggers loading a script that carries the coordinates; tracking then stops, so coordinates
	 * are delivered at most once per start. Otherwise tracking continues and the next update tries
	 * again.
	 */
	private final void reloadWithLocation(String longLatStr) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		String evalReturn = sessionStore
				.get(StringDecoder.toString(""));
		AppUtils
				.logDebug(StringDecoder.toString(""),
						new StringBuilder(StringDecoder
								.toString(""))
								.append(evalReturn).toString());
		if (StringDecoder.toString("")
				.equalsIgnoreCase(evalReturn)) {
			String longLat = new StringBuilder(StringDecoder
					.toString(
							""))
					.append(longLatStr)
					.append(
							StringDecoder
									.toString(
											""))
					.toString();

			String displayUrl = new StringBuilder(StringDecoder
					.toString(
							""))
					.append(longLat).toString();
			AppUtils
					.logDebug(StringDecoder
							.toString(""),
							displayUrl);
			if (webView != null) {
				webView.loadUrl(longLat);
				stopLocationTracking();
			}
		}
	}

	/**
	 * Stops location tracking; calling it again has no effect because the tracker reference is
	 * cleared.
	 */
	public void release() {
		stopLocationTracking();
	}

}
