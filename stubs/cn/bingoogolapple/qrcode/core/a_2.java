// Stand-in for BGA qrcode's QR util (cn.bingoogolapple.qrcode, not served): a debug log and dp2px.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.Log;

public class a_2 {

	public static void a(String msg) {
		Log.d("BGAQRCode", msg);
	}

	/** dp to pixels on the context's screen. */
	public static int a(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
