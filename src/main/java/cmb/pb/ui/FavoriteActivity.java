/*
 * Shows a grid of menu items built from preset fixed codes followed by the user's saved favorite
 * codes. Each code is looked up as an element in the menu configuration XML, and it is kept unless
 * its attribute is listed in AppConfig.EXCLUDED_SCRIPTS. A tap at index favoriteCount opens
 * FavoriteMgrActivity, and the grid is rebuilt when that returns. A long press enters edit mode,
 * where a tap removes a non-fixed favorite and saves the remaining list. Back, an unhandled touch,
 * the relogin button or onResume leave edit mode. The grid is first built on the first onResume,
 * through a background thread that posts to RefreshHandler on the activity's looper.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.util.CrashApplication;
import cmb.XmlUtils;
import cmb.AppConfig;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.FavoritePresets;
import cmb.FavoriteAdapter;
import cmb.AppUtils;
import cmb.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

public class FavoriteActivity extends BaseActivity {
    
    private static String TAG = StringDecoder.toString("");

    /**
     * Starts as the whole configuration tree and is narrowed in onCreate to the element found for
     * selectedCode. refreshGrid looks up every grid code under it.
     */
    protected Element menuXml;
    protected String selectedCode = "";

    private String favoriteString;
    /**
     * Codes that always lead the grid and that removeFavorite refuses to delete; loaded once from
     * FavoritePresets.
     */
    private List<String> fixedCodes = null;
    /**
     * Mutable copy of the saved favorites, split from favoriteString on each refreshGrid, so
     * removeFavorite can delete from it.
     */
    private List<String> favoriteCodes;
    /**
     * Fixed codes followed by the non-empty favorite codes, in grid order; rebuilt on every
     * refreshGrid.
     */
    private List<String> allCodes;

    /**
     * Passed to the adapter on each rebuild, so any change only shows after refreshGrid runs.
     */
    private boolean editMode = false;

    private String currentCode = "";
    /**
     * Count of items kept in the last build, and so also the grid index just past them; -1 until
     * the first build.
     */
    private int favoriteCount = -1;
    private int extraIndex = -1;
    /**
     * Preset items, fetched once and passed to the adapter as its extra list; refreshGrid's local
     * list of the same name is a different list.
     */
    private List<Element> popularItems = null;
    private String savedOrder;

    /**
     * Ensures the delayed first build is scheduled on the first onResume only.
     */
    private int resumeCount = 0;
    
    /**
     * Request code for FavoriteMgrActivity. onActivityResult compares it through this, because its
     * parameter has the same name.
     */
    private int requestCode = 95550010;
    
    /**
     * The same list object the adapter shows, so grid positions index into it directly and
     * removeFavorite removes from it.
     */
    List<Element> items;
    /**
     * Indices in allCodes where favorite (non-fixed) codes sit. For example, two fixed codes and
     * favorites "a", "", "b" give allCodes [f1, f2, a, b] and positions [2, 3].
     */
    private List<Integer> positions;
    
    public static final int REQUEST_LOGIN = 3333;

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.logInfo(TAG, StringDecoder.toString(""));

        super.onCreate(bundle);
        
        Looper looper = Looper.myLooper();
        // The handler must exist before onResume starts delayedRefresh, whose thread posts to it.
        // Binding it to this looper makes refreshGrid run on the UI thread.
        handler = new RefreshHandler(looper);

        currentCode = StringDecoder.toString("");

        setContentView(R.layout.pbgrid_popular);

        setMenuTitle(StringDecoder.toString(""));

        // When logged in, the container tabs are only searched for a tag equal to selectedCode and
        // the match is logged. When logged out, this activity is stored in
        // PBEntryActivity.activities at the tab whose tag equals currentCode.
        if (AppState.getInstance().isLoggedIn()) {
            for (int i = 0; i < PBContainerActivity.TAB_COUNT; i++) {
                if (PBContainerActivity.tabTags != null && PBContainerActivity.tabTags[i] != null
                        && PBContainerActivity.tabTags[i].equals(selectedCode)) {
                    AppUtils
                            .logDebug(StringDecoder.toString(""),
                                    new StringBuilder(StringDecoder
                                            .toString(""))
                                            .append(i)
                                            .append(StringDecoder
                                                    .toString(""))
                                            .append(selectedCode).toString());
                    break;
                }
            }
        } else {
            if (PBEntryActivity.instance != null) {
                for (int i = 0; i < PBEntryActivity.tabCount; i++) {
                    if (PBEntryActivity.tabTags != null
                            && PBEntryActivity.tabTags[i] != null
                            && PBEntryActivity.tabTags[i]
                                    .equals(currentCode)) {
                        PBEntryActivity.activities[i] = this;
                        AppUtils
                                .logDebug(StringDecoder
                                        .toString(""),
                                        new StringBuilder(StringDecoder
                                                .toString(""))
                                                .append(i)
                                                .append(StringDecoder
                                                        .toString(""))
                                                .append(currentCode)
                                                .toString());
                        break;
                    }
                }
            }
        }

        try {
            // If loading or the lookup throws, menuXml keeps whatever was assigned last, which may
            // be the whole tree or null.
            menuXml = CrashApplication.getInstance().getConfigElement();
            menuXml = XmlUtils.findElement(menuXml,
                    selectedCode);
        } catch (Exception e) {

        }
    }

    private final void setMenuTitle(String title) {
        if (title == null || title.length() == 0)
            return;

        TextView textView = (TextView) findViewById(R.id.gTvMenuTitle);

        if (textView != null) {
            textView.setText(title);
        }
    }

    /**
     * Rebuilds every list from the saved favorite string, then filters the codes against menuXml,
     * installs a new adapter and rebinds the click handlers. removeFavorite, mode changes and
     * returns from FavoriteMgrActivity all depend on it.
     */
    private final void refreshGrid() {
        updateTitlebar();

        if (popularItems == null) {
            popularItems = FavoritePresets.getPopularItems();
        }

        if (fixedCodes == null) {
            fixedCodes = FavoritePresets.getFixedCodes();
        }

        favoriteString = FavoriteMgrActivity.loadFavoriteString();
        if (favoriteString == null) {
            favoriteString = "";
        }

        List<String> tempList = Arrays.asList(favoriteString
                .split(StringDecoder.toString("")));
        // Arrays.asList returns a fixed-size list. Copying it into an ArrayList lets
        // removeFavorite call remove on favoriteCodes.
        favoriteCodes = new ArrayList<String>(tempList);

        allCodes = new ArrayList<String>();

        if (fixedCodes != null) {
            for (int i = 0; i < fixedCodes.size(); i++) {
                allCodes.add(fixedCodes.get(i));

                AppUtils.logDebug(
                        StringDecoder.toString(""),
                        new StringBuilder(
                                StringDecoder
                                        .toString(""))
                                .append(fixedCodes.get(i)).toString());
            }
        }

        int startIdx = allCodes.size();
        positions = new ArrayList<Integer>();

        if (favoriteCodes != null) {
            int k = startIdx;
            for (int i = 0; i < favoriteCodes.size(); i++) {
                String code = favoriteCodes.get(i);

                // Empty entries, such as those left between consecutive separators, are skipped,
                // so they take neither a grid cell nor a positions slot.
                if (true == AppUtils.isEmpty(code)) {
                    continue;
                }

                allCodes.add(code);
                positions.add(k++);

                AppUtils.logDebug(
                        StringDecoder.toString(""),
                        new StringBuilder(
                                StringDecoder
                                        .toString(""))
                                .append(startIdx + i).toString());
            }
        }

        GridView gridView = (GridView) findViewById(R.id.gGridView);

        if (gridView != null) {
            // A fully transparent selector, so pressed cells get no highlight.
            gridView.setSelector(new ColorDrawable(0));
        }

        final List<Element> popularItems = new ArrayList<Element>();

        for (int i = 0; i < allCodes.size(); i++) {
            String popularItem = allCodes.get(i);

            if (true == AppUtils.isEmpty(popularItem)) {
                continue;
            }

            AppUtils.logDebug(
                    StringDecoder
                            .toString(""),
                    new StringBuilder(
                            StringDecoder
                                    .toString(""))
                            .append(i)
                            .append(StringDecoder
                                    .toString(""))
                            .append(popularItem).toString());

            // Codes with no matching element under menuXml are dropped, so the grid can hold fewer
            // items than allCodes has codes.
            Element popularXml = XmlUtils.findElement(menuXml, popularItem);

            if (popularXml != null) {
                String enabledStr = XmlUtils.getAttribute(popularXml,
                        StringDecoder.toString(""));
                // An item is kept when the attribute is absent or its value is not listed in
                // AppConfig.EXCLUDED_SCRIPTS.
                if (enabledStr == null || enabledStr == ""
                        || !AppUtils.isInList(enabledStr, AppConfig.EXCLUDED_SCRIPTS)) {
                    popularItems.add(popularXml);
                }
            }
        }

        // Index favoriteCount is the first position past the kept items; the click handler treats
        // it as the entry that opens FavoriteMgrActivity.
        favoriteCount = popularItems.size();
        extraIndex = favoriteCount + 1;
        AppUtils
                .logDebug(StringDecoder.toString(""),
                        new StringBuilder(
                                StringDecoder
                                        .toString(""))
                                .append(favoriteCount).append("")
                                .append(extraIndex).toString());

        gridView.setAdapter(new FavoriteAdapter(this, popularItems, true, true, editMode, this.popularItems, positions));
        
        items = popularItems;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Three outcomes: the position just past the items opens the manager, any other
                // tap in edit mode removes that item, and otherwise the item's menu id is
                // navigated to.
                if (position == favoriteCount) {
                    Intent intent = new Intent();

                    if (selectedCode != null) {
                        intent.putExtra(StringDecoder.toString(""),
                            selectedCode);
                    }

                    intent.setClass(FavoriteActivity.this,
                            FavoriteMgrActivity.class);

                    startActivityForResult(intent, requestCode);
                } else if (editMode) {
                    removeFavorite(position);
                } else {
                    // The cell's view tag becomes the inherited title before navigating.
                    String lable = view.getTag().toString();
                    mTitle = lable;
                    
                    Element item = popularItems.get(position);
                    String menuId = XmlUtils.getAttribute(item, StringDecoder.toString(""));
                    // code is the first part of the menu id and is only logged; navigate receives
                    // the full menu id.
                    String code = menuId.split(StringDecoder.toString(""))[0];
                    
                    AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(menuId).append(StringDecoder.toString("")).append(code).toString());

                    PBLuBaseFunc.navigate(menuId, "");
                }
            }

        });

        gridView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        AppUtils.logDebug(StringDecoder.toString(""),
                                new StringBuilder(StringDecoder
                                        .toString(""))
                                        .append(position)
                                        .append(StringDecoder
                                                .toString(""))
                                        .append(id).toString());

                        // A long press only turns edit mode on, never off. The rebuild gives the
                        // adapter the new mode, and returning true consumes the press so no click
                        // follows.
                        if (!editMode) {
                            editMode = !editMode;
                            refreshGrid();
                        }

                        return true;
                    }

                });
        
        PBLuBaseFunc.handleBack(gridView);
        PBLuBaseFunc.handleBack(findViewById(R.id.view_titlebar_logo));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back first leaves edit mode. Only outside edit mode does it show the exit prompt. Back
        // is always consumed, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                editMode = false;
                refreshGrid();
            }
            else
                showExitDialog();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Prompt for exit app.
     */
    protected void showExitDialog() {

        // Logged-out users get a plain alert. Logged-in users get a confirmation whose positive
        // button calls PBContainerActivity.exitApp.
        if (!AppState.getInstance().isLoggedIn()) {
            AppUtils
                    .showAlertDialog(
                            this,
                            StringDecoder
                                    .toString(""),
                            StringDecoder
                                    .toString(""));

        } else {

            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(StringDecoder
                    .toString(""));
            dialog.setMessage(StringDecoder
                    .toString(""));
            dialog.setPositiveButton("",
                    new android.view.View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.cancel();
                            String[] parms = {StringDecoder.toString("")};
                            PBContainerActivity.exitApp(FavoriteActivity.this, parms);
                        }
                    });
            dialog.setNegativeButton("",
            new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }
    
    /**
     * menuId and url are added only when non-null, while usage is always added. The LoginActivity
     * result comes back under REQUEST_LOGIN.
     */
    public void startLogin(String menuId, String url, String usage) {
        Intent intent = new Intent();
        
        if (menuId != null) {
            intent.putExtra(StringDecoder.toString(""), menuId);
        }
        
        if (url != null) {
            intent.putExtra(StringDecoder.toString(""), url);
        }
        
        intent.putExtra(StringDecoder.toString(""), usage);

        intent.setClass(FavoriteActivity.this,
                LoginActivity.class);

        startActivityForResult(intent, REQUEST_LOGIN);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logDebug(
                StringDecoder.toString(""),
                new StringBuilder(
                        StringDecoder
                                .toString(""))
                        .append(requestCode)
                        .append(StringDecoder
                                .toString(""))
                        .append(resultCode).toString());
        
        switch (requestCode) {
        // A successful login closes this activity; a cancelled one changes nothing.
        case REQUEST_LOGIN:
            switch (resultCode) {
            case RESULT_CANCELED:
                break;
                
            case RESULT_OK:
                AppUtils.logDebug(StringDecoder.toString(""),
                        StringDecoder.toString(""));

                finish();
                break;
            }
            
            break;
        }
        
        // Returning from FavoriteMgrActivity, with any result code, rebuilds the grid so edits
        // made there are shown.
        if (requestCode == this.requestCode) {
            refreshGrid();
        }
    }

    private final void removeFavorite(int index) {
        // index is a grid position, and items is the adapter's list, so the bound check is against
        // the shown items.
        if (index < 0 || index >= items.size() ) {
            AppUtils.showAlertDialog(
                    this,
                    StringDecoder
                            .toString(""),
                    StringDecoder
                            .toString(""),
                    StringDecoder
                            .toString(""));

            return;
        }

        // The item's attribute value is compared with the code lists below, so it must equal the
        // code used in fixedCodes and favoriteCodes.
        String favoriteCode = XmlUtils.getAttribute(items.get(index), StringDecoder.toString(""));

        if (fixedCodes != null && fixedCodes.contains(favoriteCode)) {
            AppUtils.showAlertDialog(
                    this,
                    StringDecoder
                            .toString(""),
                    StringDecoder
                            .toString(""),
                    StringDecoder
                            .toString(""));

            return;
        }

        // After removing from items, only the first case-insensitive match is removed from
        // allCodes and from favoriteCodes. Any duplicate of the code stays saved.
        items.remove(index);

        for (int i = 0; i < allCodes.size(); i++) {
            if (favoriteCode != null
                    && favoriteCode.equalsIgnoreCase(allCodes.get(i))) {

                allCodes.remove(i);
                break;
            }
        }

        savedOrder = "";
        for (int i = 0; i < allCodes.size(); i++) {
            savedOrder = savedOrder + allCodes.get(i) + "";
        }

        for (int i = 0; i < favoriteCodes.size(); i++) {
            if (favoriteCode != null
                    && favoriteCode.equalsIgnoreCase(favoriteCodes.get(i))) {

                favoriteCodes.remove(i);
                break;
            }
        }

        // Rebuilt from the remaining favorites only, excluding fixed codes, then persisted. The
        // refreshGrid that follows reloads this saved string.
        favoriteString = "";
        for (int i = 0; i < favoriteCodes.size(); i++) {
            favoriteString = favoriteString + favoriteCodes.get(i) + "";
        }

        FavoriteMgrActivity.saveFavoriteString(favoriteString);

        refreshGrid();
    }

    /**
     * Binds the title-bar button so a tap leaves edit mode and rebuilds the grid.
     */
    private final void showReloginButton() {
        Button button = (Button) findViewById(R.id.gBtnGoRelogin);

        if (button != null) {
            button.setText(StringDecoder.toString(""));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    editMode = false;
                    refreshGrid();
                }
            });
        }
    }

    // / 刷新消息队列
    RefreshHandler handler = null;

    @Override
    protected void onResume() {
        AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));

        // Any return to this screen drops edit mode before the superclass resume runs.
        if (editMode) {
            editMode = false;
            refreshGrid();
            System.gc();
        }
        super.onResume();

        // The grid is not built in onCreate. This one-time delayed post performs the first build.
        if (resumeCount == 0) {
            AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
            delayedRefresh();
            resumeCount++;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; they end edit mode.
        if (editMode) {
            editMode = false;
            refreshGrid();
        }

        return super.onTouchEvent(event);
    }

    @SuppressWarnings("hiding")
    class RefreshHandler extends Handler {
        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Rebuilds only when the message carries the expected value under the expected key, as
            // delayedRefresh sends.
            if (msg.getData().getString(StringDecoder.toString(""))
                    .equalsIgnoreCase(StringDecoder.toString(""))) {
                refreshGrid();
            }
        }
    };

    // / 通知UI线程刷新
    private final void delayedRefresh() {
        // Delay
        new Thread() {
            @Override
            public void run() {
                // Waits about 50 ms (five sleeps of 10 ms) off the UI thread before posting the
                // refresh message.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }

                Message m = new Message();
                Bundle b = new Bundle();
                b.putString(StringDecoder.toString(""),
                        StringDecoder.toString(""));
                m.setData(b);

                handler.sendMessage(m);
            };
        }
        .start();
    }
    
    private final void updateTitlebar() {
        // Title button
        Button btnGoBack = (Button) findViewById(R.id.gBtnGoBack);
        if (btnGoBack != null) {
            btnGoBack.setVisibility(View.GONE);
        }
        
        Button btnGoRelogin = (Button) findViewById(R.id.gBtnGoRelogin);
        Button showPerson = (Button) findViewById(R.id.gBtnShowPerson);
        
        if (showPerson != null) {
            showPerson.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PBLuBaseFunc.refreshView(view);
                }
            });
            showPerson.setVisibility(View.VISIBLE);
        }

        Button showPerson_logo = (Button) findViewById(R.id.gBtnShowPerson_logo);
        if (showPerson_logo != null) {
            showPerson_logo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PBLuBaseFunc.refreshView(view);
                }
            });
            showPerson_logo.setVisibility(View.VISIBLE);
        }
        
        // Outside edit mode, the logo bar shows and the function bar hides. In edit mode, the
        // reverse applies.
        if (!editMode) {

            View logo = findViewById(R.id.view_titlebar_logo);
            if (logo != null) {
                logo.setVisibility(View.VISIBLE);
            }

            View func = findViewById(R.id.view_titlebar_func);
            if (func != null) {
                func.setVisibility(View.GONE);
            }
            
            // The GONE set here is overridden by showReloginButton, which makes the button visible
            // and rebinds its click handler.
            if (btnGoRelogin != null) {
                btnGoRelogin.setVisibility(View.GONE);
                
                showReloginButton();
            }
            
            if (showPerson != null) {
                showPerson.setVisibility(View.GONE);
            }
        }
        
        if (editMode) {

            View logo = findViewById(R.id.view_titlebar_logo);
            if (logo != null) {
                logo.setVisibility(View.GONE);
            }

            View func = findViewById(R.id.view_titlebar_func);
            if (func != null) {
                func.setVisibility(View.VISIBLE);
            }
            
            if (btnGoRelogin != null) {
                btnGoRelogin.setVisibility(View.VISIBLE);
                
                showReloginButton();
            }
            
            if (showPerson != null) {
                showPerson.setVisibility(View.GONE);
            }
        }
    }

}
