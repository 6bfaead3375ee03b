/*
 * Lets the user browse a menu tree taken from the app's XML configuration and mark leaf entries as
 * favorites, which appear as checkbox icons in a list. onCreate reads the launching intent, finds
 * the subtree for menuId and opens the current node. openElement then either redraws the list
 * through showList or handles a selected item through openItem, which checks the item and toggles
 * its favorite state. Favorite ids are kept in two lists: favoriteIds holds the user's own ids and
 * is stored through PrefStore as one joined string, and allItems holds the fixed preset codes plus
 * the user's ids and is used for membership checks. loadFavorites runs before any list is drawn,
 * and onPause writes the ids back only when favoritesChanged is set.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.util.CrashApplication;
import cmb.XmlUtils;
import cmb.AppConfig;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.FavoritePresets;
import cmb.IconResolver;
import cmb.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Element;

@SuppressWarnings({ "deprecation", "unused", "unchecked", "rawtypes", "static-access" })
public class FavoriteMgrActivity extends BaseActivity {
	// Assigned in onResume so that refreshCurrent can reach the most recently resumed screen; it
	// is never reset to null in this class.
	public static FavoriteMgrActivity instance = null;

	// Subtree of the configuration found by menuId, or null when the lookup failed; refreshCurrent
	// reopens from here.
	protected Element menuRoot;
	// Node being shown; showList updates it, and back navigation starts from it.
	protected Element currentElement;
	protected String extraO = StringDecoder.toString("");
	// Set after the first openElement call that gets past its attribute check; showError uses it
	// to choose between a full error screen and a simple dialog, and onResume uses it to avoid
	// rebuilding the menu.
	protected boolean loaded = false;
	// Set whenever favoriteIds is modified; saveFavorites skips the write while it is false.
	protected boolean favoritesChanged = false;
	protected String pendingTitle = null;
	protected String loginFlag = StringDecoder.toString("");
	protected String loginType = StringDecoder.toString("");
	protected String menuId = "";
	// Preset codes followed by the user's non-empty ids; isFavorite reads this list, so toggles
	// update it together with favoriteIds.
	protected ArrayList<String> allItems = null;
	// The user's ids as split from the stored string; saveFavorites writes only this list.
	protected ArrayList<String> favoriteIds = null;
	// Ids that filterByFavorites uses to narrow the children of one particular menu; filled from
	// defaultFavorites in onCreate.
	protected ArrayList<String> favoriteNames;
	// Id of the node being shown; it is compared with menuId to tell whether the screen is at its
	// top level.
	protected String currentMenuId = null;
	PBWebView webView = null;
	private boolean keyHandled = false;
	private String extraD = null;
	// When non-empty and a web view exists, the next back press loads this URL instead of moving
	// up the menu, and the field is then cleared.
	private String pendingUrl = "";
	private String routeTag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
		// readIntent must run first because menuId, currentMenuId and loginFlag all come from the
		// intent extras.
		boolean ok = readIntent();
		if (!ok) {
			showError(FavoriteMgrActivity.this,
					StringDecoder.toString(""),
					StringDecoder.toString(""),
					StringDecoder.toString(""));
			return;
		}
		// Filled before the early return below, so showList has its filter list even when onResume
		// builds the menu later.
		favoriteNames = defaultFavorites();
		// For one login flag value the menu is not built here; onResume has its own login-flag
		// check that opens the menu while loaded is still false.
		if (loginFlag.equalsIgnoreCase(StringDecoder.toString(""))) {
			return;
		}
		// Any failure while reading the configuration or finding the node turns into a null root,
		// which leads to the plain message below.
		try {
			menuRoot = CrashApplication.getInstance().getConfigElement();
			menuRoot = cmb.XmlUtils.findNode(this.menuRoot, this.menuId);
		} catch (Exception ex) {
			this.menuRoot = null;
		}
		// Without a menu subtree, a bare red message replaces the list layout, and loaded stays
		// false.
		if (menuRoot == null) {
			LinearLayout l = new LinearLayout(this);
			l.setBackgroundResource(R.drawable.webbg);
			TextView t = new TextView(this);
			t.setText(StringDecoder.toString(""));
			t.setTextColor(Color.RED);
			t.setTextSize(20f);
			l.addView(t);
			this.setContentView(l);
			return;
		}
		// The intent may name a deeper starting node; otherwise the subtree root itself is opened.
		if (this.currentMenuId == null) {
			this.currentMenuId = this.menuId;
		}
		this.currentElement = cmb.XmlUtils.findNode(menuRoot,
				this.currentMenuId);
		// Favorites are loaded before the first open so that the checkbox icons reflect the stored
		// state.
		loadFavorites();
		openElement(this.currentElement);
	}

	// Dispatches on a node attribute: two values show the node's children as a list, two others
	// treat the node as a selectable item, and any other value or a missing attribute raises an
	// error. Because toggleFavorite reopens the item's parent, clicking an item ends with the
	// parent list drawn again with updated checkboxes.
	public void openElement(Element element) {
		if (element == null) {
			return;
		}
		String method = cmb.XmlUtils.getAttribute(element,
				StringDecoder.toString(""));
		if (method == null) {
			this.showError(this,
					StringDecoder.toString(""),
					StringDecoder.toString(""),
					StringDecoder.toString(""));
			return;
		}
		if (method.equalsIgnoreCase(StringDecoder.toString(""))) {
			this.showList(element);
		} else if (method.equalsIgnoreCase(StringDecoder.toString(""))) {
			this.showList(element);
		} else if (method.equalsIgnoreCase(StringDecoder.toString(""))
				||

				method.equalsIgnoreCase(StringDecoder
						.toString(""))) {
			this.openItem(element);
		} else {
			this.showError(this,
					StringDecoder.toString(""),
					StringDecoder.toString(""),
					StringDecoder.toString(""));
		}
		// Set after the dispatch, so an error raised while opening the first node still gets the
		// full error screen.
		loaded = true;
		// At the top level the header shows a fixed title instead of the node's own title.
		if (currentMenuId != null && currentMenuId.equalsIgnoreCase(menuId)) {
			this.setTitleText(StringDecoder.toString(""));
		}
	}

	private final void setTitleText(String txt) {
		if (txt == null || txt.length() == 0) {
			return;
		}
		TextView gTvMenuTitle = (TextView) this.findViewById(R.id.gTvMenuTitle);
		if (gTvMenuTitle != null) {
			gTvMenuTitle.setText(txt);
		}
	}

	// Refuses an item whose version attribute is newer than the app version; the comparison uses
	// AppConfig.appVersion without its first two characters.
	private final void openItem(Element element) {
		String version = cmb.XmlUtils.getAttribute(element, StringDecoder.toString(""));
		if (version != null && version != ""
				&& AppUtils.isNewerVersion(version, AppConfig.appVersion.substring(2))) {
			this.showError(this,
					StringDecoder.toString(""),
					StringDecoder.toString("")
							+ version
							+ StringDecoder.toString("")
							+ AppConfig.appVersion.substring(2)
							+ StringDecoder.toString(""),
					StringDecoder.toString(""));
			return;
		}
		String p = cmb.XmlUtils.getAttribute(element,
				StringDecoder.toString(""));
		cmb.XmlUtils.getAttribute(element,
				StringDecoder.toString(""));
		cmb.XmlUtils.getAttribute(element,
				StringDecoder.toString(""));
		Vector<String> items = new Vector<String>();
		// The parameter attribute must split into at least two values; if it does not, an error is
		// shown and the favorite state stays as it was.
		if (p == null || !AppUtils.splitParameters(p, items)
				|| items.size() < 2) {
			this.showError(this,
					StringDecoder.toString(""),
					StringDecoder.toString(""),
					StringDecoder.toString(""));
			return;
		}
		// Only the first split value is read, and only for logging.
		String js = items.get(0);
		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString("")
						+ p);
		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString("")
						+ js);
		// The favorite state is toggled only after both the version check and the parameter check
		// pass.
		toggleFavorite(element);
	}

	// Flips a node's favorite state by its id attribute, keeping favoriteIds and allItems in step,
	// then reopens the parent so its list is rebuilt. Preset codes count as favorites but cannot
	// be removed; the user gets an alert instead.
	private final void toggleFavorite(Element element) {
		if (element == null) {
			return;
		}
		if (this.isFavorite(element)) {
			cmb.XmlUtils.getAttribute(element,
					StringDecoder.toString(""));
			String id = cmb.XmlUtils.getAttribute(element,
					StringDecoder.toString(""));
			List<String> fucIds = FavoritePresets.getFixedCodes();
			// ids from the fixed list cannot be removed
			if (fucIds == null || !fucIds.contains(id)) {
				if (this.favoriteIds != null) {
					// Ids are matched ignoring case, and the loop stops at the first match.
					for (int i = 0; i < this.favoriteIds.size(); i++) {
						if (id != null &&
								id.equalsIgnoreCase(this.favoriteIds
										.get(i))) {
							this.favoriteIds.remove(i);
							this.favoritesChanged = true;
							break;
						}
					}
				}
				// allItems is changed as well because isFavorite reads that list, not favoriteIds.
				if (this.allItems != null) {
					for (int i = 0; i < allItems.size(); i++) {
						if (id != null && id.equalsIgnoreCase(allItems
								.get(i))) {
							allItems.remove(i);
							break;
						}
					}
				}
				Element parent = element.getParent();
				if (parent != null) {
					this.openElement(parent);
				}
			} else {
				AppUtils.showAlertDialog(this,
						StringDecoder.toString(""),
						StringDecoder.toString(""),
						StringDecoder.toString(""));
				return;
			}
		} else {
			String id = cmb.XmlUtils.getAttribute(element,
					StringDecoder.toString(""));
			if (this.allItems != null) {
				this.allItems.add(id);
			}
			// The changed flag is set only together with favoriteIds, because that is the only
			// list saveFavorites writes.
			if (this.favoriteIds != null) {
				this.favoriteIds.add(id);
				this.favoritesChanged = true;
			}
			Element parent = element.getParent();
			if (parent != null) {
				this.openElement(parent);
			}
		}
	}

	// Rebuilds both lists from the stored string and the preset codes, which drops any in-memory
	// edits. It runs in onCreate and on every onResume, and onPause saves first when the activity
	// returns to the foreground.
	private final void loadFavorites() {
		List<String> fucIds;
		fucIds = FavoritePresets.getFixedCodes();
		String ls = loadFavoriteString();
		// A missing stored string becomes empty, so the split yields one empty entry; the isEmpty
		// check below keeps such entries out of allItems, but they stay in favoriteIds.
		if (ls == null) {
			ls = "";
		}
		List<String> favs = Arrays.asList(ls
				.split(StringDecoder.toString("")));
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size, while
		// toggles add and remove entries.
		this.favoriteIds = new ArrayList<String>(favs);
		this.allItems = new ArrayList<String>();
		// Preset codes come first in allItems, followed by the user's ids.
		if (fucIds != null) {
			for (int i = 0; i < fucIds.size(); i++) {
				this.allItems.add((String) fucIds.get(i));
			}
		}
		if (this.favoriteIds != null) {
			for (int i = 0; i < this.favoriteIds.size(); i++) {
				String id = (String) this.favoriteIds.get(i);
				if (!AppUtils.isEmpty(id)) {
					this.allItems.add(id);
				}
			}
		}
	}

	// Returns false only when favorites were never loaded; with no changes it returns true without
	// touching storage. Otherwise it joins the ids in list order, appending a separator after each
	// one.
	private final boolean saveFavorites() {
		if (this.favoriteIds == null) {
			return false;
		}
		if (!this.favoritesChanged) {
			return true;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < favoriteIds.size(); i++) {
			sb.append(favoriteIds.get(i));
			sb.append("");
		}
		String ls = sb.toString();
		saveFavoriteString(ls);
		return true;
	}

	// Checks membership in allItems, so preset codes count as favorites; this comparison is
	// case-sensitive, while removal in toggleFavorite ignores case.
	private final boolean isFavorite(Element element) {
		String id = cmb.XmlUtils.getAttribute(element,
				StringDecoder.toString(""));
		if (id == null) {
			return false;
		} else if (this.allItems != null && this.allItems.contains(id)) {
			return true;
		} else {
			return false;
		}
	}

	// Replaces the content view with the list layout, records the node as current and refreshes
	// the header before filling the rows. Each row sits at the same position as its child node,
	// and the click listener relies on that.
	@SuppressWarnings({ "unused", "rawtypes" })
	private final void showList(Element element) {
		this.setContentView(R.layout.listviewtemplate_favorite);
		this.currentElement = element;

		this.currentMenuId = cmb.XmlUtils.getAttribute(element,
				StringDecoder.toString(""));
		this.refreshHeader();

		int i;
		Element cnode;
		String subMenuId;
		String subMenuDesc;
		String subMenuType;
		final String menuId = this.currentMenuId;
		final FavoriteMgrActivity activity = this;
		ListView listView = (ListView) this.findViewById(R.id.llistview);
		List data = new ArrayList();
		List list;
		Map option;
		list = cmb.XmlUtils.getChildren(element);
		// For one specific menu id, the children are narrowed to favoriteNames and keep their
		// configuration order.
		if ("".equalsIgnoreCase(menuId)) {
			list = this.filterByFavorites(list, this.favoriteNames);
		}
		int size = list.size();
		int images;
		for (i = 0; i < size; i++) {
			cnode = (Element) list.get(i);
			subMenuId = cmb.XmlUtils.getAttribute(cnode,
					StringDecoder.toString(""));
			subMenuDesc = cmb.XmlUtils.getAttribute(cnode,
					StringDecoder.toString(""));
			option = new HashMap();
			option.put((Object) StringDecoder
					.toString(""),
					(Object) subMenuDesc);
			// A negative result means IconResolver found no icon; a default drawable is then used,
			// with two menu ids getting their own images.
			images = IconResolver.getIconId(cnode);
			if (images < 0) {
				images = R.drawable.lv1menu;
				if (StringDecoder.toString("")
						.equalsIgnoreCase(subMenuId)) {
					images = R.drawable.lifetool_bg;
				} else if ("".equalsIgnoreCase(subMenuId)) {
					images = R.drawable.financial;
				}
			}
			option.put((Object) StringDecoder
					.toString(""), (Object) images);
			subMenuType = cmb.XmlUtils.getAttribute(cnode,
					StringDecoder.toString(""));
			// For the two item types the trailing image shows the checkbox state; other children
			// get the suffix drawable.
			if (StringDecoder.toString("").equalsIgnoreCase(subMenuType)
					||

					StringDecoder.toString("").equalsIgnoreCase(
							subMenuType)) {
				option.put((Object) StringDecoder
						.toString(""),
						(Object) (isFavorite(cnode) ? R.drawable.checkbox_on :
								R.drawable.checkbox_off));

			} else {
				option.put((Object) StringDecoder
						.toString(""),
						(Object) R.drawable.suffix);
			}
			data.add(option);
		}
		// Captured as final so that the listener indexes the same filtered list the adapter was
		// built from.
		final List n = list;
		SimpleAdapter adapter = new SimpleAdapter(
				this, (List<? extends Map<String, ?>>) data,
				R.layout.listitemtemplate_favorite,
				new String[] { StringDecoder.toString(""),
						StringDecoder
								.toString(""),
						StringDecoder
								.toString("") },
				new int[] { R.id.lItemTitle,
						R.id.lItemFrontImage, R.id.lItemEndImage });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Element cmenu = (Element) n.get(position);
				activity.openElement(cmenu);
			}
		});
	}

	// Reads each extra inside its own try block, so a missing bundle or a failing cast falls back
	// to a default. For one login type nothing else is read and true is returned. Otherwise the
	// result is false only when reading the menu id throws, for example when the intent carries no
	// extras.
	public boolean readIntent() {
		Intent i = this.getIntent();
		boolean ok = false;
		try {
			this.loginType =
					(String) i.getExtras().get(
							StringDecoder.toString(""));
			if (this.loginType == null || this.loginType.length() == 0) {
				this.loginType = StringDecoder.toString("");
			}
		} catch (Exception e) {
			this.loginType = StringDecoder.toString("");
		}
		if (this.loginType.equalsIgnoreCase(StringDecoder.toString(""))) {
			ok = true;
		} else {
			try {
				this.menuId =
						(String) i.getExtras().get(
								StringDecoder.toString(""));
			} catch (Exception e) {
				return ok;
			}

			try {
				this.currentMenuId =
						(String) i.getExtras().get(
								StringDecoder.toString(""));
				AppUtils.logDebug(this.getLocalClassName(), StringDecoder
						.toString("") + this.currentMenuId);
			} catch (Exception e) {
				// If reading the start node fails, navigation starts at menuId.
				this.currentMenuId = this.menuId;
			}

			try {
				this.extraD = (String) i.getExtras().get(
						StringDecoder.toString(""));
			} catch (Exception e) {
				this.extraD = null;
			}

			try {
				this.routeTag =
						(String) i.getExtras().get(
								StringDecoder.toString(""));
				AppUtils.logDebug(this.getLocalClassName(), StringDecoder
						.toString("") + this.routeTag);
			} catch (Exception e) {
				this.routeTag = null;
			}

			try {
				this.loginFlag =
						(String) i.getExtras().get(
								StringDecoder.toString(""));
				if (this.loginFlag == null || this.loginFlag.length() == 0) {
					this.loginFlag = StringDecoder.toString("");
				}
			} catch (Exception e) {
				this.loginFlag = StringDecoder.toString("");
			}

			try {
				this.extraO = (String) i
						.getExtras().get(StringDecoder.toString(""));
				if (this.extraO == null || this.extraO.length() == 0) {
					this.extraO = StringDecoder.toString("");
				}
			} catch (Exception e) {
				this.extraO = StringDecoder.toString("");
			}
			ok = true;
		}
		return ok;
	}

	// Before the first successful open, replaces the screen with the error layout and shows a
	// fatal alert, resetting the login session when the message contains a certain marker. After
	// that, a plain dialog is shown over the current list.
	public void showError(Activity act, String title,
			String message, String additional) {
		if (!loaded) {
			setContentView(R.layout.error);
			if (message.contains(StringDecoder
					.toString(""))) {
				PBCommonLoginFunc.resetSession();
			}
			AppUtils.showFatalAlert(act, title,
					message +
							StringDecoder.toString(""),
					additional);
		} else {
			AppUtils.showAlertDialog(act, title, message, additional);
		}
	}

	// Both back controls go through onKeyDown, so they behave like the hardware back key,
	// including the pending URL check.
	private final void bindButtons() {
		Button btnGoBack =
				(Button) this.findViewById(R.id.gBtnGoBack);
		if (btnGoBack != null) {
			btnGoBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
		View btnGoBack2 = this.findViewById(R.id.gIvGoBack);
		if (btnGoBack2 != null) {
			btnGoBack2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
		updateBackButton();
	}

	// At the top level the button gets a fixed label. Deeper down it shows the parent's title only
	// when that title has 1 to 4 characters: a three-character title is shown, while a
	// six-character one falls back to the default label. A parent that is the menu root gets its
	// own fixed label.
	private final void updateBackButton() {
		Button btn = (Button) this.findViewById(R.id.gBtnGoBack);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder
				.toString("") + this.currentMenuId +
				StringDecoder.toString("") +
				this.menuId);
		View back = this.findViewById(R.id.gIvGoBack);
		if (back != null) {
			back.setVisibility(View.VISIBLE);
		}
		if (this.menuId.equals(this.currentMenuId)) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(StringDecoder.toString(""));
		} else {
			btn.setVisibility(View.VISIBLE);
			String backText = StringDecoder
					.toString("");
			if (currentElement != null) {
				Element parentElement = currentElement.getParent();
				if (parentElement != null) {
					backText =
							cmb.XmlUtils.getAttribute(parentElement,
									StringDecoder.toString(""));
					String backId = cmb.XmlUtils.getAttribute(parentElement,
							StringDecoder.toString(""));
					if (backId != null && backId.equalsIgnoreCase(menuId)) {
						backText = StringDecoder
								.toString("");
					}
				}
			}
			// the parent title is shown only when it is short enough
			if (backText == null || backText.length() <= 0 ||
					backText.length() >= 5) {
				btn.setText(StringDecoder
						.toString(""));
			} else {
				btn.setText(backText);
			}
		}
	}

	// Shows the relogin button with a fixed label; pressing it finishes the activity.
	private final void bindReloginButton(String t) {
		Button btnRelogin =
				(Button) this.findViewById(R.id.gBtnGoRelogin);
		if (btnRelogin != null) {
			btnRelogin.setText(StringDecoder.toString(""));
			btnRelogin.setVisibility(View.VISIBLE);
			btnRelogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void setMenuTitle(String title) {
		if (title == null || title.length() == 0) {
			return;
		}
		TextView linfoView =
				(TextView) this.findViewById(R.id.gTvMenuTitle);
		if (linfoView != null) {
			linfoView.setText(title);
		}
	}

	// Registers this activity as instance and reloads favorites on every resume. For one login
	// flag value, the menu is built here if nothing has been loaded yet, and one login type resets
	// the login session.
	@Override
	@SuppressWarnings("static-access")
	protected void onResume() {
		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString(""));
		instance = this;
		loadFavorites();
		super.onResume();
		if (this.loginFlag.equalsIgnoreCase(StringDecoder.toString("")) &&
				!loaded) {
			try {
				this.menuRoot = CrashApplication.getInstance().getConfigElement();
				this.menuRoot =
						cmb.XmlUtils.findNode(this.menuRoot,
								this.menuId);
			} catch (Exception ex) {
				// Unlike onCreate, a failure here only prints the stack trace and returns, without
				// showing an error.
				ex.printStackTrace();
				return;
			}
			if (this.currentMenuId == null) {
				this.currentMenuId = this.menuId;
			}
			this.currentElement = cmb.XmlUtils.findNode(menuRoot,
					this.currentMenuId);
			this.openElement(this.currentElement);
		}
		if (loginType.equalsIgnoreCase(StringDecoder.toString(""))) {
			PBCommonLoginFunc.resetSession();
		} else {
			if (!AppUtils.isEmpty(routeTag) &&
					"".equalsIgnoreCase(routeTag)) {
			}
			if (extraD != null) {
			}
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder
					.toString("") + routeTag);
		}
	}

	// The back key is handled in order: it is swallowed while keyHandled is set, then a pending
	// URL is loaded, and otherwise any web view is stopped and the menu moves up one level. Other
	// keys go to the base class.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.keyHandled) {
			return true;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!AppUtils.isEmpty(pendingUrl) && webView != null) {
					webView.stopLoading();
					webView.loadUrlSafe(this.pendingUrl);
					pendingUrl = "";
					return true;
				}
				pendingUrl = "";
				if (webView != null) {
					webView.stopLoading();
					webView = null;
				}
				goBack(this.currentElement);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// The argument is the node being shown. If its id equals menuId, or it has no parent, back
	// handling goes to the base class; otherwise its parent list is opened.
	private final void goBack(Element parent) {
		if (parent == null) {
			super.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			return;
		}
		String parentId = cmb.XmlUtils.getAttribute(parent,
				StringDecoder.toString(""));
		if (menuId.equals(parentId)) {
			super.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else {
			Element pp = parent.getParent();
			if (pp == null) {
				super.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} else {
				this.openElement(pp);
			}
		}
	}

	// Does nothing when no screen has resumed yet or the screen is already at its top level;
	// otherwise it reopens the menu root.
	public static void refreshCurrent() {
		if (instance == null) {
			return;
		}
		if (instance.menuId.equals(instance.currentMenuId)) {
			return;
		}
		if (instance.webView != null) {
			instance.webView.stopLoading();
		}
		instance.openElement(instance.menuRoot);
	}

	@Override
	protected void onPause() {
		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString(""));
		// Favorites are persisted on every pause, which is the only place saveFavorites is called.
		this.saveFavorites();
		super.onPause();
	}

	// Sets the title from the current node, rebinds the back controls, and passes a URL attribute
	// to the relogin button.
	public void refreshHeader() {
		if (currentElement == null) {
			return;
		}
		String menuTitle =
				cmb.XmlUtils.getAttribute(currentElement, StringDecoder
						.toString(""));
		String url =
				cmb.XmlUtils.getAttribute(currentElement,
						StringDecoder.toString(""));
		this.setMenuTitle(menuTitle);
		this.bindButtons();
		this.bindReloginButton(url);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		AppUtils.logDebug(StringDecoder.toString(""),
				StringDecoder.toString("") + requestCode +
						StringDecoder.toString("") + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Builds the five fixed ids that showList uses to filter one menu's children.
	private final ArrayList<String> defaultFavorites() {
		ArrayList<String> fucIds = new ArrayList<String>();
		fucIds.add("");
		fucIds.add(StringDecoder.toString(""));
		fucIds.add("");
		fucIds.add("");
		fucIds.add(StringDecoder.toString(""));
		return fucIds;
	}

	// Returns the input unchanged when it is null or empty or when the filter list is null.
	// Otherwise it keeps, in their original order, the elements whose id attribute is in the
	// filter, and drops elements that have no id.
	private final List<Element> filterByFavorites(
			List<Element> items, ArrayList<String> fucIds) {
		if (items == null || items.size() <= 0) {
			return items;
		}
		if (fucIds == null) {
			return items;
		}
		List<Element> out = new ArrayList<Element>();
		for (int i = 0; i < items.size(); i++) {
			Element element = (Element) items.get(i);
			String id = cmb.XmlUtils.getAttribute(element,
					StringDecoder.toString(""));
			if (id != null) {
				if (fucIds.contains(id)) {
					out.add(element);
				}
			}
		}
		return out;
	}

	// Any failure while reading from the store is logged and yields an empty string; a null read
	// is passed on to the caller, and loadFavorites handles it.
	public static String loadFavoriteString() {
		String ls;
		try {
			PrefStore preferences = PrefStore.getInstance();
			ls = preferences.getString(StringDecoder.toString(""))
					;
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), e.toString());
			ls = "";
		}
		return ls;
	}

	// Write failures are logged and not rethrown.
	public static void saveFavoriteString(String ls) {
		try {
			PrefStore preferences = PrefStore.getInstance();
			preferences.putString(StringDecoder.toString(""),
					ls);

		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), e.toString());
		}
	}
}
