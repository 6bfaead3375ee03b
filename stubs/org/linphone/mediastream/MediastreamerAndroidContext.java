/*
 * Stand-in for linphone's org.linphone.mediastream.MediastreamerAndroidContext (linphone 3.x is not
 * served): the context that the media streamer works in, set when a LinphoneManager is made.
 */
package org.linphone.mediastream;

import android.content.Context;

public class MediastreamerAndroidContext {

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
}
