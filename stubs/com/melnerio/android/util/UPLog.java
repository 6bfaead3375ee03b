/* Stand-in for the UnionPay HCE SDK's logger (closed SDK, not in this tree): writes to android.util.Log. */
package com.melnerio.android.util;

import android.util.Log;

public class UPLog {
	private static final String TAG = "UP";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
