package cmb;

import android.graphics.drawable.Drawable;

import cmb.pb.R;
import cmb.pb.util.CrashApplication;

/** Small URL helpers of the web container. */
public class UrlHelper {

	/** Whether url starts with prefix, ignoring case. */
	public static boolean hasPrefix(String url, String prefix) {
		return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** url without a leading prefix (ignoring case); url itself when it doesn't start with it. */
	public static String strip(String url, String prefix) {
		if (hasPrefix(url, prefix)) {
			return url.substring(prefix.length());
		}
		return url;
	}

	/** The app's icon, shown in the title bar of a tab page (tapping it refreshes the tab). */
	@SuppressWarnings("deprecation")
	public static Drawable getIcon() {
		return CrashApplication.getInstance().getResources().getDrawable(R.drawable.icon);
	}
}
