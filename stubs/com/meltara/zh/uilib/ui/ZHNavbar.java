// Stand-in for the zhaohu SDK's navigation bar (closed SDK): a plain bar above the screen's layout.
package com.meltara.zh.uilib.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class ZHNavbar extends FrameLayout {

	public ZHNavbar(Context context) {
		super(context);
	}
}
