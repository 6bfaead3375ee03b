/*
 * Lets the user choose favourite menu entries from a menu tree in the app's XML config, showing
 * one level at a time as a list with checkboxes and saving the choices to preferences. onCreate
 * reads the start node id and a selection limit from the intent, finds the root node, loads stored
 * keys through initSelection, and hands the start node to openElement. openElement dispatches on
 * an element's kind attribute: list kinds go to showMenuList, and the three selectable kinds go to
 * toggleSelection, which changes the selection and then reopens the parent. storedKeys holds the
 * user's persisted picks and selectedKeys holds those plus FavoritePresets' fixed codes. The dirty
 * flag lets onPause write storedKeys back only after a change.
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
import cmb.PayHelper;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.AppUtils;
import cmb.FavoritePresets;
import cmb.IconResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class ICMenuMgrActivity extends BaseActivity {
    public static final int REQUEST_CODE = 78934;
    public static final String EMPTY_STRING = "";
    /**
     * Used when the intent carries no limit extra, so the selection count is effectively uncapped.
     */
    public static final int DEFAULT_MAX_SIZE = 9999999;
    
    protected String tagName = StringDecoder.toString("");

    /**
     * Set by the first openElement; showError reads it to choose between the full error screen and
     * a plain dialog.
     */
    protected boolean isLoaded = false;
    
    /**
     * Raised whenever storedKeys changes, so saveSelection can skip the preference write when
     * nothing changed.
     */
    protected boolean dirty = false;

    protected String  title  = null;
    
    /**
     * Node treated as the top of the menu; navigateUp finishes the activity on reaching it, and
     * readIntent falls back to it.
     */
    protected String rootId = EMPTY_STRING;

    protected Element rootElement;

    /**
     * Select values allowed at the one level filtered in showMenuList; built before any list is
     * drawn.
     */
    protected ArrayList<String> defaultKeys;
    /**
     * Everything shown as checked: fixed codes first, then non-empty stored keys.
     */
    protected ArrayList<String> selectedKeys = null;
    /**
     * Only the user's own picks, in stored order; this list alone is written back to preferences.
     */
    protected ArrayList<String> storedKeys = null;

    /**
     * Starts as the intent's node id, then tracks the id of the list on screen.
     */
    protected String currentId = null;
    protected Element currentElement;

    /**
     * Upper bound on selectedKeys' size, and that count includes the fixed codes.
     */
    private int maxSize = DEFAULT_MAX_SIZE;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.logLifecycle(
        		StringDecoder.toString(""),
        		StringDecoder.toString(""));
        super.onCreate(savedInstanceState);

        /* 获取上下文传递过来的参数 */
        readIntent();
        
        defaultKeys = createDefaultKeys();
        
        // Any exception during the config lookup is treated like a missing node, so the fallback
        // view below is shown.
        try {
        	// Get Menu Element
            Element configElement = 
        		CrashApplication.getInstance().getConfigElement();
            rootElement = XmlUtils.findNode(configElement, rootId);
        } catch (Exception e) {
            rootElement = null;
        }
        
        if (rootElement == null) {
            // The fallback view is built in code without a layout, so header lookups such as the
            // title view find nothing on it.
            LinearLayout llWindow = new LinearLayout(this);
            llWindow.setBackgroundResource(R.drawable.webbg);
            TextView tv = new TextView(this);
            tv.setText(StringDecoder.toString(""));
            tv.setTextColor(Color.RED);
            tv.setTextSize(20.0f);
            llWindow.addView(tv);
            setContentView(llWindow);
        } else {
            if(currentId == null) {
                currentId = rootId;
            }
            currentElement = XmlUtils.findNode(rootElement, currentId);
            // Must run before openElement, because showMenuList calls isSelected to pick each
            // row's checkbox image.
            initSelection();
            openElement(currentElement);
        }
    }
    
    public void openElement(final Element element) {
        if (element == null) {
            return;
        }
        
        String kindOfElement = 
        	XmlUtils.getAttribute(
        		element, 
        		StringDecoder.toString(""));

        // An element without a kind attribute cannot be dispatched, so an error is shown instead
        // of a list.
        if (kindOfElement == null) {
            showError(this, StringDecoder.toString(""), 
            				StringDecoder.toString(""), StringDecoder.toString(""));
            return;
        }
        
        if (kindOfElement
        	.equalsIgnoreCase(
        			StringDecoder.toString(""))) {
            showMenuList(element);
        } else if (kindOfElement
        			.equalsIgnoreCase(
        				StringDecoder.toString(""))) {
            showMenuList(element);
        } else if (kindOfElement
    		.equalsIgnoreCase(
				StringDecoder.toString(""))
		|| kindOfElement
	 		.equalsIgnoreCase(
	 			StringDecoder.toString(""))
		|| kindOfElement
			.equalsIgnoreCase(
				StringDecoder.toString(""))) {
            selectItem(element);
        } else {
            showError(this, StringDecoder
                .toString(
                    ""), 
            				StringDecoder.toString(""), StringDecoder.toString(""));
        }
        
        // Set even after an error branch, so any later error appears as a dialog rather than
        // replacing the screen.
        isLoaded = true;
        if(currentId != null && currentId.equalsIgnoreCase(rootId)) {
        	setMenuTitle(StringDecoder.toString(""));
        }
    }

    /**
     * Does nothing on a null or empty title, or when the current layout lacks the title view.
     */
    private final void setMenuTitle(final String title) {
    	if(title == null || title.length() == 0) {
    		return;
    	}
    	
        final TextView tvMenuTitle = (TextView)findViewById(R.id.gTvMenuTitle);
        if (tvMenuTitle != null) {
        	tvMenuTitle.setText(title);
        }
    }
    
    private final void selectItem(final Element element) {
        toggleSelection(element);
    }
    
    /**
     * Each call flips one leaf's state and then reopens its parent, which redraws the list with
     * the new checkbox image.
     */
    private final void toggleSelection(final Element element) {
    	if(element == null) {
    		return;
    	}
    	
        boolean isSelected = isSelected(element);
        if(isSelected) {
            String openString = XmlUtils.getAttribute(element, StringDecoder.toString(""));
            String selectString = XmlUtils.getAttribute(element, StringDecoder.toString(""));

            // Fixed codes are always in selectedKeys and can never be unchecked; the alert returns
            // before any list changes.
            final List<String> allInvisibleItems = FavoritePresets.getFixedCodes();
            if(allInvisibleItems != null
            && allInvisibleItems.contains(selectString)) {
                AppUtils.showAlertDialog(this, StringDecoder.toString("")
                    , StringDecoder.toString(""), StringDecoder.toString(""));
                return;
            }

            // Only the first case-insensitive match is removed, so a key stored twice needs two
            // taps to clear.
            if (storedKeys != null) {
                for (int i = 0; i < storedKeys.size(); i++) {
                    if(selectString != null
                       && selectString.equalsIgnoreCase(storedKeys.get(i))) {
                    	storedKeys.remove(i);
                        dirty = true;
                    	break;
                    }
                }
            }
            
            // selectedKeys is edited alongside storedKeys so the redrawn parent list shows the
            // change without reloading preferences.
            if (selectedKeys != null) {
                for (int i = 0; i < selectedKeys.size(); i++) {
                    if(selectString != null
                       && selectString.equalsIgnoreCase(selectedKeys.get(i))) {
                    	selectedKeys.remove(i);
                    	break;
                    }
                }
            }

            // let's go to parent node
            Element parent = element.getParent();
            if(parent != null) {
                openElement(parent);
            }
        } else {
            // 判断是否超过最大个数
            int currentSize = selectedKeys.size();
            // Example: maxSize 5 with two fixed codes and three stored picks gives a size of 5, so
            // the new pick is refused and the toast shows 5 and 5.
            if(currentSize >= maxSize) {
                AppUtils.showToast(this,
                	new StringBuilder(StringDecoder.toString(""))
            			.append(currentSize)
            			.append(StringDecoder.toString(""))
            			.append(maxSize)
            			.toString());
                return;
            }
            
            String selectString = XmlUtils.getAttribute(element, StringDecoder.toString(""));
            if (selectedKeys != null) {
            	selectedKeys.add(selectString);
            }
            
            // Additions go to both lists; only storedKeys is persisted, and dirty marks it for
            // saving.
            if(storedKeys != null) {
            	storedKeys.add(selectString);
                dirty = true;
            }

            // let's go to parent node
            Element parent = element.getParent();
            if (parent != null) {
                openElement(parent);
            }
        }
    }
    
    /**
     * Rebuilds both lists from preferences on every call, so in-memory changes survive only if
     * saveSelection ran first, as onPause ensures before a later onResume.
     */
    private final void initSelection() {
        final List<String> allInvisibleItems = FavoritePresets.getFixedCodes();
        String selectedItems = loadStoredKeys();
        if(selectedItems == null) {
        	selectedItems = EMPTY_STRING;
        }
        
        List<String> selectedTokens = 
        	Arrays.asList(selectedItems.split(StringDecoder.toString("")));
        
        // Empty tokens from the split stay in storedKeys but are skipped when copying into
        // selectedKeys.
        storedKeys = new ArrayList<String>(selectedTokens);

        selectedKeys = new ArrayList<String>();
        
        if(allInvisibleItems != null) {
            for(int i = 0; i < allInvisibleItems.size(); i++) {
                String invisible = allInvisibleItems.get(i);
                selectedKeys.add(invisible);
            }
        }
        
        if (storedKeys == null) {
            return;
        }
        
        for (int i = 0; i < storedKeys.size(); i++) {
            String key = storedKeys.get(i);
            if (!AppUtils.isEmpty(key)) {
                selectedKeys.add(key);
            }
        }
    }

    /**
     * Returns false only when storedKeys is null; otherwise true, whether or not anything was
     * written.
     */
    private final boolean saveSelection() {
        if (storedKeys == null) {
            return false;
        }
        
        if(!dirty) {
        	// no modification
        	return true; 
        }

        // Serialises storedKeys in list order, appending the same literal after every key, and
        // hands the result to storeKeys.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < storedKeys.size(); i++) {
            sb.append(storedKeys.get(i));
            sb.append("");
        }

        storeKeys(sb.toString());
        
        return true;
    }
    
    /**
     * Uses case-sensitive contains, unlike the case-insensitive removal loops in toggleSelection.
     */
    private final boolean isSelected(final Element element) {
        String selectString = XmlUtils.getAttribute(element, StringDecoder.toString(""));
        return selectString != null
            && selectedKeys != null
            && selectedKeys.contains(selectString);
    }
    
    private final void showMenuList(final Element element) {
        // The layout is inflated again on every call, so each navigation step rebuilds the whole
        // screen and header.
        setContentView(R.layout.listviewtemplate_favorite);
        
        currentElement = element;
        // currentElement and currentId are updated here, so the back key and setupHeader work from
        // the level being shown.
        currentId = XmlUtils.getAttribute(currentElement, StringDecoder.toString(""));
        
        this.setupHeader();
        ListView listView = (ListView) findViewById(R.id.llistview);
        ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

        List<Element> items = XmlUtils.getChildren(element);
        // At the level matched by this check, only children whose select value is in defaultKeys
        // are listed.
        if(EMPTY_STRING
        	.equalsIgnoreCase(currentId)) { // 仅保留默认可见的项
        	items = filterElements(items, defaultKeys);
        }

        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            String itemKey = XmlUtils.getAttribute(item, StringDecoder.toString(""));
            String itemTitle = XmlUtils.getAttribute(item, StringDecoder.toString(""));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(StringDecoder.toString(""), itemTitle);

            // icon
            int iconIdOfStart = IconResolver.getIconId(item);
            if (iconIdOfStart < 0) {
                iconIdOfStart = R.drawable.lv1menu;
                if(StringDecoder
                		.toString("")
        				.equalsIgnoreCase(itemKey)) {
                    iconIdOfStart = R.drawable.lifetool_bg;
                } else if (EMPTY_STRING.equalsIgnoreCase(itemKey)) {
                    iconIdOfStart = R.drawable.financial;
                }
            }
            
            map.put(StringDecoder.toString(""), iconIdOfStart);
            
            String kindOfElement = XmlUtils.getAttribute(
        		item, 
        		StringDecoder.toString(""));
            
            // Selectable kinds get a checkbox reflecting isSelected; other rows get a suffix image
            // marking a submenu.
            if(StringDecoder.toString("")
        		.equalsIgnoreCase(kindOfElement) 
               || StringDecoder.toString("")
               	.equalsIgnoreCase(kindOfElement)) {
                if(isSelected(item)) {
                	map.put(
                		StringDecoder.toString(""),
                		R.drawable.checkbox_on);
                } else {
                	map.put(
                		StringDecoder.toString(""),
                		R.drawable.checkbox_off);
                }
            } else {
            	map.put(StringDecoder.toString(""), 
            		R.drawable.suffix);
            }
            
            listItem.add(map);
            
        }
        
        // Each row map's three keys are bound in order to the title text, the front image and the
        // end image.
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(
    		this, 
    		listItem, 
    		R.layout.listitemtemplate_favorite,
            new String[] { StringDecoder.toString(""),
                StringDecoder.toString(""),
                StringDecoder.toString("")}, 
            new int[] {R.id.lItemTitle, R.id.lItemFrontImage, R.id.lItemEndImage });

        listView.setAdapter(mSimpleAdapter);
        
        // Click positions index this same filtered list, so they line up with the drawn rows.
        final List<Element> menuItems = items;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(
            		AdapterView<?> parent,
            		View view, 
            		int position,
                    long id) {
                Element item = menuItems.get(position);
                openElement(item);
            }
        });
    }
    
    private final boolean readIntent() {
        Intent intent = this.getIntent();
        try {
            // getExtras returns null when the intent has no extras; the resulting exception is
            // caught, and currentId falls back to rootId.
            Bundle bundle = intent.getExtras();
            currentId = (String)bundle.get(StringDecoder.toString(""));
            AppUtils.logDebug(  
            	this.getLocalClassName(), 
            	new StringBuilder(StringDecoder
            		.toString(""))
            	.append(currentId).toString());
        } catch (Exception e) {
            currentId = rootId;
        }
        
        // Read outside the try, so the limit is applied even when the id lookup failed.
        maxSize = intent.getIntExtra(
        	StringDecoder.toString(""), 
        	DEFAULT_MAX_SIZE);

        return true;
    }

    public void showError(final Activity activity
                        , final String url
                        , final String errMsg
                        , final String errCode) {
        // Before anything has loaded, the screen is replaced with the error layout and a fatal
        // alert is raised; after that, only a dialog is shown.
        if(this.isLoaded == false) {
            setContentView(R.layout.error);
            
            // A message containing the marker clears the login session before the alert is raised.
            if(errMsg.contains(StringDecoder
            		.toString("")) == true) {
                // 将会话句柄清空
                PBCommonLoginFunc.resetSession();
            }
            
			AppUtils.showFatalAlert(activity, url, errMsg
                + StringDecoder.toString(""), errCode);
        } else {
			AppUtils.showAlertDialog(activity, url, errMsg, errCode);
        }
    }

    /**
     * Both header controls route to onKeyDown with the back code, so they follow the same
     * navigateUp path as the hardware key.
     */
    private final void bindBackButtons() {
        // top back button
        Button goBack = (Button)findViewById(R.id.gBtnGoBack);
        if (null != goBack) {
            goBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                });
        }
        
        View goBackImage = findViewById(R.id.gIvGoBack);
        if (null != goBackImage) {
        	goBackImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                });
        }
    }

    private final void bindReloginButton(final String kindOfElement) {
        // relogin
        final Button reLogin = (Button) findViewById(R.id.gBtnGoRelogin);
        if (reLogin != null) {
            reLogin.setText(StringDecoder
            	.toString(""));
            reLogin.setVisibility(View.VISIBLE);
            // Finishing triggers onPause, which saves any pending selection change.
            reLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICMenuMgrActivity.this.finish();
                }
            });
        }
    }

    public void updateTitle(final String title) {
    	if(title == null || title.length() == 0) {
    		return;
    	}
    	
        final TextView tvMenuTitle = (TextView)findViewById(R.id.gTvMenuTitle);
        if (tvMenuTitle != null) {
            tvMenuTitle.setText(title);
        }
    }

    @Override
    protected void onResume() {
        AppUtils.logLifecycle(EMPTY_STRING,
        		StringDecoder.toString(""));
        // Reloads from preferences before the activity resumes, discarding in-memory state in
        // favour of what onPause saved.
        initSelection();
        super.onResume();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
        // The back key never reaches super, so the default finish is replaced by a one-level climb
        // through navigateUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	navigateUp(currentElement);
            consume = true;
        }else{
        	consume = super.onKeyDown(keyCode, event);
        }
        return consume;
	}
    
    /**
     * Finishes when there is no element, when the element's id equals rootId, or when it has no
     * parent; otherwise it shows the parent.
     */
    private final void navigateUp(final Element element) {
        if (element == null) {
            finish();
            return;
        }

        String id = XmlUtils.getAttribute(element, StringDecoder.toString(""));
        if(rootId.equals(id)) {
            finish();
            return;
        }

        Element parent = element.getParent();
        if(parent == null) {
            finish();
            return;
        }

        openElement(parent);
    }
    
    @Override
    protected void onPause(){
        AppUtils.logLifecycle(
        	StringDecoder.toString(""),
            StringDecoder.toString(""));
        // Saving here also covers every finish path, since finishing an activity passes through
        // onPause.
        saveSelection(); // 在程序被挂入后台时进行保存
        super.onPause();
    }
    
    /* 头功能 */
    public void setupHeader() {
        // Runs only with a current element, and must follow setContentView so that the title view
        // and header buttons exist.
        if (null != currentElement) {
            String kindOfElement = 
        		XmlUtils.getAttribute( 
        			currentElement,
            		StringDecoder.toString(""));
            
            String title = XmlUtils.getAttribute(
        		currentElement, StringDecoder.toString(""));
            updateTitle(title);
            this.bindBackButtons();
            this.bindReloginButton(kindOfElement);
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only logs the request and result codes before delegating to the superclass.
    	AppUtils.logDebug(StringDecoder.toString(""), 
    				  new StringBuilder(StringDecoder.toString("").toString())
    				  .append(requestCode)
    				  .append(StringDecoder.toString(""))
    				  .append(resultCode).toString());
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
    /**
     * 默认可见的菜单项
     */
    private final ArrayList<String> createDefaultKeys() {
    	// Five entries, used only by filterElements for the filtered level.
    	final ArrayList<String> keys = new ArrayList<String>();
    	
    	keys.add("");
    	
    	keys.add(StringDecoder.toString(""));
    	
    	keys.add("");
    	
    	keys.add("");
    	
    	keys.add(StringDecoder.toString(""));
    	
    	return keys;
    }
    
    private final List<Element> filterElements(
    	final List<Element> original,
    	final ArrayList<String> filterKeys
    ) {
    	// Null or empty input and a null key list return the original list unchanged rather than a
    	// copy.
    	if(original == null
    	|| original.size() <= 0) {
    		return original;
    	}
    	
    	if(filterKeys == null) {
    		return original;
    	}

    	List<Element> filterElements = new ArrayList<Element>();
    	
    	for(int i = 0; i < original.size(); i++) {
    		Element element = original.get(i);
    		
    		String select = XmlUtils.getAttribute(
    				element, StringDecoder.toString(""));
    		
    		// Elements without a select value are always dropped; kept elements retain their
    		// original order.
    		if(select == null
    		|| !filterKeys.contains(select)) {
    			continue;
    		}
    		
    		filterElements.add(element);
    	}
    	
        return filterElements;
    }
    
    /**
     * Any exception yields EMPTY_STRING; a null returned by PrefStore passes through, and
     * initSelection handles it.
     */
    public static String loadStoredKeys() {
        String storedKeys = EMPTY_STRING;
        try {
        	storedKeys = PrefStore.getInstance().getString(PayHelper.FAVORITE_MENU_KEY);
        } catch (Exception e) {
            AppUtils.logDebug(EMPTY_STRING, e.toString());
            return EMPTY_STRING;
        }

        return storedKeys;
    }

    /**
     * Failures are only logged, so a failed write leaves the previous stored value in place
     * without telling the user.
     */
    public static void storeKeys(final String storedKeys) {
        try {
        	PrefStore.getInstance().putString(PayHelper.FAVORITE_MENU_KEY, storedKeys);
        } catch (Exception e) {
            // 保存失败
        	AppUtils.logDebug(EMPTY_STRING, e.toString());
        }
    }
    
}
