package cmb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens a link outside the app: a phone number in the dialer, anything else with the app that views it. */
public class ExternalOpener {

	public static void open(Activity activity, String url) {
		if (activity == null || url == null || url.trim().length() == 0) {
			return;
		}
		String target = url.trim();
		Uri uri = Uri.parse(target);
		Intent intent;
		if (uri.getScheme() == null) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + target));
		} else if ("tel".equalsIgnoreCase(uri.getScheme())) {
			intent = new Intent(Intent.ACTION_DIAL, uri);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
