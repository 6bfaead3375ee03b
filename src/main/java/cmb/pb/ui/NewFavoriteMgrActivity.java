/*
 * Walks a menu tree taken from the application's XML configuration and lets the user add or remove
 * function entries as favorites. onCreate reads the intent extras with readIntent, finds the
 * subtree under baseId and opens the node for currentId. openElement draws list-type nodes with
 * showList and sends specialTypes nodes through dispatchElement to toggleFavorite, which updates
 * FavoriteManager and flips that row's checkbox. The back key climbs to the parent element until
 * the baseId node is reached, then finishes the activity. currentElement and currentId track the
 * node on screen, rendered decides how showError reports problems, the static current field lets
 * refresh redraw the live instance, and onPause saves the favorites.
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
import cmb.FavoriteManager;
import cmb.IconResolver;
import cmb.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class NewFavoriteMgrActivity extends BaseActivity {

    /**
     * Type attribute values that mark a node as a favoritable function: openElement routes them to
     * dispatchElement, and showList draws a checkbox for them instead of the suffix arrow.
     */
    public static final List<String> specialTypes = Arrays.asList(
            StringDecoder.toString(""),
            StringDecoder.toString(""),
            StringDecoder.toString("")
    );

    protected String pageId = StringDecoder.toString("");
    /**
     * Config subtree found under baseId; refresh redraws the screen from this node.
     */
    protected Element rootElement;
    /**
     * Node currently on screen; goBack and updateBackButton climb from it with getParent.
     */
    protected Element currentElement;
    /**
     * Stays false until openElement has run once; showError uses it to choose between a full error
     * screen with a fatal alert and a plain dialog over the list.
     */
    protected boolean rendered = false;
    protected boolean favoriteChanged = false;
    /**
     * Insertion position handed to FavoriteManager.add; -1 when the extra is missing or is not an
     * Integer.
     */
    protected int position = -1;
    protected String lastTitle = null;
    protected ArrayList<String> filterTypes;
    protected String source = StringDecoder.toString("");
    protected String action = StringDecoder.toString("");
    protected String baseId = "";
    /**
     * Id of the node to show; null means start at baseId.
     */
    protected String currentId = null;
    /**
     * Instance that last ran onResume, read by the static refresh method.
     */
    public static NewFavoriteMgrActivity current = null;

    // Web view state
    PBWebView webView = null;

    /**
     * When true, the back key is consumed and nothing else happens.
     */
    private boolean webBackHandled = false;
    private String referrer = null;
    /**
     * If this is non-empty while webView exists, the back key loads it once and clears it instead
     * of navigating.
     */
    private String pendingScript = "";
    private String tag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.logInfo(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        super.onCreate(savedInstanceState);

        // readIntent fails only when the baseId extra cannot be read; rendered is still false
        // here, so showError replaces the screen with the error layout.
        if (!readIntent()) {
            showError(this,
                    StringDecoder.toString(""),
                    StringDecoder.toString(""),
                    StringDecoder.toString(""));
            return;
        }
        filterTypes = defaultTypes();
        // When source matches this constant, loading is left to onResume, which builds the tree
        // while rendered is still false.
        if (source.equalsIgnoreCase(StringDecoder.toString(""))) {
            return;
        } else {
            // Any exception while looking up the config or the baseId node leaves rootElement
            // null, which leads to the empty-state layout below.
            try {
                rootElement = CrashApplication.getInstance().getConfigElement();
                rootElement = XmlUtils.findNode(rootElement, baseId);
            } catch (Exception e) {
                rootElement = null;
            }
            // Favorites must load as well; if FavoriteManager.load(false) returns false, the same
            // red message is shown as for a missing config.
            if (rootElement != null &&
                    FavoriteManager.getInstance().load(false)) {
                if (currentId == null) {
                    currentId = baseId;
                }
                // currentId is searched only inside the baseId subtree; if it is not found there,
                // the result is null and openElement returns without drawing anything.
                currentElement = XmlUtils.findNode(rootElement, currentId);
                openElement(currentElement, 0);
            } else {
                LinearLayout emptyLayout = new LinearLayout(this);
                emptyLayout.setBackgroundResource(R.drawable.webbg);
                TextView text = new TextView(this);
                text.setText(
                        StringDecoder.toString(""));
                text.setTextColor(Color.RED);
                text.setTextSize(20);
                emptyLayout.addView(text);
                setContentView(emptyLayout);
            }
        }
    }

    /**
     * Draws a node by its type attribute. The two list types go to showList, specialTypes go to
     * dispatchElement, and a missing or unknown type shows an error. selectedIndex is the row that
     * was tapped in the list on screen, so toggleFavorite can redraw that row.
     */
    public void openElement(Element contentElement, int selectedIndex) {
        if (contentElement == null)
            return;
        String type = XmlUtils.getAttribute(contentElement,
                StringDecoder.toString(""));
        if (type == null) {
            showError(this,
                    StringDecoder.toString(""),
                    StringDecoder.toString(""),
                    StringDecoder.toString(""));
            return;
        }
        if (type.equalsIgnoreCase(
                StringDecoder.toString(""))) {
            showList(contentElement);
        } else if (type.equalsIgnoreCase(
                StringDecoder.toString(""))) {
            showList(contentElement);
        } else if (specialTypes.contains(type)) {
            dispatchElement(contentElement, selectedIndex);
        } else {
            showError(this,
                    StringDecoder.toString(""),
                    StringDecoder.toString(""),
                    StringDecoder.toString(""));
        }
        // Set even after the error branches, so any later error uses the non-fatal dialog.
        rendered = true;
        // At the base node a fixed title replaces the one initViews set from the node's attribute.
        if (currentId != null &&
                currentId.equalsIgnoreCase(baseId)) {
            showTitle(StringDecoder.toString(""));
        }
    }

    private final void showTitle(String title) {
        if (title == null || title.length() == 0) {
            return;
        }
        TextView tt = (TextView) findViewById(R.id.gTvMenuTitle);
        if (tt != null) {
            tt.setText(title);
        }
    }

    /**
     * Checks the node's minimum client version, then parses its parameter attribute into a
     * function id and a version. Each recognised id toggles the favorite; an unknown id shows an
     * error that names the short title and the id.
     */
    private final void dispatchElement(Element contentElement, int selectedIndex) {
        String str = XmlUtils.getAttribute(contentElement, StringDecoder.toString(""));

        // reject entries requiring a newer client version
        if ((str != null) && (str != "") && AppUtils.isNewerVersion(str, AppConfig.appVersion.substring(2))) {
            String errorWithXmlTagName = StringDecoder.toString("") +
                    str +
                    StringDecoder.toString("") +
                    AppConfig.appVersion.substring(2) +
                    StringDecoder.toString("");
            showError(NewFavoriteMgrActivity.this,
                    StringDecoder.toString(""),
                    errorWithXmlTagName,
                    StringDecoder.toString(""));
            return;
        }

        String long_title = XmlUtils.getAttribute(contentElement, StringDecoder.toString(""));
        String shortTitle = XmlUtils.getAttribute(contentElement, StringDecoder.toString(""));

        XmlUtils.getAttribute(contentElement, StringDecoder.toString(""));
        Vector<String> parameterList = new Vector<String>();
        boolean parseResult = false;

        // A null attribute or a failed split leaves parseResult false; fewer than two parameters
        // also fails. For example, a title that splits into one entry reaches the error branch.
        if (!((long_title == null) || !AppUtils.splitParameters(long_title, parameterList))) {
            parseResult = true;
        }
        if (!parseResult || parameterList.size() < 2) {
            showError(NewFavoriteMgrActivity.this,
                    StringDecoder.toString(""),
                    StringDecoder.toString(""),
                    StringDecoder.toString(""));
            return;
        }
        String funcId = parameterList.get(0);
        String ver = parameterList.get(1);
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + long_title);
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + funcId);

        // All three recognised branches call toggleFavorite the same way; only ids outside them
        // reach the error.
        if (funcId.equals(StringDecoder.toString("")) || funcId.equals(StringDecoder.toString(""))) {
            toggleFavorite(contentElement, selectedIndex);
        } else if (funcId.equals(StringDecoder.toString(""))) {
            toggleFavorite(contentElement, selectedIndex);
        } else if (funcId.equals(StringDecoder.toString(""))) {
            toggleFavorite(contentElement, selectedIndex);
        } else {
            showError(this,
                    StringDecoder.toString(""),
                    StringDecoder.toString("") + shortTitle + StringDecoder.toString("") + funcId +
                            "",
                    StringDecoder.toString(""));
        }
    }

    /**
     * Flips the favorite state of the node, using its fak attribute as the key. A pinned entry
     * cannot be removed and an alert is shown instead. A remove that returns false does nothing
     * more. After a successful add or remove, favoriteChanged is set and the row at index is
     * redrawn.
     */
    private final void toggleFavorite(Element contentElement, int index) {
        if (contentElement == null) {
            return;
        }
        String fak = XmlUtils.getAttribute(contentElement,
                StringDecoder.toString(""));
        if (isFavorite(contentElement)) {
            // remove from favorites
            String t = XmlUtils.getAttribute(contentElement,
                    StringDecoder.toString(""));
            if (FavoriteManager.getInstance().isPinned(fak)) {
                AppUtils.showAlertDialog(this,
                        StringDecoder.toString(""),
                        StringDecoder.toString(""),
                        StringDecoder.toString(""));
                return;
            } else {
                if (FavoriteManager.getInstance().remove(fak)) {
                    favoriteChanged = true;
                    updateCheckbox(index, false);
                    return;
                }
            }
        } else {
            // add to favorites
            FavoriteManager.FavoriteEvent t = new FavoriteManager.FavoriteEvent();
            // The new entry is a FUNCTION keyed by fak and inserted at the position from the
            // intent; the pinned flag is copied from the manager.
            t.setType(FavoriteManager.ItemType.FUNCTION);
            t.setKey(fak);
            if (FavoriteManager.getInstance().isPinned(fak)) {
                t.setPinned(true);
            }
            if (FavoriteManager.getInstance().add(t, true, position)) {
                favoriteChanged = true;
                updateCheckbox(index, true);
            }
            return;
        }
    }

    /**
     * A node without the key attribute is never a favorite, so toggleFavorite takes the add branch
     * for it.
     */
    private final boolean isFavorite(Element contentElement) {
        String fak = XmlUtils.getAttribute(contentElement,
                StringDecoder.toString(""));
        return fak != null && FavoriteManager.getInstance().contains(fak) ? true : false;
    }

    /**
     * Inflates the list layout and makes this node current, so initViews, back navigation and
     * refresh all work from it. It then builds one adapter row per child that has a key.
     */
    private final void showList(Element contentElement) {
        setContentView(R.layout.listviewtemplate_favorite);
        currentElement = contentElement;
        currentId = XmlUtils.getAttribute(contentElement,
                StringDecoder.toString(""));
        initViews();
        final ListView lView = (ListView) findViewById(R.id.llistview);
        ArrayList<HashMap<String, Object>> aList = new ArrayList<HashMap<String, Object>>();
        // Works on a copy, so removing keyless children below changes only this list and not the
        // XML element.
        List<Element> convertResult = new ArrayList<Element>(XmlUtils.getChildren(contentElement));
        if ("".equalsIgnoreCase(currentId)) {
            convertResult = filterByType(convertResult, filterTypes);
        }
        for (int i = 0; i < convertResult.size(); i++) {
            Element e = convertResult.get(i);
            String key = XmlUtils.getAttribute(e,
                    StringDecoder.toString(""));
            // Removing the child and stepping i back keeps convertResult aligned row for row with
            // aList, which the click listener relies on. For example, children A, B (no key) and C
            // give rows A and C, and tapping row 1 opens C.
            if (AppUtils.isEmpty(key)) {
                convertResult.remove(i);
                i--;
                continue;
            }
            String item = XmlUtils.getAttribute(e,
                    StringDecoder.toString(""));
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put(StringDecoder.toString(""), item);
            // A negative id means the resolver found no icon. The fallback is lv1menu, with two
            // key values mapped to other drawables.
            int bgImgId = IconResolver.getIconId(e);
            if (bgImgId < 0) {
                bgImgId = R.drawable.lv1menu;
                if (StringDecoder.toString("").equalsIgnoreCase(key)) {
                    bgImgId = R.drawable.lifetool_bg;
                } else if ("".equalsIgnoreCase(key)) {
                    bgImgId = R.drawable.financial;
                }
            }
            hm.put(StringDecoder.toString(""), bgImgId);
            String type = XmlUtils.getAttribute(e,
                    StringDecoder.toString(""));
            // Favoritable rows show a checkbox that reflects the current favorite state; all other
            // rows show the suffix drawable.
            if (specialTypes.contains(type)) {
                if (isFavorite(e)) {
                    hm.put(StringDecoder.toString(""),
                            R.drawable.checkbox_on);
                } else {
                    hm.put(StringDecoder.toString(""),
                            R.drawable.checkbox_off);
                }
            } else {
                hm.put(StringDecoder.toString(""),
                        R.drawable.suffix);
            }
            aList.add(hm);
        }
        // The three keys map in order to the title text, the front image and the end image of each
        // row.
        SimpleAdapter adapter = new SimpleAdapter(this, aList,
                R.layout.listitemtemplate_favorite,
                new String[] {
                        StringDecoder.toString(""),
                        StringDecoder.toString(""),
                        StringDecoder.toString("")
                },
                new int[] {
                        R.id.lItemTitle,
                        R.id.lItemFrontImage,
                        R.id.lItemEndImage
                });
        lView.setAdapter(adapter);
        final List<Element> g = convertResult;
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int itemIndex, long id) {
                // itemIndex indexes g, which matches the adapter rows, and it is passed on so a
                // toggle can redraw this row.
                Element contentElement = g.get(itemIndex);
                openElement(contentElement, itemIndex);
            }
        });
    }

    // switch the row's checkbox icon to match the favorite state
    private final void updateCheckbox(int index, boolean isFav) {
        // Changes the row's HashMap in place and notifies the adapter. SimpleAdapter.getItem
        // returns that same map from aList, so index must be a position in the list on screen, or
        // ArrayList throws.
        ListView lView = (ListView) findViewById(R.id.llistview);
        if (lView == null) {
            return;
        }
        SimpleAdapter adapter = (SimpleAdapter) lView.getAdapter();
        if (adapter == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(index);
        if (isFav) {
            item.put(StringDecoder.toString(""),
                    R.drawable.checkbox_on);
        } else {
            item.put(StringDecoder.toString(""),
                    R.drawable.checkbox_off);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each extra is read in its own try block, so a missing bundle or a value of the wrong type
     * resets only that field. Returns false only when reading baseId throws. If action matches the
     * first constant, it returns true at once and leaves every other field at its default.
     */
    public boolean readIntent() {
        Intent it = getIntent();
        try {
            action = (String) it.getExtras().get(
                    StringDecoder.toString(""));
            if (action == null || action.length() == 0) {
                action = StringDecoder.toString("");
            }
        } catch (Exception e) {
            action = StringDecoder.toString("");
        }
        if (action
                .equalsIgnoreCase(StringDecoder.toString(""))) {
            return true;
        }
        try {
            baseId = (String) it.getExtras().get(
                    StringDecoder.toString(""));
        } catch (Exception e) {
            return false;
        }
        try {
            // A missing key gives null, and unboxing it throws NullPointerException, which is
            // caught and sets position to -1.
            position = (Integer) it.getExtras().get(
                    StringDecoder.toString(""));
        } catch (Exception e) {
            position = -1;
        }
        try {
            // A missing key gives null without an exception; onCreate and onResume later replace
            // null with baseId. The catch covers a missing bundle or a non-String value.
            currentId = (String) it.getExtras().get(
                    StringDecoder.toString(""));
            AppUtils.logDebug(getLocalClassName(),
                    StringDecoder.toString("") + currentId);
        } catch (Exception e) {
            currentId = baseId;
        }
        try {
            referrer = (String) it.getExtras().get(
                    StringDecoder.toString(""));
        } catch (Exception e) {
            referrer = null;
        }
        try {
            tag = (String) it.getExtras().get(
                    StringDecoder.toString(""));
            AppUtils.logDebug(getLocalClassName(),
                    StringDecoder.toString("") + tag);
        } catch (Exception e) {
            tag = null;
        }
        try {
            source = (String) it.getExtras().get(
                    StringDecoder.toString(""));
            if (source == null || source.length() == 0) {
                source = StringDecoder.toString("");
            }
        } catch (Exception e) {
            source = StringDecoder.toString("");
        }
        try {
            pageId = (String) it.getExtras().get(
                    StringDecoder.toString(""));
            if (pageId == null || pageId.length() == 0) {
                pageId = StringDecoder.toString("");
            }
        } catch (Exception e) {
            pageId = StringDecoder.toString("");
        }
        return true;
    }

    /**
     * Before the first render, it swaps in the error layout, resets the login session when the
     * message contains a certain constant, and shows a fatal alert with a suffix added to the
     * message. After a render, a plain dialog leaves the list in place.
     */
    public void showError(Activity activity, String dialogTitle, String errorMsg, String buttonCaption) {
        if (!rendered) {
            setContentView(R.layout.error);
            if (errorMsg.contains(StringDecoder.toString(""))) {
                PBCommonLoginFunc.resetSession();
            }
            AppUtils.showFatalAlert(activity, dialogTitle, errorMsg
                    + StringDecoder.toString(""), buttonCaption);
        } else {
            AppUtils.showAlertDialog(activity, dialogTitle, errorMsg, buttonCaption);
        }
    }

    /**
     * Both back controls call onKeyDown with KEYCODE_BACK and a null event, the same path as the
     * hardware key. The null event is never used, because onKeyDown passes the event to super only
     * for other keys.
     */
    private final void bindButtons() {
        Button backButton = (Button) this.findViewById(R.id.gBtnGoBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NewFavoriteMgrActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }
        View backImg = (View) this.findViewById(R.id.gIvGoBack);
        if (backImg != null) {
            backImg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    NewFavoriteMgrActivity.this
                            .onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }

            });
        }
        updateBackButton();
    }

    /**
     * backButton is used without a null check, so the layout must contain gBtnGoBack. The label is
     * the parent's title attribute, replaced by a constant when the parent is the base node. A
     * null, empty or five-or-more-character label falls back to a constant: "Home" is kept, while
     * "Settings" is replaced.
     */
    private final void updateBackButton() {
        Button backButton = (Button) this.findViewById(R.id.gBtnGoBack);
        AppUtils.logDebug(
                StringDecoder.toString(""),
                StringDecoder.toString("") + currentId
                        + StringDecoder.toString("") + baseId);
        View backImg = (View) this.findViewById(R.id.gIvGoBack);
        if (backImg != null) {
            backImg.setVisibility(View.VISIBLE);
        }
        if (baseId.equals(currentId)) {
            backButton.setVisibility(View.GONE);
            backButton.setText(StringDecoder.toString(""));
        } else {
            backButton.setVisibility(View.GONE);
            String backText = StringDecoder.toString("");
            if (currentElement != null) {
                Element backElement = currentElement.getParent();
                if (backElement != null) {
                    backText = XmlUtils.getAttribute(backElement,
                            StringDecoder.toString(""));
                    String t = XmlUtils.getAttribute(backElement,
                            StringDecoder.toString(""));
                    if (t != null && t.equalsIgnoreCase(baseId))
                        backText = StringDecoder.toString("");
                }
            }
            if (backText == null || backText.length() <= 0 || backText.length() >= 5) {
                backButton.setText(StringDecoder.toString(""));
            } else {
                backButton.setText(backText);
            }
        }
    }

    /**
     * Shows the relogin button with a fixed label; tapping it only finishes this activity.
     */
    private final void bindReloginButton(String configId) {
        Button reloginButton = (Button) this.findViewById(R.id.gBtnGoRelogin);
        if (reloginButton != null) {
            reloginButton.setText(StringDecoder.toString(""));
            reloginButton.setVisibility(View.VISIBLE);
            reloginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NewFavoriteMgrActivity.this.finish();
                }
            });
        }
    }

    public void setMenuTitle(String title) {
        if (title == null || title.length() == 0)
            return;
        TextView tt = (TextView) findViewById(R.id.gTvMenuTitle);
        if (tt != null) {
            tt.setText(title);
        }
    }

    @Override
    protected void onResume() {
        AppUtils.logInfo(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        // Registered before the render below, so refresh can reach this instance.
        current = this;
        super.onResume();
        // This handles the source that onCreate left unloaded. Because of rendered, the tree is
        // built only on the first resume. Unlike onCreate, it does not load favorites or show an
        // empty state, and a lookup exception simply returns.
        if (source.equalsIgnoreCase(StringDecoder.toString(""))) {
            if (!rendered) {
                try {
                    rootElement = CrashApplication.getInstance().getConfigElement();
                    rootElement = XmlUtils.findNode(rootElement, baseId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (currentId == null) {
                    currentId = baseId;
                }
                currentElement = XmlUtils.findNode(rootElement, currentId);
                openElement(currentElement, 0);
            }
        }

        // A matching action resets the login session on every resume.
        if (action
                .equalsIgnoreCase(StringDecoder.toString(""))) {
            PBCommonLoginFunc.resetSession();
        } else {
            if (!AppUtils.isEmpty(tag)
                    && "".equalsIgnoreCase(tag)) {
            }

            if (referrer != null) {
            }

            AppUtils.logInfo(StringDecoder.toString(""),
                    StringDecoder.toString("") + tag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webBackHandled) {
                return true;
            }
            if (!AppUtils.isEmpty(pendingScript)
                    && (webView != null)) {
                webView.stopLoading();
                webView.loadUrlSafe(pendingScript);
                pendingScript = "";
                return true;
            }
            pendingScript = "";
            if (webView != null) {
                webView.stopLoading();
                webView = null;
            }
            goBack(currentElement);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the activity when there is no node, when the node's id equals baseId, or when it
     * has no parent; otherwise it opens the parent with index 0. For example, with base B above L1
     * above L2 and L2 on screen, back opens L1, then B, and a further back finishes.
     */
    private final void goBack(Element backId) {
        if (backId == null) {
            finish();
            return;
        }
        String t = XmlUtils.getAttribute(backId,
                StringDecoder.toString(""));
        if (baseId.equals(t)) {
            finish();
            return;
        }

        backId = backId.getParent();
        if (backId == null) {
            finish();
            return;
        }
        openElement(backId, 0);

    }

    /**
     * Static hook that redraws the live instance from rootElement. It does nothing when no
     * instance has resumed or when that instance is already at its base node. It rebuilds views,
     * so callers must be on the UI thread.
     */
    public static void refresh() {

        if (current == null
                || current.baseId.equals(current.currentId)) {
            return;
        }
        if (current.webView != null)
            current.webView.stopLoading();
        current.openElement(current.rootElement, 0);
    }

    @Override
    protected void onPause() {
        AppUtils.logInfo(
                StringDecoder.toString(""),
                StringDecoder.toString(""));
        // Favorites are saved on every pause, whether or not favoriteChanged is set.
        resetFavoriteState();
        super.onPause();
    }

    /**
     * The local baseId hides the field and holds the current node's attribute, which is passed
     * only to bindReloginButton. bindButtons also refreshes the back button label.
     */
    public void initViews() {
        if (currentElement != null) {
            String baseId = XmlUtils.getAttribute(currentElement,
                    StringDecoder.toString(""));

            String menuTitle = XmlUtils.getAttribute(currentElement,
                    StringDecoder.toString(""));
            setMenuTitle(menuTitle);
            bindButtons();
            bindReloginButton(baseId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("")
                        + requestCode
                        + StringDecoder.toString("") + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // save the favorites in their current order
    protected void resetFavoriteState() {
        // Clears the dirty flag first, then saves with true and notifies the manager's listeners.
        FavoriteManager.getInstance().setDirty(false);
        FavoriteManager.getInstance().save(true);
        FavoriteManager.getInstance().notifyChanged();
    }

    /**
     * Builds a fresh list on each call, so one instance's filterTypes never affects another's.
     */
    private final ArrayList<String> defaultTypes() {
        ArrayList<String> types = new ArrayList<String>();
        types.add("");
        types.add(StringDecoder.toString(""));
        types.add("");
        types.add("");
        types.add(StringDecoder.toString(""));
        return types;
    }

    // keeps only the elements whose type is in the given list
    private final List<Element> filterByType(List<Element> elements, ArrayList<String> types) {
        List<Element> result;
        if (elements != null && elements.size() > 0) {
            if (types != null) {
                result = new ArrayList<Element>();
                for (int i = 0; i < elements.size(); i++) {
                    Element e = elements.get(i);
                    String type = XmlUtils.getAttribute(e,
                            StringDecoder.toString(""));
                    if (type != null && types.contains(type)) {
                        result.add(e);
                    }
                }
                return result;
            }
            result = elements;
        } else {
            result = elements;
        }
        return result;
    }

    public static String getStoredValue() {
        String value;
        try {
            // Any exception from the store is logged and turned into an empty string; whatever the
            // store returns for a missing key is passed through as it is.
            value = PrefStore.getInstance().getString(StringDecoder.toString(""));
        } catch (Exception e) {
            AppUtils.logDebug(StringDecoder.toString(""), e.toString());
            value = "";
        }
        return value;
    }

    public static void setStoredValue(String value) {
        try {
            // Write failures are logged and swallowed, so callers get no sign that the store
            // failed.
            PrefStore.getInstance().putString(StringDecoder.toString(""), value);
        } catch (Exception e) {
            AppUtils.logDebug(StringDecoder.toString(""), e.toString());
        }
    }
}
