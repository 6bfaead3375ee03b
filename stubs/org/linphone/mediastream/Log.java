/* Stand-in for linphone's org.linphone.mediastream.Log (linphone 3.x is not served): to android.util.Log. */
package org.linphone.mediastream;

import java.util.Arrays;

public class Log {

	private static final String TAG = "Linphone";

	public static void i(Object... objects) {
		android.util.Log.i(TAG, Arrays.toString(objects));
	}

	public static void e(Object... objects) {
		android.util.Log.e(TAG, Arrays.toString(objects));
	}
}
