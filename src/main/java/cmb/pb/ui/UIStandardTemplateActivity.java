/*
 * Shows one node of an XML menu tree (dom4j) as a screen: a home list, a styled home list, a grid
 * or a plain list, or it hands a leaf node to another activity such as a web view or capture
 * screen. onCreate reads the Intent extras through loadIntentExtras and picks the result tree or
 * the config tree by login state. It narrows that tree to the rootKey subtree, then routes the
 * first node through showElement, the dispatcher that every later navigation also goes through.
 * Back handling walks up the tree with getParent. Per-node countdown timers call refreshPage, and
 * the home page fills from stored XML plus a background POST whose results reach the UI thread
 * through MessageHandler.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.R;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.lu.PBUrlUtils;
import cmb.pb.service.SMSListenService;
import cmb.pb.util.CrashApplication;
import cmb.XmlUtils;
import cmb.HomePageItem;
import cmb.AppConfig;
import cmb.ActivityTransitions;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.BrowserHelper;
import cmb.PageUtils;
import cmb.ModuleRegistry;
import cmb.PersonIcons;
import cmb.FavoriteAdapter;
import cmb.HttpClient2;
import cmb.CountdownTimer;
import cmb.HomePageListAdapter;
import cmb.Callbacks;
import cmb.ConfirmDialog;
import cmb.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UIStandardTemplateActivity extends BaseActivity
{
	/**
	 * Request code shared by StartLoginActivity and startLogin. When a result arrives with this
	 * code and RESULT_OK, onActivityResult finishes this activity.
	 */
	public static final int REQUEST_LOGIN_FLOW = 3333;

	/**
	 * Set to the most recently resumed instance in onResume and not cleared in onPause. GoHome and
	 * the access-denied branches of showElement and onItemSelected act on this instance, which may
	 * be a different activity from the caller.
	 */
	public static UIStandardTemplateActivity currentInstance = null;

	private static String LOG_TAG = StringDecoder.toString("");
	
	/**
	 * Static, so it outlives the instance that set it. startVoiceRecognitionActivity stores the
	 * text here, and the voice-result dialog consumes it once and sets it back to null.
	 */
	private static String pendingVoiceText = null;
	
	/**
	 * rootElement is the subtree under rootKey after onCreate narrows it, and currentElement is
	 * the node drawn now. Every renderer assigns currentElement before SetTopBar reads it.
	 */
	protected Element rootElement;
	protected Element currentElement;

	/**
	 * Filled from ModuleRegistry only when menuKey matches one fixed value. While it is null, the
	 * module branch of isKeyAccessible refuses every key except rootKey.
	 */
	protected ArrayList<String> pageKeys;

	protected String pageTitleKey = StringDecoder.toString("");

	/**
	 * Stays false until a page or dialog has been routed. While false, showErrorDialog replaces
	 * the screen with the fatal error layout, goBackToParent is allowed to draw a parent, and the
	 * login-denied fallback to the root runs.
	 */
	protected boolean navigated = false;
	/**
	 * Makes the stored home XML load and the background fetch run at most once per instance. It
	 * becomes true only after the parse succeeds, so a failed parse is retried on the next
	 * showHomePage.
	 */
	protected boolean homeLoaded = false;

	protected String startKey = null;
	protected String parentKey = StringDecoder.toString("");

	protected String loginFlag = StringDecoder.toString("");

	/**
	 * rootKey comes from an Intent extra and marks the top of this screen's tree. currentKey is
	 * the key attribute of the shown node and is compared with rootKey to decide whether back and
	 * home buttons appear.
	 */
	protected String rootKey = "";
	protected String currentKey = null;

	/**
	 * Query text passed to the first showElement from onCreate. loadIntentExtras stores an empty
	 * string when the extra is absent.
	 */
	private String extraKey = "";
	protected String menuKey = "";
	
	/**
	 * Created only by the relogin path of onCreate and by the home-page advertisement. Whether it
	 * is non-null decides if goBackUrl, the relogin-choice back step and the voice-result URL are
	 * used. onKeyDown drops it on a tree back step.
	 */
	PBWebView webView = null;

	/**
	 * Toggled by lockUI and unLockUI. While it is true, the back key is swallowed and GoHome does
	 * nothing.
	 */
	private boolean locked = false;
	/**
	 * Read from the Intent. openLeaf consumes it once, passing it with MODE_ELEMENT_URL and then
	 * nulling it, so any later leaf opens with MODE_ELEMENT.
	 */
	private String pendingUrl = null;
	
	// 若设置了goBackUrl，则优先在webview里回退；否则回退到父节点
	private String goBackUrl = "";

	/**
	 * fromLogin is true when the Intent carries the login flag. It sends onCreate into the relogin
	 * paths, keeps back buttons visible at the root, and makes onKeyDown hand the back key to the
	 * base class instead of walking the tree.
	 */
	private String loginKey = null;
	private boolean fromLogin = false;

	// 重新登录流程
	private String reloginKey = null;
	/**
	 * reloginUrl is loaded into a new PBWebView when reloginKey matches the first relogin case in
	 * onCreate.
	 */
	private String reloginUrl = null;

	/**
	 * Created while the activity is constructed on the main thread, so messages that fetchHomeData
	 * posts from its worker thread are handled on the UI thread.
	 */
	public MessageHandler handler = new MessageHandler();

	/**
	 * homeItems backs the styled home list and the MSG_REFRESH_TOP refresh, and topItems backs the
	 * plain home list. Both lists are owned by this instance and handed to the views by reference.
	 */
	private List<HomePageItem> homeItems = new ArrayList<HomePageItem>();
	private List<HomePageItem> topItems = new ArrayList<HomePageItem>();
	private HomePageListAdapter homeAdapter = new HomePageListAdapter(this);
	
	/**
	 * idleTimer polls the shown node once per second. fetching is raised when a refresh starts and
	 * blocks further ticks until the refresh path, or a new startTimer, clears it.
	 */
	private CountdownTimer idleTimer = null;
	private boolean fetching = false;

	/**
	 * Order matters: extras first, because rootKey and currentKey come from them; then tree
	 * selection and narrowing; then the relogin shortcuts, which return before tab registration;
	 * then tab registration, pageKeys, and finally the first display when parentKey does not match
	 * the fixed default.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));

		super.onCreate(savedInstanceState);

		if (loadIntentExtras() == false)
		{
			this.showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			return;
		}

		try
		{
			// Logged-out sessions use the result tree and logged-in sessions use the config tree.
			// Either one is then cut down to the rootKey subtree, and any exception lands in the
			// fatal error screen because nothing has been navigated yet.
			if (AppState.getInstance().isLoggedIn() == false)
			{
				rootElement = CrashApplication.getInstance().getResultElement();
			}
			else
			{
				rootElement = CrashApplication.getInstance().getConfigElement();
			}

			rootElement = XmlUtils.findNode(rootElement, rootKey);
		}
		catch (Exception e)
		{
			this.showErrorDialog(this, StringDecoder.toString(""),
					StringDecoder.toString("") + e.getMessage() + "",
					StringDecoder.toString(""));
			return;
		}

		// When coming from login, two reloginKey cases are handled and each returns. The first
		// shows reloginUrl in a web view with working back buttons and no relogin button. The
		// second redraws currentElement.
		if (fromLogin == true)
		{
			if (StringDecoder.toString("").equalsIgnoreCase(reloginKey)) 
			{ 
				this.webView = new PBWebView(this);
				webView.loadPage(reloginUrl, true);
				
				this.bindBackButtons();
				
				// 隐藏“重新登录”按钮
				Button reLoginBtn = (Button) this.findViewById(R.id.gBtnGoRelogin);
				if (reLoginBtn != null)
				{
					reLoginBtn.setVisibility(View.GONE);
				}
				
				return;
			}
			
			if (StringDecoder.toString("").equalsIgnoreCase(reloginKey))
			{
				// Reloads the tree only when neither element is set. The lookup here searches the
				// whole tree rather than the rootKey subtree used elsewhere.
				if (this.currentElement == null && this.rootElement == null)
				{
					try
					{
						if (AppState.getInstance().isLoggedIn() == false)
						{
							rootElement = CrashApplication.getInstance().getResultElement();
						}
						else
						{
							rootElement = CrashApplication.getInstance().getConfigElement();
						}
					}
					catch (Exception e)
					{
						this.showErrorDialog(this, StringDecoder.toString(""),
								StringDecoder.toString("") + e.getMessage()
										+ "", StringDecoder.toString(""));
						return;
					}

					currentElement = XmlUtils.findNode(rootElement, currentKey);
				}

				try
				{
					showElement(currentElement, extraKey);
				}
				catch (Exception e)
				{
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
					return;
				}

				return;
			}
		}

		// Registers this instance in the container's tab slot whose id matches menuKey, stopping
		// at the first match. Logged-in matching ignores case, while the logged-out
		// PBEntryActivity tags are compared case-sensitively.
		if (AppState.getInstance().isLoggedIn() == true)
		{
			// 设置登陆后的菜单活动
			for (int ii = 0; ii < PBContainerActivity.TAB_COUNT; ii++)
			{
				AppUtils.logDebug(StringDecoder.toString(""), PBContainerActivity.tabIds[ii] + " " + menuKey);
				
				if (PBContainerActivity.tabIds != null) 
				{
					if (PBContainerActivity.tabIds[ii] != null)
					{
						if (PBContainerActivity.tabIds[ii].equalsIgnoreCase(menuKey))
						{
							PBContainerActivity.tabActivities[ii] = this;
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + ii
									+ StringDecoder.toString("") + menuKey);
		
							break;
						}
					}
				}
			}
		}
		else
		{
			// 设置未登陆状态时的菜单活动
			if (PBEntryActivity.instance != null)
			{
				// Runs only while the entry activity exists. A null tag array ends the scan, and a
				// null slot is skipped.
				for (int ii = 0; ii < PBEntryActivity.tabCount; ii++)
				{
					if (PBEntryActivity.tabTags == null) break;
					if (PBEntryActivity.tabTags[ii] == null) continue;
					
					if (PBEntryActivity.tabTags[ii].equals(menuKey))
					{
						PBEntryActivity.activities[ii] = this;
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + ii
								+ StringDecoder.toString("") + menuKey);
	
						break;
					}
				}
			}
		}

		// Only this menu value gets the module path list that filterList and isKeyAccessible use.
		if (menuKey != null)
		{
			if (menuKey.equalsIgnoreCase(StringDecoder.toString("")))
			{
				pageKeys = ModuleRegistry.getModulePaths();
			}
		}

		// The first display happens here unless parentKey matches the fixed default. In that case
		// onResume does the deferred load instead, so exactly one of the two paths draws the first
		// page.
		if (parentKey.equalsIgnoreCase(StringDecoder.toString("")) == false)
		{
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + rootKey + StringDecoder.toString("") + currentKey);

			// A missing current-key extra leaves currentKey null, so the screen opens at its own
			// root.
			if (currentKey == null)
			{
				currentKey = rootKey;
			}

			currentElement = XmlUtils.findNode(rootElement, currentKey);
			
			showElement(currentElement, extraKey);
		}
	}
	
	public void openPage(String nodeKey, String queries)
	{
		// Public entry by node key. A blank key is ignored, and a missing tree or unknown key only
		// raises a toast, so callers never see an exception.
		if (AppUtils.isBlank(nodeKey)) return;
		
		if (rootElement == null)
		{
			AppUtils.showToast(this, StringDecoder.toString(""));
			return;
		}

		Element node = XmlUtils.findNode(rootElement, nodeKey);
		if (node == null)
		{
			AppUtils.showToast(this, StringDecoder.toString(""));
			return;
		}
		
		showElement(node, queries);
	}
	
	/**
	 * Central dispatcher. checkLoginState may open dialogs and veto the node. An accepted node is
	 * drawn by the home, styled home, grid or list renderer, or launched as a leaf or capture.
	 * navigated becomes true after every routed case, including the error dialogs.
	 */
	public void showElement(Element ele, String queries)
	{
		if (ele == null) return;
		
		String uri = XmlUtils.getAttribute(ele, StringDecoder.toString(""));

		// 判断登陆状态
		boolean canShow = checkLoginState(uri);
		// A vetoed node falls back to drawing the root, and only on a screen that has shown
		// nothing yet. After navigation the current page simply stays.
		if (canShow == false)
		{
			if (navigated == false)
			{
				showElement(rootElement, "");
				navigated = true;
			}
		}
		else
		{
			// A node whose uri matches this literal is drawn as the plain home page, with its
			// refresh timer.
			if ("".equalsIgnoreCase(uri))
			{
				showHomePage(ele);
				startTimer(ele);
				navigated = true;
			}
			else
			{
				String cmd = XmlUtils.getAttribute(ele, StringDecoder.toString(""));
				String attr = XmlUtils.getAttribute(ele, StringDecoder.toString(""));
				// A node needs at least one of the two routing attributes. Without either, only an
				// error dialog results.
				if (attr == null && cmd == null)
				{
					showErrorDialog(this, StringDecoder.toString(""),
							StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else
				{
					// When access is denied, a toast is shown. If some instance has resumed,
					// GoHome sends that instance to its root; otherwise this activity draws its
					// own root.
					boolean accessible = isKeyAccessible(uri);
					if (!accessible)
					{
						AppUtils.showToast(this, StringDecoder.toString(""));
						
						boolean home = false;
						if (UIStandardTemplateActivity.currentInstance == null)
						{
							home = false;
						}
						else
						{
							home = true;
						}
						
						if (home == false)
						{
							showElement(rootElement, "");
						}
						else
						{
							GoHome();
						}
						
						return;
					}
					
					// 以attr为主，覆盖cmd
					if (attr != null)
					{
						// attr values map to: first value, styled home with item style 0; second
						// value, style 1; third value, grid with gridlines. Any other attr value
						// is reported even if cmd is valid.
						if (attr.equalsIgnoreCase(StringDecoder.toString("")))
						{
							showHomePageStyled(ele, 0);
							startTimer(ele);
						}
						else if (attr.equalsIgnoreCase(StringDecoder.toString("")))
						{
							showHomePageStyled(ele, 1);
							startTimer(ele);
						}
						else if (attr.equalsIgnoreCase(StringDecoder.toString("")))
						{
							showGridPage(ele, true);
							startTimer(ele);
						}
						else
						{
							showErrorDialog(this, StringDecoder.toString(""),
									StringDecoder.toString("") + attr + "", StringDecoder.toString(""));
						}
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						showGridPage(ele, false);
						startTimer(ele);
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						showListPage(ele);
						startTimer(ele);
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")) ||
							cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						openLeaf(ele, queries);
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						openCapture(ele);
					}
					else
					{
						showErrorDialog(this, StringDecoder.toString(""),
								StringDecoder.toString("") + cmd + "", StringDecoder.toString(""));
					}

					navigated = true;
				}
			}
		}
	}
	
	/**
	 * 点击首页列表中的项
	 */
	public void onItemSelected(HomePageItem item)
	{
		// Handles a tap on a home-list row. Rows with no subName open their param through
		// PBUrlUtils. Rows with a subName are looked up in rootElement and routed like
		// showElement, except that the login check uses the key itself and leaf nodes open without
		// queries.
		if (item == null) return;
		
		if (item.type == 2)	// 信息项
		{
			return;
		}
		
		// A row whose id matches this fixed value opens the favorites screen with a false flag
		// instead of a tree node.
		if (item.id.equalsIgnoreCase(StringDecoder.toString("")))
		{
			Intent intent = new Intent();
			intent.putExtra(StringDecoder.toString(""), false);
			intent.setClass(this, NewFavoriteActivity.class);
			startActivity(intent);
		}
		else
		{
			// An empty subName means the row is a direct link. With an empty param the tap does
			// nothing. Launch errors only become a toast.
			if (item.subName.length() == 0)
			{
				if (item.param.length() != 0)
				{
					try
					{
						PBUrlUtils.openUrl(0, null, this, item.param, item.step);
					}
					catch (Exception e)
					{
						AppUtils.showToast(this, e.getMessage());
					}
				}
				return;
			}

			String key = item.subName;
			Element node = XmlUtils.findNode(rootElement, key);
			if (node == null)
			{
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")
						+ key);

				AppUtils.showToast(this, StringDecoder.toString(""));
				return;
			}

			// 判断登陆状态
			boolean canShow = this.checkLoginState(key);
			// As in showElement, a veto draws the root only before the first navigation, and the
			// tap then stops.
			if (canShow == false)
			{
				if (navigated == false)
				{
					showElement(rootElement, "");
					navigated = true;
				}

				return;
			}

			String uri = XmlUtils.getAttribute(node, StringDecoder.toString(""));
			// A node of this uri type that is not this screen's root opens in a fresh instance of
			// this activity, started for result with request code 585. The key goes into two
			// extras plus a true flag.
			if (uri != null && uri.equalsIgnoreCase(StringDecoder.toString(""))
					&& rootKey.equalsIgnoreCase(key) == false)
			{
				Intent openIntent;
				openIntent = new Intent().setClass(this, UIStandardTemplateActivity.class);

				openIntent.putExtra(StringDecoder.toString(""), key);
				openIntent.putExtra(StringDecoder.toString(""), key);
				openIntent.putExtra(StringDecoder.toString(""), true);
				this.startActivityForResult(openIntent, 585);
			}
			else if ("".equalsIgnoreCase(key))
			{
				showHomePage(node);
				startTimer(node);
				navigated = true;
			}
			else
			{
				String cmd = XmlUtils.getAttribute(node, StringDecoder.toString(""));
				String attr = XmlUtils.getAttribute(node, StringDecoder.toString(""));
				if (attr == null && cmd == null)
				{
					showErrorDialog(this, StringDecoder.toString(""),
							StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else
				{
					// Access is checked against the row's key rather than the node's uri
					// attribute. Denial falls back to GoHome or the local root, as in showElement.
					boolean hasAccess = isKeyAccessible(key);
					if (!hasAccess)
					{
						AppUtils.showToast(this, StringDecoder.toString(""));
						
						boolean home = false;
						if (UIStandardTemplateActivity.currentInstance == null)
						{
							home = false;
						}
						else
						{
							home = true;
						}
						
						if (home == false)
						{
							showElement(rootElement, "");
						}
						else
						{
							GoHome();
						}
						
						return;
					}
					
					// 以attr为主，覆盖cmd
					if (attr != null)
					{
						if (attr.equalsIgnoreCase(StringDecoder.toString("")))
						{
							showHomePageStyled(node, 0);
							startTimer(node);
						}
						else if (attr.equalsIgnoreCase(StringDecoder.toString("")))
						{
							showHomePageStyled(node, 1);
							startTimer(node);
						}
						else if (attr.equalsIgnoreCase(StringDecoder.toString("")))
						{
							showGridPage(node, true);
							startTimer(node);
						}
						else
						{
							// The error text is built from a fixed prefix, the unknown attr value
							// and an empty suffix.
							String id = StringDecoder.toString("");
							id += attr;
							id += "";
							
							showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString("") + id, StringDecoder.toString(""));
						}
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						showGridPage(node, false);
						startTimer(node);
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						showListPage(node);
						startTimer(node);
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")) ||
							cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						// Leaf nodes reached from a row go through openDefault, so no query string
						// is forwarded.
						openDefault(node);
					}
					else if (cmd.equalsIgnoreCase(StringDecoder.toString("")))
					{
						openCapture(node);
					}
					else
					{
						String id = StringDecoder.toString("");
						id += cmd;
						id += "";
						
						showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString("") + id, StringDecoder.toString(""));
					}

					navigated = true;
				}
			}
		}
	}

	private final void openCapture(Element node)
	{
		// A uri containing baseUrl without its first two characters is refused with a dialog.
		// substring(2) turns a base of "abcdef" into "cdef" before the containment test.
		String uri = XmlUtils.getAttribute(node, StringDecoder.toString(""));
		if (uri != null && uri != "" && AppUtils.containsValue(uri, AppConfig.baseUrl.substring(2)))
		{
			showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString("")
					+ uri + StringDecoder.toString("") + AppConfig.baseUrl.substring(2)
					+ StringDecoder.toString(""), StringDecoder.toString(""));
		}
		else
		{
			String cmd = XmlUtils.getAttribute(node, StringDecoder.toString(""));
			String lyfs = XmlUtils.getAttribute(node, StringDecoder.toString(""));
			Vector<String> fields = new Vector<String>();

			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + lyfs
					+ StringDecoder.toString("") + cmd);

			// cmd must split into at least two fields. The first two are only logged here; lyfs is
			// what reaches the capture screen.
			if (cmd == null || AppUtils.splitParameters(cmd, fields) == false || fields.size() < 2)
			{
				showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			}
			else
			{
				String lbch = fields.get(0);
				String lbje = fields.get(1);

				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + cmd);
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + lbch);

				// goBackToParent runs before the launch so that a capture opened as the first node
				// leaves its parent drawn underneath.
				goBackToParent();

				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), PBCaptureActivity.WEB_MODE);
				intent.putExtra(StringDecoder.toString(""), lyfs);

				intent.setClass(this, PBCaptureActivity.class);
				startActivity(intent);
			}
		}
	}

	private final void showHomePage(Element ele)
	{
		// The layout is set first, then currentElement and currentKey, and only then SetTopBar,
		// which reads both to build the title and buttons.
		this.setContentView(R.layout.homepage_mine);

		currentElement = ele;
		currentKey = XmlUtils.getAttribute(ele, StringDecoder.toString(""));

		this.SetTopBar();
		
		HomePageListView hplv = (HomePageListView) findViewById(R.id.homePagelistview);		
		if (hplv != null)
		{
			hplv.setItems(topItems);
			
			// The first visit parses home XML from the in-memory store, falling back to
			// loadConfig, and then starts the network refresh. Parse errors are swallowed, so
			// homeLoaded stays false and the next visit tries again.
			if (homeLoaded == false)
			{
				String hs = AppState.getInstance().store.lookup(StringDecoder.toString(""));
				
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + hs);
				
				if (hs == null || hs.length() <= 0)
				{
					hs = AppState.getInstance().loadConfig(StringDecoder.toString(""));
				}
			
				if (hs != null && hs.length() > 0)
				{
					try
					{
						hplv.loadItemsFromXml(XmlUtils.parse(hs));
						
						fetchInBackground();
						
						homeLoaded = true;
					}
					catch (Exception e)
					{
						
					}
				}
			}
			
			hplv.attachAdapter();

			PageUtils.notifyView(hplv);
			
			// 选择某一项
			hplv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// A checked row has its answer reset before the tap is passed to onItemSelected,
				// so a second tap on the same row starts clean.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int id, long arg3)
				{
					if (hplv.isItemChecked(id))
					{
						hplv.resetAnswer(id);
					}
					
					HomePageItem selected = hplv.getItem(id);
					onItemSelected(selected);
				}
			});
			
			PBLuBaseFunc.handleBack(hplv);
		}
		
		// 按当前角色选取活动节点
		String key = AppState.getInstance().getLoginType();
		// The login type picks which child holds the advertisement. When the type matches none of
		// the four tab tags, snode stays null and the lookup gets a null key.
		String snode = null;
		if (key.equalsIgnoreCase(AppConfig.tabTags[0]))
		{
			snode = "";
		}
		
		if (key.equalsIgnoreCase(AppConfig.tabTags[1]))
		{
			snode = "";
		}
		
		if (key.equalsIgnoreCase(AppConfig.tabTags[2]))
		{
			snode = "";
		}
		
		if (key.equalsIgnoreCase(AppConfig.tabTags[3]))
		{
			snode = StringDecoder.toString("");
		}
		
		Element snodeEle = XmlUtils.findNode(ele, snode);
		
		if (snodeEle != null)
		{
			Element advNode = XmlUtils.getChild(snodeEle, 0);
			if (advNode != null)
			{
				String advLink = XmlUtils.getAttribute(advNode, StringDecoder.toString(""));
				String advText = XmlUtils.getAttribute(advNode, StringDecoder.toString(""));
				String advWidth = XmlUtils.getAttribute(advNode, StringDecoder.toString(""));
				
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") +
						XmlUtils.getAttribute(advNode, StringDecoder.toString("")) + 
						StringDecoder.toString("") + advWidth +
						StringDecoder.toString("") + advLink +
						StringDecoder.toString("") + advText);
				
				boolean show = false;
				
				// The advertisement is shown only when its width attribute equals one of two fixed
				// values and its link contains a fixed marker. Otherwise show stays false and no
				// web view is created.
				if (advWidth != null && 
						(advWidth.equals(StringDecoder.toString("")) || 
								advWidth.equals(StringDecoder.toString(""))))
				{
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + advWidth + StringDecoder.toString("") + advLink);
					
					if (advLink != null && advLink.contains(StringDecoder.toString("")))
					{
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + advText);
						
						show = true;
					}
				}
				
				if (show == true)
				{
					// The web view is created once per instance, bound to the home node, and
					// reused for later advertisement loads. Load errors are ignored so the home
					// list still works.
					if (this.webView == null)
					{
						this.webView = new PBWebView(this, ele);
					}
					
					try
					{
						this.webView.loadElement(advNode);
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}
	}

	private final void showHomePageStyled(Element ele, int style)
	{
		// Uses the styled homepage layout with the given row style. Rows come from the node itself
		// through loadItemsOrDefaults into the shared homeItems list. Unlike showHomePage, there
		// is no stored-XML load, background fetch or advertisement here.
		this.setContentView(R.layout.homepage);

		currentElement = ele;
		currentKey = XmlUtils.getAttribute(ele, StringDecoder.toString(""));

		this.SetTopBar();
		
		HomePageListView hplv = (HomePageListView) findViewById(R.id.homePagelistview);		
		hplv.setItemLayoutStyle(style);
		hplv.setItems(homeItems);
		hplv.loadItemsOrDefaults(ele);
		hplv.attachAdapter();
		
		// 选择某一项
		hplv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id, long arg3)
			{
				if (hplv.isItemChecked(id))
				{
					hplv.resetAnswer(id);
				}
				
				HomePageItem selected = hplv.getItem(id);
				
				onItemSelected(selected);
			}
		});
		
		PBLuBaseFunc.handleBack(hplv);
	}
	
	private final void openDefault(Element ele)
	{
		// 无附加数据
		openLeaf(ele, null);
	}
	
	// 打开节点为最底层节点
	private final void openLeaf(Element ele, String queries)
	{
		// Launches a bottom-level node. After the baseUrl check, cmd is split into fields. Field 0
		// selects the mode and field 1 the target. Most paths start another activity after
		// goBackToParent, and the slide transition then runs unless an early return hit.
		String uri = XmlUtils.getAttribute(ele, StringDecoder.toString(""));
		if (uri != null && uri != "" && AppUtils.containsValue(uri, AppConfig.baseUrl.substring(2)))
		{
			showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString("")
					+ uri + StringDecoder.toString("") + AppConfig.baseUrl.substring(2)
					+ StringDecoder.toString(""), StringDecoder.toString(""));
			return;
		}

		String cmd = XmlUtils.getAttribute(ele, StringDecoder.toString(""));
		String lyfs = XmlUtils.getAttribute(ele, StringDecoder.toString(""));
		Vector<String> fields = new Vector<String>();

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + lyfs
				+ StringDecoder.toString("") + cmd);

		// Fewer than two fields, an unsplittable cmd or a missing cmd all end in the same dialog
		// with no launch.
		if (cmd == null || AppUtils.splitParameters(cmd, fields) == false || fields.size() < 2)
		{
			showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			return;
		}

		String cmdMode = fields.get(0);
		String lbje = fields.get(1);

		if (cmdMode.equals(StringDecoder.toString("")))
		{
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + cmd);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + cmdMode);

		// The two mode values excluded here go straight to the web view at the bottom. Every other
		// mode is handled by the inner branches.
		if (!cmdMode.equals(StringDecoder.toString("")) && !cmdMode.equals(StringDecoder.toString("")))
		{
			if (cmdMode.equals(StringDecoder.toString("")))
			{
				if (lbje.equals(StringDecoder.toString("")))
				{
					// The optional fourth field is forwarded: a cmd with four fields passes field
					// 3, while one with two or three fields passes null.
					String ewmnr = fields.size() > 3 ? fields.get(3) : null;

					Intent intent = new Intent();
					intent.putExtra(StringDecoder.toString(""), ewmnr);
					intent.setClass(this, TransferViewActivity.class);
					startActivity(intent);
				}
				else if (lbje.equals(StringDecoder.toString("")))
				{
					String ewmnr = fields.size() > 3 ? fields.get(3) : null;

					Intent intent = new Intent();
					intent.putExtra(StringDecoder.toString(""), ewmnr);
					intent.setClass(this, SystemMgrActivity.class);
					startActivity(intent);
				}
				else
				{
					// Any other target is rejected, except the one fixed value that only updates
					// the title bar through checkTitleBar.
					if (!lbje.equals(StringDecoder.toString("")))
					{
						showErrorDialog(this, StringDecoder.toString(""),
								StringDecoder.toString(""), StringDecoder.toString(""));
						return;
					}

					checkTitleBar(cmd);
				}
			}
			else if (cmdMode.equals(StringDecoder.toString("")))
			{
				AppUtils.logDebug(StringDecoder.toString(""), lbje);

				// Copies fields 1 onward, so a cmd of three fields gives two values. Because at
				// least two fields passed the earlier check, values holds at least one entry.
				Object[] values = new Object[fields.size() - 1];
				for (int ii = 0; ii < fields.size() - 1; ii++)
				{
					values[ii] = fields.get(ii + 1);
				}

				if (values.length <= 0)
				{
					showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""),
							StringDecoder.toString(""));
					return;
				}

				// This mode reads its configuration from the node's first child, whose config
				// element text chooses between an external-URL prompt and the web view.
				Element bodyele = XmlUtils.getChild(ele, 0);
				if (bodyele == null)
				{
					showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""),
							StringDecoder.toString(""));
					return;
				}

				Element cfgEle = bodyele.element(StringDecoder.toString(""));
				if (cfgEle == null)
				{
					showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""),
							StringDecoder.toString(""));
					return;
				}

				String type = cfgEle.getText();
				if (type.equalsIgnoreCase(""))
				{
					String archiveUrl = bodyele.elementText(StringDecoder.toString(""));

					if (AppUtils.isBlank(archiveUrl) == false)
					{
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + archiveUrl);

						showOpenUrlDialog(archiveUrl);
					}
				}
				else if (type.equalsIgnoreCase(""))
				{
					// A pending URL from the Intent is used once, with MODE_ELEMENT_URL, and then
					// cleared. Later leaves in this instance fall back to MODE_ELEMENT with only
					// lyfs.
					if (this.pendingUrl != null)
					{
						goBackToParent();

						String url = this.pendingUrl;
						this.pendingUrl = null;

						Intent intent = new Intent();
						intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_ELEMENT_URL);
						intent.putExtra(StringDecoder.toString(""), lyfs);
						intent.putExtra(StringDecoder.toString(""), url);
						if (AppUtils.isBlank(queries) == false)
						{
							intent.putExtra(PBWebViewActivity.EXTRA_KEY_URL, queries);
						}
						intent.setClass(this, PBWebViewActivity.class);

						startActivity(intent);
					}
					else
					{
						goBackToParent();

						Intent intent = new Intent();
						intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_ELEMENT);
						intent.putExtra(StringDecoder.toString(""), lyfs);
						if (AppUtils.isBlank(queries) == false)
						{
							intent.putExtra(PBWebViewActivity.EXTRA_KEY_URL, queries);
						}
						intent.setClass(this, PBWebViewActivity.class);

						startActivity(intent);
					}
				}
				else
				{
					showErrorDialog(this, StringDecoder.toString(""), StringDecoder.toString(""),
							StringDecoder.toString(""));
				}
			}
			else
			{
				showErrorDialog(this, StringDecoder.toString(""),
						StringDecoder.toString("") + lyfs + StringDecoder.toString("") + cmdMode + "",
						StringDecoder.toString(""));
			}
		}
		else if (this.pendingUrl != null)
		{
			goBackToParent();

			String url = this.pendingUrl;
			this.pendingUrl = null;

			Intent intent = new Intent();
			intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_ELEMENT_URL);
			intent.putExtra(StringDecoder.toString(""), lyfs);
			intent.putExtra(StringDecoder.toString(""), url);
			if (AppUtils.isBlank(queries) == false)
			{
				intent.putExtra(PBWebViewActivity.EXTRA_KEY_URL, queries);
			}
			intent.setClass(this, PBWebViewActivity.class);

			startActivity(intent);
		}
		else
		{
			goBackToParent();

			Intent intent = new Intent();
			intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_ELEMENT);
			intent.putExtra(StringDecoder.toString(""), lyfs);
			if (AppUtils.isBlank(queries) == false)
			{
				intent.putExtra(PBWebViewActivity.EXTRA_KEY_URL, queries);
			}
			intent.setClass(this, PBWebViewActivity.class);

			startActivity(intent);
		}

		// Build.VERSION.SDK is a numeric string. For example "8" parses to 8, which is at least 5,
		// so the slide-left animation is applied; older releases skip it.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)
		{
			ActivityTransitions.applyTransition(this, R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private final void showListPage(Element ele)
	{
		// Draws one row per child, showing that child's title attribute through the
		// listitemtemplate layout.
		this.setContentView(R.layout.listviewtemplate);

		currentElement = ele;
		currentKey = XmlUtils.getAttribute(ele, StringDecoder.toString(""));

		this.SetTopBar();

		ListView listView = (ListView) findViewById(R.id.llistview);
		PBLuBaseFunc.handleBack(listView);

		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

		List children = XmlUtils.getChildren(ele);

		// For the module key, children are cut down to pageKeys before both the rows and the click
		// list are built, so row positions and list indices stay aligned.
		if ("".equalsIgnoreCase(currentKey))
		{
			children = PageUtils.filterList(children, pageKeys);
		}

		for (int ii = 0; ii < children.size(); ii++)
		{
			Element child = (Element) children.get(ii);
			String txt = XmlUtils.getAttribute(child, StringDecoder.toString(""));
			Map<String, String> map = new HashMap<String, String>();
			map.put(StringDecoder.toString(""), txt);

			data.add(map);
		}

		// 创建一个SimpleAdapter
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.listitemtemplate, new String[]
		{ StringDecoder.toString("")
		}, new int[]
		{ R.id.lItemTitle
		});

		listView.setAdapter(adapter);

		// The click handler reads from the same list the adapter was built from, so position pos
		// always refers to the row's own element.
		final List items = children;
		// 增加子项单击响应方法
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
			{
				Element child = (Element) items.get(pos);
				showElement(child, "");
			}
		});
	}

	private final void showGridPage(Element ele, boolean bSGrid)
	{
		// bSGrid picks the gridline layout. Login state and uri decide whether the logo view or
		// the function view shows in the title bar, and only the visible one gets back handling.
		String uri = XmlUtils.getAttribute(ele, StringDecoder.toString(""));

		if (bSGrid == true)
		{
			this.setContentView(R.layout.gridlineview_template);
		}
		else
		{
			this.setContentView(R.layout.gridviewtemplate);
		}
		
		boolean hidden = false;
		if (AppState.getInstance().isLoggedIn() == false && uri.equalsIgnoreCase(""))
		{
			hidden = false;
		}
		else if (uri.equalsIgnoreCase(rootKey) && StringDecoder.toString("").equalsIgnoreCase(rootKey) &&
				AppState.getInstance().isLoggedIn() == false)
		{
			hidden = false;
		}
		else 
		{
			hidden = true;
		}
		
		if (hidden == false)
		{
			View v = this.findViewById(R.id.view_titlebar_logo);
			if (v != null)
			{
				v.setVisibility(View.VISIBLE);
				PBLuBaseFunc.handleBack(v);
			}
			
			v = this.findViewById(R.id.view_titlebar_func);
			if (v != null)
			{
				v.setVisibility(View.GONE);
			}
		}
		else
		{
			View v = this.findViewById(R.id.view_titlebar_logo);
			if (v != null)
			{
				v.setVisibility(View.GONE);
			}
			
			v = this.findViewById(R.id.view_titlebar_func);
			if (v != null)
			{
				v.setVisibility(View.VISIBLE);
				PBLuBaseFunc.handleBack(v);
			}
		}

		// currentElement and currentKey are set only after the layout and title-bar views exist,
		// because SetTopBar binds buttons in the new layout.
		currentElement = ele;
		currentKey = uri;

		this.SetTopBar();

		GridView grid = (GridView) findViewById(R.id.gGridView);
		if (grid != null)
		{
			PBLuBaseFunc.handleBack(grid);
			
			// A fully transparent ColorDrawable (alpha 0) removes the grid's default selection
			// highlight.
			grid.setSelector(new ColorDrawable(0));
			
			if (bSGrid == true)
			{
				// The gridline layout must contain a GridlineView under gGridView, or this cast
				// fails.
				GridlineView gv = (GridlineView) grid;
				gv.setGridlinesEnabled(true);
			}
		}

		List children = XmlUtils.getChildren(ele);
		// An empty node returns before the adapter and click listener are set, leaving an empty
		// grid that ignores taps.
		if (children == null || children.size() <= 0) return; 
			
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + uri
				+ StringDecoder.toString("") + "".equalsIgnoreCase(uri));

		if ("".equalsIgnoreCase(uri))
		{
			children = PageUtils.filterList(children, pageKeys);
		}

		if (children != null)
		{
			grid.setAdapter(new FavoriteAdapter(this, children, bSGrid));
		}

		final List gridItems = children; 
		// 增加子项单击响应方法
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
			{
				// Each cell view must carry a tag. Its text becomes mTitle, and when checkTitleBar
				// consumes it the tap does not navigate.
				String tag = view.getTag().toString();
				UIStandardTemplateActivity.this.mTitle = tag;
				
				if (checkTitleBar(UIStandardTemplateActivity.this.mTitle))
				{
					return;
				}
				
				Element node = (Element) gridItems.get(pos);
				showElement(node, "");
			}
		});
	}

	public boolean loadIntentExtras()
	{
		// Each extra is read in its own try block, so a missing bundle or a wrong value type
		// resets only that one field to its default instead of failing the whole read.
		Intent cit = getIntent();

		try
		{
			fromLogin = cit.getBooleanExtra(StringDecoder.toString(""), false);
		}
		catch (Exception e)
		{
			fromLogin = false;
		}

		try
		{
			reloginKey = (String) cit.getExtras().get(StringDecoder.toString(""));
		}
		catch (Exception e)
		{
			reloginKey = null;
		}

		try
		{
			reloginUrl = (String) cit.getExtras().get(StringDecoder.toString(""));
		}
		catch (Exception e)
		{
			reloginUrl = null;
		}

		try
		{
			loginFlag = (String) cit.getExtras().get(StringDecoder.toString(""));
			if (loginFlag == null || loginFlag.length() == 0)
			{
				loginFlag = StringDecoder.toString("");
			}
		}
		catch (Exception e)
		{
			loginFlag = StringDecoder.toString("");
		}

		loginFlag.equalsIgnoreCase(StringDecoder.toString(""));

		try
		{
			// The node key is written to currentKey directly. If the bundle is missing, the catch
			// below falls back to rootKey, which is only read later in this method and so still
			// has its initial value there.
			String key = currentKey = (String) cit.getExtras().get(StringDecoder.toString(""));
			String extra = (String) cit.getExtras().get(StringDecoder.toString(""));

			if (extra == null)
			{
				extraKey = "";
			}
			else
			{
				extraKey = extra;
			}

			AppUtils.logDebug(this.getLocalClassName(), StringDecoder
					.toString("")
					+ key + StringDecoder.toString("") + extraKey);
		}
		catch (Exception e)
		{
			currentKey = rootKey;
		}

		try
		{
			menuKey = (String) cit.getExtras().get(StringDecoder.toString(""));
		}
		catch (Exception e)
		{
			menuKey = null;
		}

		try
		{
			// rootKey changes only when the extra is present; otherwise it keeps its initial empty
			// value.
			String url = (String) cit.getExtras().get(StringDecoder.toString(""));
			if (url != null)
			{
				rootKey = url;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			pendingUrl = (String) cit.getExtras().get(StringDecoder.toString(""));
		}
		catch (Exception e)
		{
			pendingUrl = null;
		}

		try
		{
			loginKey = (String) cit.getExtras().get(StringDecoder.toString(""));
			AppUtils.logDebug(this.getLocalClassName(), StringDecoder.toString("")
					+ loginKey);
		}
		catch (Exception e)
		{
			loginKey = null;
		}

		try
		{
			parentKey = (String) cit.getExtras().get(StringDecoder.toString(""));
			if (parentKey == null || parentKey.length() == 0)
			{
				parentKey = StringDecoder.toString("");
			}
		}
		catch (Exception e)
		{
			parentKey = StringDecoder.toString("");
		}

		try
		{
			pageTitleKey = (String) cit.getExtras().get(StringDecoder.toString(""));
			if (pageTitleKey == null || pageTitleKey.length() == 0)
			{
				pageTitleKey = StringDecoder.toString("");
			}
		}
		catch (Exception e)
		{
			pageTitleKey = StringDecoder.toString("");
		}

		return true;
	}

	public void showErrorDialog(Activity activity, String title, String txt, String btn)
	{
		// Before the first navigation there is no page to keep, so the error layout replaces the
		// screen and a fatal alert is shown. Text containing a fixed marker also resets the login
		// session. After navigation only a normal alert appears over the current page.
		if (navigated == false)
		{
			setContentView(R.layout.error);

			if (txt.contains(StringDecoder.toString("")))
			{
				PBCommonLoginFunc.resetSession();
			}

			AppUtils.showFatalAlert(activity, title, txt + StringDecoder.toString(""), btn);
		}
		else
		{
			AppUtils.showAlertDialog(activity, title, txt, btn);
		}
	}

	private final boolean checkTitleBar(String cmdTitle)
	{
		// Only while logged out, and only for one fixed title, this switches the shared title bar
		// to title 1 and reports the tap as consumed.
		boolean hit = false;

		if (AppState.getInstance().isLoggedIn() == false)
		{
			if (cmdTitle.equalsIgnoreCase(StringDecoder.toString("")))
			{
				AppState.getInstance().titleBar.setTitle(1);
				hit = true;
			}
		}

		return hit;
	}

	private final void bindBackButtons()
	{
		// Both back controls call onKeyDown with BACK and a null event, so they follow exactly the
		// same path as the hardware back key.
		Button btnBack = (Button) findViewById(R.id.gBtnGoBack);
		if (btnBack != null)
		{
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}

		View ivBack = findViewById(R.id.gIvGoBack);
		if (ivBack != null)
		{
			ivBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}

		this.updateBackButton();
	}

	private final void updateBackButton()
	{
		Button btnBack = (Button) findViewById(R.id.gBtnGoBack);
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + currentKey
				+ StringDecoder.toString("") + rootKey);

		View ivBack = findViewById(R.id.gIvGoBack);

		// At this screen's own root, both back controls are hidden, unless the screen was opened
		// from login. Everywhere else the image button is shown and the text button stays hidden
		// but still gets a label.
		if (fromLogin == false &&
		    (currentKey != null && (currentKey.equals(rootKey))))
		{
			if (btnBack != null)
			{
				btnBack.setVisibility(View.GONE);
			}
			
			if (ivBack != null) 
			{
				ivBack.setVisibility(View.GONE);
			}
		}
		else
		{
			if (btnBack != null)
			{
				btnBack.setVisibility(View.GONE);
			}
			
			if (ivBack != null) 
			{
				ivBack.setVisibility(View.VISIBLE);
			}
			
			// 按钮文字取父节点的标题
			String txt = StringDecoder.toString("");
			if (currentElement != null)
			{
				Element parent = currentElement.getParent();
				if (parent != null)
				{
					txt = XmlUtils.getAttribute(parent, StringDecoder.toString(""));
				}
			}

			if (btnBack == null)
			{
				return;
			}
			// The parent's title becomes the label only if it has 1 to 4 characters. "Home" (4) is
			// used, while "Settings" (8) falls back to the fixed default.
			if (txt != null && txt.length() > 0 && txt.length() < 5)
			{
				btnBack.setText(txt);
			}
			else
			{
				btnBack.setText(StringDecoder.toString(""));
			}
		}
	}

	private final void updateTopButtons(String currentKey)
	{
		// The parameter shadows the field currentKey. The click listener below captures this
		// parameter, the key passed in from SetTopBar, not the field.
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + currentKey);

		Button btnProc = (Button) findViewById(R.id.gBtnGoRelogin);

		Button btnShow = (Button) findViewById(R.id.gBtnShowPerson);

		Button btnShowLogo = (Button) findViewById(R.id.gBtnShowPerson_logo);

		String homeKey = PageUtils.getHomeKey(currentElement);

		String uri = XmlUtils.getAttribute(currentElement, StringDecoder.toString(""));
		// At the root, at the node's home key, or for a fixed uri type, the relogin button is
		// hidden and both person buttons are shown, each calling refreshView.
		if (currentKey.equals(rootKey) || currentKey.equalsIgnoreCase(homeKey) || StringDecoder.toString("").equalsIgnoreCase(uri))
		{
			if (btnProc != null)
			{
				btnProc.setVisibility(View.GONE);
			}

			if (btnShow != null)
			{
				Drawable drawable = PersonIcons.getPersonIcon();
				AppUtils.logDebug(LOG_TAG, StringDecoder.toString("") + drawable);
				if (drawable != null)
				{
					btnShow.setBackgroundDrawable(drawable);
				}

				btnShow.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								PBLuBaseFunc.refreshView(v);
							}
						});
				btnShow.setVisibility(View.VISIBLE);
			}

			if (btnShowLogo != null)
			{
				btnShowLogo
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PBLuBaseFunc.refreshView(v);
					}
				});
				btnShowLogo.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (currentKey.equals(rootKey) == false)
			{
				if (btnProc != null)
				{
					// Elsewhere the relogin button jumps to the home node of the current element,
					// unless it is already there. Failures are only printed.
					btnProc.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								try
								{
									String nextKey = PageUtils.getHomeKey(currentElement);
									if (currentKey.equalsIgnoreCase(nextKey) == false)
									{
										Element next = XmlUtils.findNode(rootElement, nextKey);

										showElement(next, "");
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});

						btnProc.setText(StringDecoder.toString(""));
						btnProc.setVisibility(View.VISIBLE);
					}
	
					if (btnShow != null)
					{
						btnShow.setVisibility(View.GONE);
					}
	
					if (btnShowLogo != null)
					{
						btnShowLogo.setVisibility(View.GONE);
					}
				}
			}
	}

	public void showReloginChoiceDialog()
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(StringDecoder.toString(""));
		dialog.setMessage(StringDecoder.toString(""));
		dialog.setPositiveButton("", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.cancel();

				// The role is read before resetState, so the entry screen receives the role that
				// was in effect before the reset.
				String role = AppState.getInstance().getLoginType();

				if (webView != null)
				{
					webView.clearCookies();
				}

				AppState.getInstance().resetState();

				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), role);
				intent.setClass(UIStandardTemplateActivity.this, PBEntryActivity.class);
				UIStandardTemplateActivity.this.startActivity(intent);

				UIStandardTemplateActivity.this.finish();
			}
		});

		dialog.setNegativeButton("", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.cancel();

				// The negative choice steps back only when the screen is away from both its root
				// and its home node and a web view exists.
				if (rootKey == null || rootKey.equals(currentKey) == false)
				{
					String homeKey = PageUtils.getHomeKey(currentElement);
					if (currentKey.equalsIgnoreCase(homeKey) == false)
					{
						if (webView != null)
						{
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					}
				}
			}
		});

		dialog.show();
	}

	public void setMenuTitle(String text)
	{
		// Null or empty text leaves the current title unchanged.
		if (text == null) return;

		if (text.length() == 0)
		{
			return;
		}

		TextView tvMenuTitle = (TextView) findViewById(R.id.gTvMenuTitle);
		if (tvMenuTitle != null)
		{
			tvMenuTitle.setText(text);
		}
	}

	@Override
	protected void onResume()
	{
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		
		// Each resume becomes the target of GoHome, restarts the SMS listener that onPause
		// stopped, and rebuilds the timer and page for currentElement. showElement returns at once
		// if no node is set yet.
		currentInstance = this;
		
		Intent svc = new Intent(this, SMSListenService.class);
		svc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startService(svc);
		
		this.startTimer(currentElement);
		
		this.showElement(currentElement, "");
		
		super.onResume();

		// Deferred first load for screens whose parentKey matches the fixed default. This repeats
		// onCreate's tree selection and narrowing, and runs only until something has been
		// navigated.
		if (parentKey.equalsIgnoreCase(StringDecoder.toString("")) && navigated == false)
		{
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			
			try
			{
				if (AppState.getInstance().isLoggedIn() == false)
				{
					rootElement = CrashApplication.getInstance().getResultElement();
				}
				else
				{
					rootElement = CrashApplication.getInstance().getConfigElement();
				}

				rootElement = XmlUtils.findNode(rootElement, rootKey);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			if (currentKey == null)
			{
				currentKey = rootKey;
			}

			currentElement = XmlUtils.findNode(rootElement, currentKey);
			
			showElement(currentElement, "");
		}

		// A fixed login flag resets the session on every resume. Otherwise the login value is
		// computed from loginKey and pendingUrl and only logged.
		if (loginFlag.equalsIgnoreCase(StringDecoder.toString("")))
		{
			PBCommonLoginFunc.resetSession();
		}
		else
		{			
			boolean login = false;
			if (AppUtils.isBlank(loginKey) == false)
			{
				if ("".equalsIgnoreCase(loginKey) == true)
				{
					login = true;
				}
			}
			
			if (AppUtils.isBlank(pendingUrl) == false)
			{
				login = true;
			}
			
			AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString("") + loginKey + 
					StringDecoder.toString("") + login);
		}
	}
	
	protected void showOpenUrlDialog(final String url)
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(StringDecoder.toString(""));
		dialog.setMessage(StringDecoder.toString(""));
		
		dialog.setPositiveButton(StringDecoder.toString(""), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();

				try
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(StringDecoder.toString(""), uri);
					
					// The intent is started from the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK. A logged-in session is then cleared and the app
					// returns to the entry screen with the same role.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				
					// 已登陆模式，在页面打开后，退出会话
					if (AppState.getInstance().isLoggedIn() == true)
					{
						String key = AppState.getInstance().getLoginType();
	
						// 清除会话
						AppState.getInstance().resetState();
	
						Intent cit = new Intent();
						cit.putExtra(StringDecoder.toString(""), key);
						cit.setClass(UIStandardTemplateActivity.this, PBEntryActivity.class);
						UIStandardTemplateActivity.this.startActivity(cit);
	
						UIStandardTemplateActivity.this.finish();
					}
				}
				catch (Exception e)
				{
					postErrorMessage(StringDecoder.toString("") + e.getMessage() + "");
				}
			}
		});

		dialog.setNegativeButton(StringDecoder.toString(""), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back handling goes in this order: the shared key hook, the lock, a one-shot
			// goBackUrl in the web view, dropping the web view, and finally one step up the tree.
			// Screens opened from login fall through to the base class.
			if (PBLuBaseFunc.dispatchKeyEvent(keyCode, event) == true)
			{
				return true;
			}
			
			if (locked == true)
			{
				return true;
			}

			// 若设置了回退URL，则直接回退
			if (AppUtils.isBlank(this.goBackUrl) == false &&
				this.webView != null)
			{
				// Loading stops before goBackUrl is loaded, and goBackUrl is cleared, so the next
				// back press walks the tree.
				webView.stopLoading();
				webView.loadUrlSafe(goBackUrl);
				goBackUrl = "";
				
				return true;
			}
			
			goBackUrl = "";
			
			if (webView != null)
			{
				webView.stopLoading();
				webView = null;
			}
			
			// The current node is passed, and goBackTo shows that node's parent.
			if (this.fromLogin == false)
			{
				// 回退到父菜单
				goBackTo(currentElement);	
				return true;
			}	
		}

		return super.onKeyDown(keyCode, event);
	}

	private final void goBackTo(Element parent)
	{
		// No node, the root node, or a node without a parent means there is nowhere to go back to,
		// so onLoginRequired shows the exit or notice dialog instead.
		if (parent == null)
		{
			onLoginRequired();
			return;
		}

		String nextKey = XmlUtils.getAttribute(parent, StringDecoder.toString(""));
		if (this.rootKey.equals(nextKey))
		{
			onLoginRequired();
		}
		else
		{
			// 设置为父节点
			Element previous = parent.getParent();
			if (previous != null)
			{
				showElement(previous, "");
			}
			else
			{
				onLoginRequired();
			}
		}
	}

	protected void onLoginRequired()
	{
		// Logged out, only an alert is shown. Logged in, the user is asked to confirm, and
		// confirming calls exitApp with a one-element argument array.
		if (AppState.getInstance().isLoggedIn() == false)
		{
			AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""));
		}
		else
		{
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(StringDecoder.toString(""));
			
			dialog.setPositiveButton("", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
					
					String strings[] = new String[1];
					strings[0] = StringDecoder.toString("");
					
					PBContainerActivity.exitApp(UIStandardTemplateActivity.this, strings);
				}
			});

			dialog.setNegativeButton("", new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					dialog.cancel();
				}
			});
			
			dialog.show();
		}
	}
	
	public static void GoHome()
	{
		// Acts on the last resumed instance. Nothing happens when none has resumed, when it is
		// locked, or when it already shows its root. Otherwise web loading stops and the root is
		// redrawn.
		if (UIStandardTemplateActivity.currentInstance != null)
		{
			if (UIStandardTemplateActivity.currentInstance.locked == false)
			{
				if(!UIStandardTemplateActivity.currentInstance.currentKey.equals(UIStandardTemplateActivity.currentInstance.rootKey)) 
					{
					
					if (UIStandardTemplateActivity.currentInstance.webView != null)
					{
						UIStandardTemplateActivity.currentInstance.webView.stopLoading();
					}
				
					UIStandardTemplateActivity.currentInstance.showElement(UIStandardTemplateActivity.currentInstance.rootElement, "");
				}
			}
		}
	}

	public void lockUI()
	{
		// While locked, back presses and GoHome are ignored until unLockUI is called.
		this.locked = true;
	}
	
	public void unLockUI()
	{
		this.locked = false;
	}

	@Override
	protected void onPause()
	{
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		
		// Stops the SMS listener and drops the refresh timer so no ticks fire in the background.
		// onResume starts both again.
		Intent cit = new Intent(this, SMSListenService.class);
		this.stopService(cit);
		
		if (idleTimer != null)
		{
			idleTimer.stop();
			idleTimer = null;
		}

		super.onPause();
	}

	public void SetTopBar()
	{
		// The title is the node's own title attribute, unless that is blank or the node is the
		// root, in which case menuKey is used. Back and top buttons are then rebound for the
		// current layout.
		if (currentElement != null)
		{
			String ckey = XmlUtils.getAttribute(currentElement, StringDecoder.toString(""));
			String eloem = XmlUtils.getAttribute(currentElement, StringDecoder.toString(""));

			if (AppUtils.isBlank(eloem) || ckey.equalsIgnoreCase(rootKey))
			{
				this.setMenuTitle(this.menuKey);
			}
			else
			{
				this.setMenuTitle(eloem);
			}

			this.bindBackButtons();
			
			this.updateTopButtons(ckey);
		}
	}

	public void onNodeLoaded(Element newElement)
	{

	}

	public void startVoiceRecognitionActivity(String url)
	{
		// Starts a recognizer intent with two fixed extras under request code 1234. The text is
		// kept in the static field until a result is chosen.
		Intent intent = new Intent(StringDecoder.toString(""));
		intent.putExtra(StringDecoder.toString(""),
				StringDecoder.toString(""));
		intent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
		
		UIStandardTemplateActivity.pendingVoiceText = url;
		startActivityForResult(intent, 1234);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + requestCode
				+ StringDecoder.toString("") + resultCode);
		// 判断是否是语音识别
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK)
		{
			final ArrayList<String> matches = data
					.getStringArrayListExtra(StringDecoder.toString(""));
			if (matches == null || matches.size() <= 0)
			{
				AppUtils.showToast(this, StringDecoder.toString(""));
				return;
			}

			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")
					+ matches.size());
			
			final CharSequence choices[] = new CharSequence[matches.size()];

			for (int ii = 0; ii < matches.size(); ii++)
			{
				choices[ii] = matches.get(ii);
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + ii + "" + choices[ii]);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringDecoder.toString(""));
			builder.setItems(choices, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int itemIndex)
				{
					String txt = choices[itemIndex].toString();

					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + txt);
					
					String prefix = StringDecoder.toString("");
					
					if (webView != null && UIStandardTemplateActivity.pendingVoiceText != null)
					{
						String url = StringDecoder.toString("");
						url += prefix;
						url += StringDecoder.toString("");
						url += UIStandardTemplateActivity.pendingVoiceText;
						url += StringDecoder.toString("");
						url += txt;
						url += StringDecoder.toString("");
						
						WebView wv = (WebView) findViewById(R.id.wWebview);
						if (wv != null)
						{
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + url);
							
							wv.loadUrl(url);
						}
						
						UIStandardTemplateActivity.pendingVoiceText = null;
					}
				}
			});

			AlertDialog d = builder.create();
			d.show();
		}

		if (requestCode == REQUEST_LOGIN_FLOW)
		{
			// Login returning RESULT_OK finishes this screen. Other results leave it open. Request
			// codes other than REQUEST_LOGIN_FLOW go to the base class.
			switch (resultCode)
			{
			case Activity.RESULT_OK:
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				// 成功，则关闭该Activity
				this.finish();
				break;

			default:
				break;
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void StartLoginActivity(String backUrl)
	{
		// Passes rootKey and currentKey when set, the URL to return to, and an empty key.
		// startLogin below is the same except the caller supplies the key.
		Intent cit = new Intent();

		if (rootKey != null)
		{
			cit.putExtra(StringDecoder.toString(""), rootKey);
		}

		if (currentKey != null)
		{
			cit.putExtra(StringDecoder.toString(""), currentKey);
		}

		cit.putExtra(StringDecoder.toString(""), backUrl);
		cit.putExtra(StringDecoder.toString(""), "");

		cit.setClass(this, LoginActivity.class);
		startActivityForResult(cit, UIStandardTemplateActivity.REQUEST_LOGIN_FLOW);
	}

	public void startLogin(String nextUrl, String key)
	{
		Intent cit = new Intent();

		if (rootKey != null)
		{
			cit.putExtra(StringDecoder.toString(""), rootKey);
		}

		if (currentKey != null)
		{
			cit.putExtra(StringDecoder.toString(""), currentKey);
		}
		
		cit.putExtra(StringDecoder.toString(""), nextUrl);
		cit.putExtra(StringDecoder.toString(""), key);

		cit.setClass(this, LoginActivity.class);
		startActivityForResult(cit, UIStandardTemplateActivity.REQUEST_LOGIN_FLOW);
	}

	public void SetGoBackUrl(String url)
	{
		// One-shot: the next back press loads this URL in the web view and then clears it.
		goBackUrl = url;
		AppUtils.logDebug(StringDecoder.toString(""), "" + url);
	}

	// 判断key对应的节点是否有访问权限
	public boolean isKeyAccessible(String key)
	{
		// Returns false when there is no tree or no key, and true for the screen's own root. After
		// that, menuKey decides. The module menu needs the key under one of the pageKeys subtrees,
		// another menu needs it anywhere in the tree, two menus allow everything, and any other or
		// null menuKey denies.
		if (rootElement == null)
		{
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			
			return false;
		}
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + key +
				StringDecoder.toString("") + rootKey);
		
		if (key == null) return false;
		
		if (key.equalsIgnoreCase(rootKey))
		{
			return true;
		}
		
		if (this.menuKey != null && this.menuKey.equalsIgnoreCase(StringDecoder.toString("")))
		{
			if (pageKeys == null)
			{
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				
				return false;
			}
			
			// With pageKeys [A, B] and the key found only under B, A is searched first without a
			// match, then B returns true. Page keys missing from the tree are skipped.
			for (int ii = 0; ii < pageKeys.size(); ii++)
			{
				String pkey = pageKeys.get(ii);
				
				Element page = XmlUtils.findNode(rootElement, pkey);
				if (page != null)
				{
					Element node = XmlUtils.findNode(page, key);
					if (node != null)
					{
						return true;
					}
				}
			}
			
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			
			return false;
		}
		
		if (this.menuKey != null && this.menuKey.equalsIgnoreCase(StringDecoder.toString("")))
		{
			Element node = XmlUtils.findNode(rootElement, key);
			if (node != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		if (this.menuKey != null && this.menuKey.equalsIgnoreCase(StringDecoder.toString("")))
		{
			return true;
		}
		
		if (this.menuKey != null && this.menuKey.equalsIgnoreCase(StringDecoder.toString("")))
		{
			return true;
		}
		
		return false;
	}
	
	public boolean checkLoginState(String uri)
	{
		boolean ret;
		
		// A blank uri is always allowed. Otherwise only the text before the first match of the
		// split pattern is compared, since String.split treats its argument as a regular
		// expression.
		if (AppUtils.isBlank(uri) == true)
		{
			ret = true;
			return ret;
		}

		uri = uri.split(StringDecoder.toString(""))[0];

		AppState pb = AppState.getInstance();
		if (pb == null)
		{
			ret = true;   
			return ret;
		}

		// Rev is read once from the store and tested in several role branches below.
		String Rev = pb.store.lookup(StringDecoder.toString(""));

		// The uri groups and the login type together decide the result. Some role and uri pairs
		// veto the node after opening a relogin or logout dialog. Others only alert about a
		// missing primaryAuthorized or secondaryAuthorized flag and still allow the node.
		if (!"".equalsIgnoreCase(uri) && !"".equalsIgnoreCase(uri))
		{
			if (!"".equalsIgnoreCase(uri) && !"".equalsIgnoreCase(uri))
			{
				if (!StringDecoder.toString("").equalsIgnoreCase(uri)
						&& !StringDecoder.toString("").equalsIgnoreCase(uri))
				{
					ret = true;
				}
				else if (pb.getLoginType().equals(AppConfig.tabTags[0]))
				{
					ret = true;
				}
				else if (pb.getLoginType().equals(AppConfig.tabTags[1]))
				{
					if (!"".equalsIgnoreCase(Rev))
					{
						ret = true;
					}
					else
					{
						String msg = StringDecoder.toString("");
						showLogoutDialog(StringDecoder.toString(""), msg, StringDecoder.toString(""), StringDecoder.toString(""));
						ret = false;
					}
				}
				else if (pb.getLoginType().equals(AppConfig.tabTags[2]))
				{
					if (!"".equalsIgnoreCase(Rev))
					{
						ret = true;
					}
					else
					{
						String msg = StringDecoder.toString("");
						showLogoutDialog(StringDecoder.toString(""), msg, StringDecoder.toString(""), StringDecoder.toString(""));
						ret = false;
					}
				}
				else
				{
					ret = pb.getLoginType().equals(AppConfig.tabTags[3]) ? true : true;
				}
			}
			else if (pb.getLoginType().equals(AppConfig.tabTags[0]))
			{
				if (!pb.primaryAuthorized)
				{
					String msg = StringDecoder.toString("");
					AppUtils.showAlertDialog(this, StringDecoder.toString(""), msg, StringDecoder.toString(""));
				}

				ret = true;
			}
			else if (pb.getLoginType().equals(AppConfig.tabTags[1]))
			{
				if (!"".equalsIgnoreCase(Rev))
				{
					String msg = StringDecoder.toString("");
					showReloginDialog(StringDecoder.toString(""), msg, StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else
				{
					String msg = StringDecoder.toString("");
					showLogoutDialog(StringDecoder.toString(""), msg, StringDecoder.toString(""), StringDecoder.toString(""));
				}

				ret = false;
			}
			else if (pb.getLoginType().equals(AppConfig.tabTags[2]))
			{
				ret = true;
			}
			else if (pb.getLoginType().equals(AppConfig.tabTags[3]))
			{
				if (!pb.primaryAuthorized)
				{
					String msg = StringDecoder.toString("");
					AppUtils.showAlertDialog(this, StringDecoder.toString(""), msg, StringDecoder.toString(""));
				}

				ret = true;
			}
			else
			{
				ret = true;
			}
		}
		else if (pb.getLoginType().equals(AppConfig.tabTags[0]))
		{
			ret = true;
		}
		else if (pb.getLoginType().equals(AppConfig.tabTags[1]))
		{
			ret = true;
		}
		else if (pb.getLoginType().equals(AppConfig.tabTags[2]))
		{
			if (!"".equalsIgnoreCase(Rev))
			{
				String msg = StringDecoder.toString("");
				showReloginDialog(StringDecoder.toString(""), msg, StringDecoder.toString(""), StringDecoder.toString(""));
			}
			else
			{
				String msg = StringDecoder.toString("");
				showLogoutDialog(StringDecoder.toString(""), msg, StringDecoder.toString(""), StringDecoder.toString(""));
			}

			ret = false;
		}
		else if (pb.getLoginType().equals(AppConfig.tabTags[3]))
		{
			if (!pb.secondaryAuthorized)
			{
				String msg = StringDecoder.toString("");
				AppUtils.showAlertDialog(this, StringDecoder.toString(""), msg, StringDecoder.toString(""));
			}

			ret = true;
		}
		else
		{
			ret = true;
		}
		
		return ret;
	}
	
	public void showReloginDialog(String title, String msg, String positive, String negative)
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		
		dialog.setPositiveButton(positive, new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				dialog.cancel();
				
				try
				{
					// Confirming opens a named page through PBUrlUtils. Failures only raise a
					// toast with the exception message.
					PBUrlUtils.openUrlByName(UIStandardTemplateActivity.this, StringDecoder.toString(""));
				}
				catch (Exception e)
				{
					AppUtils.showToast(UIStandardTemplateActivity.this, e.getMessage());
				}
			}
		});

		dialog.setNegativeButton(negative, new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				dialog.cancel();
			}
		});

		dialog.show();
	}
	
	public void showLogoutDialog(String title, String msg, String positive, String negative)
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		
		dialog.setPositiveButton(positive, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();

				// The entry screen is always restarted with the fourth tab's role, whatever role
				// was active, after the session is reset.
				String role = AppConfig.tabTags[3];

				// 清除会话
				AppState.getInstance().resetState();

				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), role);
				intent.setClass(UIStandardTemplateActivity.this, PBEntryActivity.class);
				UIStandardTemplateActivity.this.startActivity(intent);

				UIStandardTemplateActivity.this.finish();
			}
		});

		dialog.setNegativeButton(negative, new View.OnClickListener(){ 
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
	
	final void goBackToParent()
	{
		// Does something only before the first navigation. A leaf launched as the very first node
		// then leaves its parent, or the root, drawn behind the new activity. At the root itself
		// nothing is drawn.
		if (this.navigated == false)
		{
			if (currentElement == null)
			{
				if (this.rootElement != null)
				{
					showElement(this.rootElement, "");
				}
			}
			else
			{
				String nextKey = XmlUtils.getAttribute(currentElement, StringDecoder.toString(""));
				if (this.rootKey.equals(nextKey)) // 无法后退
				{
				}
				else
				{
					// 设置为父节点
					Element previous = currentElement.getParent();
					if (previous == null)
					{
						if (this.rootElement != null)
						{
							showElement(this.rootElement, "");
						}
					}
					else
					{
						showElement(previous, "");
						navigated = true;
					}
				}
			}
		}
	}
	
	private final void startTimer(final Element node)
	{
		if (node == null) return;
		
		// Nodes without children get no polling, and any old timer stops. A node with children
		// gets a fresh one-second timer with fetching cleared.
		if (PageUtils.hasChildren(node) == false)
		{
			if (idleTimer != null)
			{
				idleTimer.stop();
				idleTimer = null;
			}
		}
		else
		{
			fetching = false;
			
			if (idleTimer != null)
			{
				idleTimer.stop();
			}
			idleTimer = new CountdownTimer(UIStandardTemplateActivity.this);
			idleTimer.setInterval(1000L);
			// With a start time of 0, the first tick already exceeds the 1000 ms interval, so a
			// refresh begins almost at once. The start time is then moved to now, which spaces
			// later refreshes at least one second apart.
			idleTimer.setStartTime(0L);
			idleTimer.start();
			
			idleTimer.setListener(new Callbacks.TickListener()
			{
				@Override
				public void onTick()
				{
					if (fetching == false)
					{
						long current = System.currentTimeMillis();

						try
						{
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + UIStandardTemplateActivity.this.idleTimer);
							
							// The elapsed check reads the idleTimer field, so ticks always measure
							// against the timer currently held by this activity.
							if (current - UIStandardTemplateActivity.this.idleTimer.getStartTime() >= 
									UIStandardTemplateActivity.this.idleTimer.getInterval())
							{
								fetching = true;
								
								refreshPage(node);
								
								idleTimer.setStartTime(System.currentTimeMillis());
							}
						}
						catch (Exception e)
						{
						}
					}
				}
			});
		}
	}
	
	// 刷新页面
	private final void refreshPage(Element node)
	{
		// Finds the node's next child by PageUtils.getNextKey and checks that its cmd has at least
		// two fields. Every early exit clears fetching so the timer can try again.
		if (node == null) return;
		
		String nextKey = null;
		
		try
		{
			nextKey = PageUtils.getNextKey(node);
		}
		catch (Exception e)
		{
		}
		
		Element next = XmlUtils.findNode(node, nextKey);
		if (next == null)
		{
			Toast.makeText(this, 
					StringDecoder.toString("") + nextKey + "", 
					Toast.LENGTH_LONG).show();
			
			fetching = false;
			
			return;
		}
		
		String cmd = XmlUtils.getAttribute(next, StringDecoder.toString(""));
		XmlUtils.getAttribute(next, StringDecoder.toString(""));
		
		Vector<String> fields = new Vector<String>();
		if (cmd == null || AppUtils.splitParameters(cmd, fields) == false || fields.size() < 2)
		{
			Toast.makeText(this, 
					StringDecoder.toString(""), 
					Toast.LENGTH_LONG).show();
			
			fetching = false;
			
			return;
		}
		
		// Modes other than the two fixed ones are simply routed through showElement. The two fixed
		// ones run the node's action type, either a leaf launch or a BrowserHelper run.
		String mode = XmlUtils.getAttribute(next, StringDecoder.toString(""));
		if (!mode.equalsIgnoreCase(StringDecoder.toString("")) && 
				!mode.equalsIgnoreCase(StringDecoder.toString("")))
		{
			showElement(next, "");
		}
		else
		{
			try
			{
				String ftype = PageUtils.getActionType(node);
			
				if (StringDecoder.toString("").equalsIgnoreCase(ftype))
				{
					openLeaf(next, StringDecoder.toString(""));
					
					fetching = false;
				}
				else if (StringDecoder.toString("").equalsIgnoreCase(ftype))
				{
					BrowserHelper mBrowserHelper = new BrowserHelper(this);
					// This path leaves fetching set. It is cleared when the helper reports back
					// through MSG_LOGIN_RESULT in MessageHandler.
					mBrowserHelper.start(handler, true, 1);
				}
				else
				{
					Toast.makeText(this, 
							StringDecoder.toString("") + ftype + StringDecoder.toString(""), 
							Toast.LENGTH_LONG).show();
					
					fetching = false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private final void openNextNode(String nextKey, String queries)
	{
		// 获取下一个节点
		if (currentElement == null) return;
		
		String key = null;
		
		try
		{
			// The next node is chosen from currentElement by PageUtils.getNextKey. The nextKey
			// argument and queries only go into the query string handed to openLeaf.
			key = PageUtils.getNextKey(currentElement);
		}
		catch (Exception e)
		{
		}
		
		Element next = XmlUtils.findNode(currentElement, key);
		if (next == null)
		{
			Toast.makeText(this, 
					StringDecoder.toString("") + key + "", 
					Toast.LENGTH_LONG).show();
			
			fetching = false;
			
			return;
		}
		
		this.openLeaf(next, StringDecoder.toString("") + nextKey + StringDecoder.toString("") + queries + StringDecoder.toString(""));
		
		fetching = false;
	}
	
	private final void fetchInBackground()
	{
		new Thread()
		{
			@Override
			public void run()
			{				
				try
				{
					// Runs off the UI thread after a 200 ms delay so the first home list can draw
					// first. Any failure is only logged.
					Thread.sleep(200L);
					
					fetchHomeData();
				}
				catch (Exception e)
				{
					AppUtils.logDebug(StringDecoder.toString(""), e.getMessage());
				}
			}
		}.start();
	}
	
	private final String getTextChild(Element ele, String name)
	{
		// XPath lookup relative to ele. A missing child or null text gives an empty string, so
		// callers never receive null.
		Element child = (Element) ele.selectSingleNode(name);
		if (child != null)
		{
			String text = child.getText();
			if (text == null)
			{
				return "";
			}
			
			return text;
		}
		
		return "";
	}
	
	private final boolean addHomeItem(Element item)
	{
		if (item == null) return false;
		
		String family = getTextChild(item, StringDecoder.toString(""));
		String category = getTextChild(item, StringDecoder.toString(""));
		String title = getTextChild(item, StringDecoder.toString(""));
		String icon = getTextChild(item, StringDecoder.toString(""));
		String link = getTextChild(item, StringDecoder.toString(""));
		String params = getTextChild(item, StringDecoder.toString(""));
		
		HomePageItem homeItem = new HomePageItem();
		// Type 2 marks an information row, which onItemSelected ignores. The rows are merged at
		// index -1 into the home list, and any non-null element counts as a change.
		homeItem.type = 2;
		homeItem.id = family;
		homeItem.subName = category;
		homeItem.layoutId = R.layout.listitemtopfunc3;
		homeItem.funcText = title;
		homeItem.name = icon;
		homeItem.funcAction = link;
		homeItem.param = params;

		HomePageListView hplv = (HomePageListView) findViewById(R.id.homePagelistview);
		if (hplv != null)
		{
			hplv.mergeItem(-1, homeItem, false);
		}
		
		return true;
	}
	
	private final boolean addHomeItemUpdate(Element item)
	{
		if (item == null) return false;
		
		// Reads an attribute name and a value from the element and saves them with saveAnswer at
		// index -1. Any non-null element counts as a change.
		String attr = getTextChild(item, StringDecoder.toString(""));
		String kvs = getTextChild(item, StringDecoder.toString(""));
		if (kvs == null)
		{
			kvs = "";
		}
		
		HomePageListView hplv = (HomePageListView) findViewById(R.id.homePagelistview);
		if (hplv != null)
		{
			hplv.saveAnswer(-1, attr, kvs, false);
		}
		
		return true;
	}
	
	private final void fetchHomeData() throws Exception
	{
		// Builds the POST from the resolved URL. The path is cut at the separator, and the query
		// gets the session key appended unless a fixed marker is already present. A blank URL or
		// an empty response ends the fetch silently.
		String url = PBUrlUtils.resolveUrl(StringDecoder.toString(""));
		if (AppUtils.isBlank(url) == true)
		{
			return;
		}
		
		Uri uri = Uri.parse(url);
		String path = PBUrlUtils.trimAtSeparator(url);

		String query = uri.getQuery();
		if (query == null) 
		{
			query = "";
		}
		
		if (query.contains(StringDecoder.toString("")) == false)
		{
			if (query.length() > 0)
			{
				query += "";
			}
			
			query += StringDecoder.toString("");
			query += AppState.getInstance().sessionKey;
		}
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + path + StringDecoder.toString("") + query);
		
		byte[] bytes = HttpClient2.getInstance().post(path, query);
		if (bytes == null || bytes.length == 0)
		{
			return;
		}

		// The response is decoded with a named charset, and its status tag decides between merging
		// items and logging the error message.
		String response = new String(bytes, StringDecoder.toString(""));
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + response);
		
		String value = AppUtils.getTagValue(response, StringDecoder.toString(""));
		if (value.equals("")) {
			boolean refresh = false;
			
			try
			{
				// Each selected node without the routing attribute becomes a new row. A node whose
				// attribute matches the fixed value updates an existing row. Other nodes are
				// skipped, and parse errors stop the loop quietly.
				Iterator i = DocumentHelper.parseText(response).selectNodes(StringDecoder.toString("")).iterator();
				
				while (i.hasNext()) 
				{
					Element item = (Element) i.next();
					 
					Attribute attribute = item.attribute(StringDecoder.toString(""));
					if (attribute == null)
					{
						if (addHomeItem(item) == true)
						{
							refresh = true;
						}
						 
						continue;
					}
					 
					String attr = attribute.getValue();

					if (attr.equals(StringDecoder.toString("")))
					{
						if (addHomeItemUpdate(item) == true)
						{
							refresh = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				
			}
			
			// Only after a change, and after a 100 ms pause, is MSG_SHOW_HOME posted so the list
			// is reattached on the UI thread.
			if (refresh)
			{
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				
				try
				{
					Thread.sleep(100L);
				}
				catch (Exception e)
				{
					
				}
				
				Message m = new Message();
				m.what = MessageHandler.MSG_SHOW_HOME;
				this.handler.sendMessage(m);
			}
		}
		else 
		{
			String message = AppUtils.getTagValue(response, StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + value + StringDecoder.toString("") + message);
		}
	}
	
	/**
	 * Inner, non-static handler, so it can reach the activity's fields and views. It is created on
	 * the main thread, which lets worker-thread results update the UI.
	 */
	public class MessageHandler extends Handler
	{
		/**
		 * what codes: 5 redraws the home list, 1 carries a BrowserHelper result, 3 refreshes the
		 * top function list, and 2 and 4 have no case below.
		 */
		public static final int MSG_SHOW_HOME = 5;
		public static final int MSG_LOGIN_RESULT = 1;
		public static final int MSG_UNUSED = 4;
		public static final int MSG_RELOGIN = 2;
		public static final int MSG_REFRESH_TOP = 3;

		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			
			switch (msg.what)
			{
			case MSG_LOGIN_RESULT:
			{
				// Codes 11110002 and 11110003 end the refresh, the second with a toast. Code
				// 11110001 opens the next node when both its URL and text are present. Otherwise a
				// toast is shown and fetching is cleared, so the timer can retry.
				int code = data.getInt(BrowserHelper.KEY_CODE);
				if (code == 11110002)
				{
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					UIStandardTemplateActivity.this.fetching = false;
				}
				else if (code == 11110003)
				{
					String message = data.getString(BrowserHelper.KEY_MESSAGE);
					Toast.makeText(UIStandardTemplateActivity.this,
							StringDecoder.toString("") + message + "",
							Toast.LENGTH_LONG).show();
					
					UIStandardTemplateActivity.this.fetching = false;
				}
				else if (code == 11110001)
				{
					String nextKey = data.getString(BrowserHelper.KEY_URL);
					String queries = data.getString(BrowserHelper.KEY_TEXT);
					if (!AppUtils.isBlank(nextKey) && !AppUtils.isBlank(queries))
					{
						UIStandardTemplateActivity.this.openNextNode(nextKey, queries);
					}
					else
					{
						Toast.makeText(UIStandardTemplateActivity.this,
								StringDecoder.toString(""),
								Toast.LENGTH_LONG).show();
						
						UIStandardTemplateActivity.this.fetching = false;
					}
				}
				
				break;
			}
			case MSG_REFRESH_TOP:
				// Refreshes the shared homeItems into homeAdapter and notifies the TopFunclistview
				// list.
				UIStandardTemplateActivity.this.homeAdapter.setItems(UIStandardTemplateActivity.this.homeItems);
				UIStandardTemplateActivity.this.homeAdapter.notifyDataSetChanged();
				PageUtils.notifyView((ListView) UIStandardTemplateActivity.this.findViewById(R.id.TopFunclistview));
				break;
				
			case MSG_SHOW_HOME:
			{
				// Reattaches the adapter so rows merged by the worker thread appear. Nothing
				// happens if the current layout has no home list.
				HomePageListView hplv = (HomePageListView) UIStandardTemplateActivity.this.findViewById(R.id.homePagelistview);
				if (hplv != null)
				{
					hplv.attachAdapter();
					PageUtils.notifyView(hplv);
				}
				
				break;
			}
			default:
				break;
			}
		}
		
	}
	
}
