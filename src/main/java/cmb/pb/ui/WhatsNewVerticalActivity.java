/*
 * Vertical form of the intro screen: five prebuilt pages (whats2 to whats6) shown in a
 * DirectionalViewPager, with the same exit to PBInitActivity on setup failure or on startbutton.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cmb.pb.R;
import cmb.StringDecoder;

import java.util.ArrayList;

public class WhatsNewVerticalActivity extends BaseActivity {

	private DirectionalViewPager viewPager;
	
	private int pageIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setContentView(R.layout.whatsnew_virtical_viewpager);
			viewPager = (DirectionalViewPager) this.findViewById(R.id.whatsnew_viewpager);
			// 竖直方向翻页
			viewPager.o(1);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view1 = inflater.inflate(R.layout.whats2, null);
			final View view2 = inflater.inflate(R.layout.whats3, null);
			final View view3 = inflater.inflate(R.layout.whats4, null);
			final View view4 = inflater.inflate(R.layout.whats5, null);
			final View view5 = inflater.inflate(R.layout.whats6, null);
			final ArrayList<View> pages = new ArrayList<View>();
			pages.add(view1);
			pages.add(view2);
			pages.add(view3);
			pages.add(view4);
			pages.add(view5);
			
			// instantiateItem hands back the page view itself, so isViewFromObject compares by
			// identity and the same five views are reused.
			PagerAdapter pagerAdapter = new PagerAdapter() {
				
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
				
				@Override
				public int getCount() {
					return pages.size();
				}
				
				@Override
				public void destroyItem(View container, int position, Object object) {
					DirectionalViewPager pager = ((DirectionalViewPager) container);
					pager.removeView(pages.get(position));
				}
				
				@Override
				public Object instantiateItem(View container, int position) {
					DirectionalViewPager pager = ((DirectionalViewPager) container);
					pager.addView(pages.get(position));
					return pages.get(position);
				}
			};
			viewPager.f(pagerAdapter);
			
		} catch (Exception e) {
			// Any setup failure skips the intro; releaseViewPager copes with viewPager still being
			// null.
			Intent intent = new Intent();
			intent.setClass(this, PBInitActivity.class);
			startActivity(intent);
			finish();
			releaseViewPager();
		}
	}
	
	public void startbutton(View v) {
		Intent intent = new Intent();
		intent.setClass(this, PBInitActivity.class);
		startActivity(intent);
		// PBInitActivity is started first, then exitApp runs with a one-element array before this
		// screen finishes and detaches its pages.
		PBContainerActivity.exitApp(this, new String[]{StringDecoder.toString("")});
		finish();
		releaseViewPager();
	}
	
	private final void releaseViewPager() {
		// Errors, such as a null viewPager, are swallowed so leaving always completes.
		try {
			viewPager.removeAllViews();
			viewPager = null;
			System.gc();
		} catch (Exception e) {
		}
	}
	
}
