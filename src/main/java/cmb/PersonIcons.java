package cmb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The person button's picture: the avatar stored for the logged-in user (bytes in PrefStore
 * under the user's avatar hash), or null when there is none.
 */
public class PersonIcons {

	public static Drawable getPersonIcon() {
		AppState state = AppState.getInstance();
		if (!state.isLoggedIn() || state.context == null || AppUtils.isEmpty(state.avatarHash)) {
			return null;
		}
		byte[] data = PrefStore.getInstance().getBytes(state.avatarHash);
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bm == null ? null : new BitmapDrawable(state.context.getResources(), bm);
	}
}
