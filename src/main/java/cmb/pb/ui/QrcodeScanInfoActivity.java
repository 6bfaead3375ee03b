/*
 * Full-screen walkthrough that pages through three prebuilt image pages in a ViewPager. The
 * adapter hands out the same three View objects each time instead of inflating new ones. Any setup
 * failure, or a call to startbutton, finishes the activity and then empties and drops the pager.
 */
package cmb.pb.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cmb.pb.R;

import java.util.ArrayList;

public class QrcodeScanInfoActivity extends BaseActivity {
	
	private ViewPager viewPager = null;
	
	private int pageIndex = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// The title feature request has to come before setContentView, or Android rejects it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);											

			setContentView(R.layout.whatsnew_viewpager);
			
			viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);			
			LayoutInflater inflater = LayoutInflater.from(this);
			
			View view1 = inflater.inflate(R.layout.whats1, null);
			view1.setBackgroundResource(R.drawable.qrcode_info0);
			
			View view2 = inflater.inflate(R.layout.whats1, null);
			view2.setBackgroundResource(R.drawable.qrcode_info1);
			
			View view3 = inflater.inflate(R.layout.whats6, null);			
			view3.setBackgroundResource(R.drawable.qrcode_info2);
	
	
			final ArrayList<View> viewList = new ArrayList<View>();
			viewList.add(view1);
			viewList.add(view2);
			viewList.add(view3);
	
			// instantiateItem returns the page View itself as its key, which is why
			// isViewFromObject can compare by identity.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
	
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
	
				@Override
				public int getCount() {
					return viewList.size();
				}
	
				// Removes the cached view so it can be added again when the pager comes back to
				// that position.
				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(viewList.get(position));
				}
	
				@Override
				public Object instantiateItem(View container, int position) {					
					((ViewPager) container).addView(viewList.get(position));
					return viewList.get(position);
				}
			};
	
			viewPager.setAdapter(mPagerAdapter);
		} catch (Exception e) {
			this.finish();
			releaseViewPager();
		}
	}


	/**
	 * Public with a single View parameter, the signature that a layout onClick attribute requires.
	 */
	public void startbutton(View v) {
		this.finish();
		releaseViewPager();
	}
	
	private final void releaseViewPager() {
		try {
			// If the pager is already null, for example on a second call, the resulting exception
			// is swallowed by the empty catch.
			viewPager.removeAllViews();
			viewPager = null;
			
			System.gc();
		} catch (Exception e) {
			;
		}
	}
}
