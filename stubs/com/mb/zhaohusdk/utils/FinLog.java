// Stand-in for the zhaohu SDK's log (closed SDK).
package com.mb.zhaohusdk.utils;

import android.util.Log;

public class FinLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
