package cmb;

import android.content.Intent;

/** Intent actions the web container uses for links it hands to other apps. */
public class IntentActions {

	public static class Defaults {
		/** Opening a link outside the app. */
		public static final String open = Intent.ACTION_VIEW;
	}
}
