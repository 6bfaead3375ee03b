// Stand-in for BGA qrcode's scan box (cn.bingoogolapple.qrcode, not served): it holds the tip text
// and, decoding the whole frame, names no scan area.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {

	private String mTipText = "";

	public ScanBoxView(Context context) {
		super(context);
	}

	/** null: the whole preview frame is decoded. */
	public Rect getScanBoxAreaRect(int previewHeight) {
		return null;
	}

	public String getTipText() {
		return mTipText;
	}

	public void setTipText(String tipText) {
		mTipText = tipText;
		invalidate();
	}
}
