// Stand-in for the zhaohu SDK's base screen (closed SDK): it sets the layout that the subclass
// names, then calls its hooks in order (presenter, views, navigation bar, data).
package com.mb.zhaohusdk.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.meltara.zh.uilib.ui.ZHNavbar;

public abstract class CMBBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ZHNavbar navBar = new ZHNavbar(this);
		root.addView(navBar);
		getLayoutInflater().inflate(getLayoutId(), root, true);
		setContentView(root);
		onInitPresenter();
		findViewById();
		initNavBar(navBar);
		initData(savedInstanceState);
	}

	protected abstract void onInitPresenter();

	protected abstract int getLayoutId();

	protected abstract void findViewById();

	protected abstract void initNavBar(ZHNavbar navBar);

	protected abstract void initData(Bundle savedInstanceState);
}
