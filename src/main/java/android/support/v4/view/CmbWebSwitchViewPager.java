/*
 * Runs a ViewPager of web pages that stays in step with a title tab bar and hands each selected
 * page's web view to a host fragment. Selecting a page fires the inner listener, which notifies
 * the title tab listener and then calls setBaseFragmentWebView. That method passes the page's
 * WebViewContainer and URL to the host fragment and moves the scroll callback onto that web view.
 * Tab switches made elsewhere come in through onChangeListener. Saved state is tagged with an id
 * made for each instance, and that id gates restoring.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.text.TextUtils;
import android.util.AttributeSet;

import cmb.pb.app.h5container.switchandwebtabview.switchtabview.SwitchWebFragment;
import cmb.pb.app.h5container.switchandwebtabview.switchtabview.WebSwitchFragmentPageAdapter;
import cmb.pb.app.h5container.switchandwebtabview.switchtabview.SwitchTabHelper.ChangeListenerCallback;
import cmb.pb.app.h5container.switchandwebtabview.switchtabview.AlertTaskFinishedListener;
import cmb.pb.app.mainframe.frame.BaseTabFragment;

import com.pb.framework.h5frame.ProgressCancelListener;
import com.pb.framework.h5frame.webviewcontainer.WebViewContainer;
import com.pb.infrastructrue.utils.ProgressHandler;
import com.pb.infrastructrue.utils.RandomStringGenerator;

public class CmbWebSwitchViewPager extends ViewPager implements ChangeListenerCallback{
	public static final String TAG = "CmbWebSwitchViewPager";
	private AlertTaskFinishedListener.TabChangeListener mTitleTabChangeListener;
	private BaseTabFragment mFragment = null;
	private ProgressCancelListener mOnScrollChangeCallback;
	/**
	 * Holds the bounds that onChangeListener checks against, and stays null until setWebUrls
	 * receives a non-null array.
	 */
	private String[] mUrlArr = null;
	/**
	 * Each new instance builds its own id, so state saved by an earlier instance of the pager does
	 * not match on restore.
	 */
	private String mId = makeId();
	
	/**
	 * The same listener object is kept in a field so that removePageChangeListener can unregister
	 * exactly what the constructors added.
	 */
	private MyOnPageChangeListener mOnPageChangeListener = new MyOnPageChangeListener();

	public CmbWebSwitchViewPager(Context context) {
		super(context);
		this.addOnPageChangeListener(mOnPageChangeListener);
	}

	public CmbWebSwitchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addOnPageChangeListener(mOnPageChangeListener);
	}
	
	public void setOnScrollChangeCallback(ProgressCancelListener OnScrollChangedCallback){
		this.mOnScrollChangeCallback = OnScrollChangedCallback;
	}
	
	public void setFragment(BaseTabFragment mFragemnt) {
		this.mFragment = mFragemnt;
	}
	/**
	 * A null argument is ignored, and the previous array is kept.
	 */
	public void setWebUrls(String[] urls){
		if(urls != null){
			this.mUrlArr = urls;
		}
	}
	
	public void setTitleTabChangeListener(AlertTaskFinishedListener.TabChangeListener tabChangeListener){
		if(tabChangeListener != null){
			this.mTitleTabChangeListener = tabChangeListener;
		}
	}

	/**
	 * setWebUrls must have supplied an array before this runs. A position equal to or beyond the
	 * array length is ignored, so with three URLs a request for 3 is dropped.
	 */
	public void onChangeListener(int position) {
		if(position < mUrlArr.length){
			this.setCurrentItem(position);
		}		
	}
	
	
    public void removePageChangeListener(){
    	removeOnPageChangeListener(mOnPageChangeListener);
    }
	
	/**
	 * The adapter must be a WebSwitchFragmentPageAdapter. The URL comes from the adapter's array,
	 * not from mUrlArr. For position 1, the host fragment receives page 1's web view and
	 * urlArr[1].
	 */
	public void setBaseFragmentWebView(int position){
		if(this.mFragment != null){
			try{
				SwitchWebFragment fragment = (SwitchWebFragment)((WebSwitchFragmentPageAdapter) this.getAdapter()).getFragments(position);
				WebViewContainer localWebView = fragment.getWebViewRef();
				String[] urlArr = ((WebSwitchFragmentPageAdapter) this.getAdapter()).getUrlArr();
				if(localWebView != null && urlArr != null){
					mFragment.setWebView(localWebView,urlArr[position]);
					if(mOnScrollChangeCallback !=null){
						// The current scroll offset of the newly shown web view is reported at
						// once, so the listener reflects it before any scroll happens. Only after
						// that is the callback registered for later scrolls.
						mOnScrollChangeCallback.onScrollChanged(0,localWebView.getScrollY(),0,0);
						localWebView.setOnScrollChangedCallback(mOnScrollChangeCallback);
					}
				}				
			}catch(Exception e){
				ProgressHandler.logError(TAG,e.getMessage());
			}
		}
	}
		
	
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        CMBViewPagerSavedState ss = new CMBViewPagerSavedState(superState);
        ss.mKeyId = mId;
        return ss;
    }

    // Saved state is only restored when it carries this pager's own id
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof CMBViewPagerSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            CMBViewPagerSavedState ss = (CMBViewPagerSavedState) state;
            // State with an empty id, or with an id other than this pager's, is not applied. The
            // ids are compared without regard to case.
            if (TextUtils.isEmpty(ss.mKeyId) || !ss.mKeyId.equalsIgnoreCase(mId)) {
                super.onRestoreInstanceState(null);
            } else {
            	// An exception during restore is logged and swallowed.
            	try {
            		super.onRestoreInstanceState(ss);
                } catch (Exception e) {
                	ProgressHandler.logError(TAG,e.getMessage());
                }
            }
        }
    }

    /**
     * The id is the text "CmbViewPager" followed by the current milliseconds and a four-character
     * random suffix.
     */
    private String makeId() {
        long time = System.currentTimeMillis();
        String randomString = new RandomStringGenerator().generate(4, "ilu");
        return "CmbViewPager" + time + randomString;
    }
    
	 /**
	  * The title listener is told about the new page before the web view is swapped.
	  */
	 class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	 	@Override
	    public void onPageSelected(int position) {
	 		if(mTitleTabChangeListener != null){
	 			mTitleTabChangeListener.onTabSelected(position);
	 		}
	 		setBaseFragmentWebView(position);
	    }
	 	@Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    }
	 	@Override
	    public void onPageScrollStateChanged(int state) {
	    }
	}

    /**
     * Adds the id string to ViewPager's saved state. The superclass fields are written first and
     * the id last, and reading must follow the same order.
     */
    public static class CMBViewPagerSavedState extends ViewPager.SavedState {
        String mKeyId = "";

        public CMBViewPagerSavedState(Parcelable superState) {
            super(superState);
        }

        CMBViewPagerSavedState(Parcel in, ClassLoader classLoader) {
            super(in, classLoader);
            mKeyId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(mKeyId);
        }

        @Override
        public String toString() {
            return "FragmentPager.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " mKeyId=" + mKeyId + "}";
        }

        /**
         * Parcel uses this creator to rebuild the state with the supplied class loader.
         */
        public static final Parcelable.Creator<CMBViewPagerSavedState> CREATOR = ParcelableCompat
            .newCreator(new ParcelableCompatCreatorCallbacks<CMBViewPagerSavedState>() {
                @Override
                public CMBViewPagerSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new CMBViewPagerSavedState(in, loader);
                }

                @Override
                public CMBViewPagerSavedState[] newArray(int size) {
                    return new CMBViewPagerSavedState[size];
                }
            });
    }
}
