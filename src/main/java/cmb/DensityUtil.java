package cmb;

import android.content.Context;

/** Converts density-independent pixels to the screen's pixels. */
public class DensityUtil {

	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
