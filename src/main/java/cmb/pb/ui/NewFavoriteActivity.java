/*
 * Shows a paged grid of favorite items supplied by the shared FavoriteManager singleton, together
 * with a top bar, a pull-down layout and a dot indicator. onCreate reads the standalone flag from
 * the intent and sizes pages from the screen metrics. It then binds the pager to the manager and,
 * once the manager reports ready, records this activity in the entry tab table when the user is
 * not logged in. A loading flag drives the title bar through a delayed handler message, so
 * setLoading, the back key and the relogin button all refresh the bar asynchronously. Favorites
 * are saved on pause and before the exit dialog, and the manager and login screens report back
 * through onActivityResult.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.AppState;
import cmb.AppUtils;
import cmb.ConfirmDialog;
import cmb.FavoriteManager;
import cmb.GridTouchHandler;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.pb.R;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.ui.cmbwidget.FavoriteTopBar;
import cmb.pb.ui.cmbwidget.PullDownRefreshLayout;

import org.dom4j.Element;

public class NewFavoriteActivity extends BaseActivity {

	/**
	 * Request code passed by openLogin and matched in onActivityResult; a RESULT_OK reply finishes
	 * this screen.
	 */
	public static final int REQUEST_LOGIN = 3333;

	public static final int MAX_FAVORITES = 50;
	public static final int GRID_ROWS = 3;
	public static final int GRID_COLUMNS = 3;
	/**
	 * Sizes in dp, converted to pixels as dp * density + 0.5 and truncated, so 45dp at density 2.0
	 * becomes (int)(90.5) = 90 px.
	 */
	public static final int TOP_BAR_HEIGHT_DP = 45;
    public static final int ITEM_HEIGHT_DP = 113;
    public static final int DOT_HEIGHT_DP = 27;
    public static final int PADDING_DP = 10;
    public static final int ICON_SIZE_DP = 24;
    public static final int CELL_SIZE_DP = 120;
    public static final int ITEM_WIDTH_DP = 120;
	public static final String EMPTY_TEXT = "";

	/**
	 * Matched against the container's tab tags when logged in, and forwarded as an extra to the
	 * manager screen when non-null.
	 */
	protected String favoriteKey = EMPTY_TEXT;
    /**
     * Loading flag; only setLoading changes it, and updateTitleBar and updateReloginButton choose
     * their layout from it.
     */
    private boolean progressShown = false;
    /**
     * Starts false, but readStandaloneFlag overwrites it in onCreate with an intent extra that
     * defaults to true.
     */
    private boolean standalone = false;
    /**
     * Request code for the manager screen; its result makes onActivityResult reload the pager
     * pages.
     */
    private int requestMgrCode = 95550010;
    private String titleText = EMPTY_TEXT;

	private FavoriteViewPager viewPager = null;
    public static final int MSG_UPDATE = 0;
    /**
     * Created during field initialization, so it is bound to the looper of the thread building the
     * activity; MSG_UPDATE rebuilds the title bar from the current flags and refreshes the pager
     * data.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				boolean isLoading = (Boolean)msg.obj;
				updateTitleBar();
				viewPager.notifyDataChanged();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logLifecycle(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
        titleText = StringDecoder.toString("");
		setContentView(R.layout.favorite_main);

        // Must run before updateTitleBar and computeGridPageSize, because both read standalone.
        readStandaloneFlag();
        updateTitleBar();
		viewPager = (FavoriteViewPager) this.findViewById(R.id.vPager);
		LinearLayout dotLayout = (LinearLayout) this.findViewById(R.id.dotView);
		viewPager.setDotLayout(dotLayout);

        // The page size reaches the manager before the pager is sized and bound, so binding sees
        // the screen-dependent count.
        FavoriteManager.getInstance().setPageSize(this.computeGridPageSize());
		setupGrid(viewPager);
		FavoriteManager.getInstance().setColumnCount(GRID_COLUMNS);
		viewPager.bindManager(FavoriteManager.getInstance());
		// The ready state is cleared first, and the rest of setup runs only when checkReady(true)
		// returns true.
		FavoriteManager.getInstance().setReady(false);
		if (FavoriteManager.getInstance().checkReady(true)) {
			GridTouchHandler gridTouchHandler = new GridTouchHandler();
			viewPager.setTouchHandler(gridTouchHandler);
			final FavoriteTopBar topBar = (FavoriteTopBar)this.findViewById(R.id.view_favorite_topbar);
			// The top bar gets the same item list as the pager and then becomes the pull target of
			// the pull-down layout.
			topBar.addItems(FavoriteManager.getInstance().getItems());
			((PullDownRefreshLayout)this.findViewById(R.id.vPullDownRefreshLayout)).setPullTarget(topBar);
			
			// When logged in, the container tabs are only searched for the one tagged with
			// favoriteKey, and the match is just logged. When logged out, the first entry tab
			// whose tag equals titleText gets this activity stored in its slot.
			if (AppState.getInstance().isLoggedIn()) {
				for (int i = 0; i < PBContainerActivity.TAB_COUNT; i++) {
					if ((PBContainerActivity.tabTags != null) && (PBContainerActivity.tabTags[i] != null)
							&& PBContainerActivity.tabTags[i].equals(favoriteKey)) {
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + i + StringDecoder.toString("") + favoriteKey);
						break;
					}
				}
			} else {
			    if (PBEntryActivity.instance != null) {
	                for (int i = 0; i < PBEntryActivity.tabCount; ++i) {
	                    if ((PBEntryActivity.tabTags != null) && (PBEntryActivity.tabTags[i] != null)
	                            && PBEntryActivity.tabTags[i].equals(titleText)) {
	                        PBEntryActivity.activities[i] = this;
	                        AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + i + StringDecoder.toString("") + titleText);
	                        break;
	                    }
	                }
			    }
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            if (PBLuBaseFunc.dispatchKeyEvent(keyCode, event)) {
                return true;
            }
			if (viewPager != null) {
				if (viewPager.isPopupShowing()) {  // if has popuped menu, close it at first
					viewPager.hidePopup();
					viewPager.resetFocus();
					return true;
				}
			}

            if (isLoading()) {
                // Backing out of the loading state only clears the flag, which posts a title bar
                // update, and keeps the screen open.
                setLoading(false);
                return true;
            }

            if (standalone) {
                this.showExitDialog();
                return true;
            }
            // After finish the event still falls through to super.onKeyDown.
            this.finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
    /**
     * Posts only when the value actually changes, so two calls to setLoading(true) queue one
     * message. The title bar update runs about 20 ms later on the handler, not inside this call.
     */
    public void setLoading(boolean isLoading) {
        if (progressShown != isLoading) {
            progressShown = isLoading;

            Message message = handler.obtainMessage(MSG_UPDATE, isLoading);
            handler.sendMessageDelayed(message, 20);
        }
    }

    public boolean isLoading() {
        return progressShown;
    }

	/**
	 * Reacts only to FUNCTION-type events, and closes any popup first.
	 */
	public void onFavoriteEvent(FavoriteManager.FavoriteEvent e) {
		if (e == null) {
			return;
		}
		if (FavoriteManager.ItemType.FUNCTION == e.getType()) {
			viewPager.hidePopup();	// Close the popup menu if it's in display
			String key = e.getKey();
            boolean handled = false;            
            // The do/while(false) is a chain of early exits. Navigation is attempted only for a
            // non-empty key that names a node under the manager's root element, and handled is set
            // only if PBLuBaseFunc.navigate returns true.
            do {
                if (AppUtils.isEmpty(key)) {
                    break;
                }
                Element root = FavoriteManager.getInstance().getRootElement();
                if (root == null) {
                    break;
                }
                Element ele = XmlUtils.findNode(root, key);
                if (ele == null) {
                    break;
                }
                if (!PBLuBaseFunc.navigate(key, EMPTY_TEXT)) {
                    break;
                }
                handled = true;
            } while (false);

            // After successful navigation a non-standalone screen closes itself, while a
            // standalone one stays open.
            if (handled && !standalone) {
                finish();
            }
		}
	}

	/**
	 * Clears loading before leaving. A negative item adds no item extra, while 0 or more passes
	 * the item the manager should start with. The result returns under requestMgrCode.
	 */
	public void openManager(int item) {
	    setLoading(false);
		Intent intent = new Intent();
		if (favoriteKey != null) {
			intent.putExtra(StringDecoder.toString(""), favoriteKey);
		}
		if (item >= 0) { // start with special item
			intent.putExtra(StringDecoder.toString(""), item);
		}
		intent.setClass(this, NewFavoriteMgrActivity.class);
		startActivityForResult(intent, requestMgrCode);
	}

	public static boolean isHoneycombOrLater() {
		// API level 11 is Honeycomb.
		return Build.VERSION.SDK_INT >= 11;
	}

	public boolean hasPageVisible() {
		// Reports false once onDestroy has released and cleared the pager.
		return (viewPager != null) ? viewPager.checkPageVisible() : false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any open popup is closed and both the manager data and the top bar index are saved, so
		// they persist while this screen is in the background.
		if (viewPager != null) {
			viewPager.hidePopup();
		}
		FavoriteManager.getInstance().save();
        FavoriteTopBar topBar = (FavoriteTopBar)this.findViewById(R.id.view_favorite_topbar);
        topBar.saveCurrentIndex();
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the pager lets later calls such as hasPageVisible and onKeyDown see that it is
		// gone.
		if (viewPager != null) {
			viewPager.release();
			viewPager = null;
		}
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
	}

    protected void showExitDialog() {
        // Saves the same state as onPause before asking, because the app may exit from this
        // dialog.
        FavoriteManager.getInstance().save();
        ((FavoriteTopBar)this.findViewById(R.id.view_favorite_topbar)).saveCurrentIndex();
        // A logged-out user only gets an alert, while a logged-in user gets a confirm dialog whose
        // positive button exits the app through the container.
        if (!AppState.getInstance().isLoggedIn()) {
            AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""));
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(StringDecoder.toString(""));
            dialog.setMessage(StringDecoder.toString(""));
            dialog.setPositiveButton(EMPTY_TEXT,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            PBContainerActivity.exitApp(NewFavoriteActivity.this, new String[]{StringDecoder.toString("")});
                        }
                    });
            dialog.setNegativeButton(EMPTY_TEXT,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * The account and password extras are added only when non-null, but the auth extra is always
     * added. A RESULT_OK reply finishes this activity.
     */
    public void openLogin(String account, String password, String auth) {
        Intent intent = new Intent();
        if (account != null) {
            intent.putExtra(StringDecoder.toString(""), account);
        }
        if (password != null) {
            intent.putExtra(StringDecoder.toString(""), password);
        }
        intent.putExtra(StringDecoder.toString(""), auth);
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(requestCode).append(StringDecoder.toString("")).append(resultCode).toString());
        // Login OK finishes the screen and cancel does nothing. A return from the manager reloads
        // the pages, and any other request code is ignored.
        if (requestCode == REQUEST_LOGIN) {
            switch (resultCode) {
                case RESULT_OK:
                    AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
                    this.finish();
                    break;
                case RESULT_CANCELED:
                    break;
            }

        } else if (requestCode == this.requestMgrCode){
            if (viewPager != null) {
                viewPager.reloadPages();
            }
        }
    }

    // Number of items per page: rows fitting into the usable screen height, three items per row
    protected int computeGridPageSize() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        final float factor = !standalone ? 1.0F : 0.9F;
        int heightPixels = dm.heightPixels;
        int topbarHeight = (int) (TOP_BAR_HEIGHT_DP * dm.density + 0.5);
        int reservedHeight = (int) (dm.density * CELL_SIZE_DP + 0.5);
        int cellHeight = (int) (dm.density * CELL_SIZE_DP + 0.5);
        int dotHeight = (int) (DOT_HEIGHT_DP * dm.density + 0.5);

        // The cast applies to the whole float expression, so the row count then comes from integer
        // division by cellHeight.
        return (int) (factor * (heightPixels - getStatusBarHeight()) - topbarHeight - reservedHeight - dotHeight) / cellHeight * GRID_COLUMNS;
    }

	/**
	 * Example at density 2.0 on a 1080 px wide screen: padding 20, so width 1080 - 40 = 1040. The
	 * grid is 3 * 226 + 54 = 732, so height 148 + 732 = 880. The returned size is (732 - 54) / 226
	 * * 3 = 9, which does not depend on the screen.
	 */
	protected int setupGrid(FavoriteViewPager viewPager) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int itemHeight = (int) (ITEM_HEIGHT_DP * dm.density + 0.5);
        int dotHeight = (int) (DOT_HEIGHT_DP * dm.density + 0.5);
        int padding = (int) (PADDING_DP * dm.density + 0.5);

        // Shifting left by one doubles the padding, one for each side.
        int pageWidth = dm.widthPixels - (padding << 1);
        int gridHeight = itemHeight * GRID_ROWS + dotHeight;
        // page height includes a fixed 74dp area above the grid
        int pageHeight = (int) (dm.density * 74.0F + 0.5) + gridHeight;
        int pageSize = (gridHeight - dotHeight) / itemHeight * GRID_COLUMNS;
        viewPager.setPageSize(pageWidth, pageHeight);

        return pageSize;
    }

    private static int getStatusBarHeight() { 
        // Looks up a system dimension by identifier in the system resources, not this app's, and
        // returns its size in pixels.
        return Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier(StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString("")));
    } 


    /**
     * Picks one of two title layouts. Standalone and not loading shows the logo view with a
     * refresh button and a hidden relogin button. Otherwise it shows the function view with the
     * title text. There, the relogin button appears and the back arrow is hidden while loading,
     * and when not loading the back arrow finishes the activity.
     */
    private final void updateTitleBar() {
        View logoView = this.findViewById(R.id.view_titlebar_logo);
        View funcView = this.findViewById(R.id.view_titlebar_func);
        if (standalone && !progressShown) {
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
            if (funcView != null) {
                funcView.setVisibility(View.GONE);
            }
            Button go = (Button) this.findViewById(R.id.gBtnShowPerson_logo);
            if (go != null) {
                go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PBLuBaseFunc.refreshView(v);
                    }
                });
                go.setVisibility(View.VISIBLE);
            }
            updateReloginButton(false);
        } else {
            if (logoView != null) {
                logoView.setVisibility(View.GONE);
            }
            if (funcView != null) {
                funcView.setVisibility(View.VISIBLE);
            }
            if (progressShown) {
                // While loading, a separately decoded title replaces titleText.
                applyTitle(StringDecoder.toString(""));
                updateReloginButton(true);
            } else {
                applyTitle(titleText);
                updateReloginButton(false);
            }
            Button go = (Button) this.findViewById(R.id.gBtnGoBack);
            if (go != null) {
                go.setVisibility(View.GONE);
            }
            View gBack = this.findViewById(R.id.gIvGoBack);
            if (gBack != null) {
                if (progressShown) {
                    gBack.setVisibility(View.GONE);
                } else {
                    gBack.setVisibility(View.VISIBLE);
                    gBack.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NewFavoriteActivity.this.finish();
                        }
                    });
                }
            }
        }
    }
    private final void applyTitle(String txtTitle) {
        // A null or empty title leaves the current text unchanged.
        if ((txtTitle == null) || (txtTitle.length() == 0)) {
            return;
        }
        TextView title = (TextView)this.findViewById(R.id.gTvMenuTitle);
        if (title != null) {
            title.setText(txtTitle);
        } 
    }
    /**
     * Looks in the same container that updateTitleBar made visible: the logo view when standalone
     * and not loading, else the function view. Its click clears loading, which posts an update
     * that hides it again.
     */
    private final void updateReloginButton(boolean show) {
        View funcView = this.findViewById(R.id.view_titlebar_func);
        if (standalone && !progressShown) {
            funcView = this.findViewById(R.id.view_titlebar_logo);
        }
        
        if (funcView != null) {
            Button relogin = (Button) funcView.findViewById(R.id.gBtnGoRelogin);
            if (relogin != null) {
                if (show) {
                    relogin.setText(StringDecoder.toString(""));
                    relogin.setVisibility(View.VISIBLE);
                    relogin.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NewFavoriteActivity.this.setLoading(false);
                        }
                    });
                } else {
                    relogin.setVisibility(View.GONE);
                }
            }
        }
    }
    
    private final void readStandaloneFlag() {
        Intent intent = this.getIntent();
        // An intent without this extra yields true, so a screen started with no extras is
        // standalone.
        this.standalone = intent.getBooleanExtra(StringDecoder.toString(""), true);
    }

}
