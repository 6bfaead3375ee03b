package cmb;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * The device position for pages that ask for it. {@link #getLocation} answers with the freshest fix the
 * device has and, while it has none, starts listening for one ({@link #listener}); {@link #resetUpload}
 * stops listening once no page wants the position.
 */
public class GpsHelper {
	/** The listener waiting for a fix, null when none is running. */
	public static LocationListener listener = null;

	private static LocationManager manager = null;
	private static Location lastFix = null;

	/** The freshest position known, null when the device has none (or location is not permitted). */
	public static synchronized Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		manager = lm;
		Location best = lastFix;
		try {
			List<String> providers = lm.getProviders(true);
			for (int i = 0; i < providers.size(); i++) {
				Location l = lm.getLastKnownLocation(providers.get(i));
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null && listener == null && !providers.isEmpty()) {
				listener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						synchronized (GpsHelper.class) {
							lastFix = location;
						}
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				for (int i = 0; i < providers.size(); i++) {
					lm.requestLocationUpdates(providers.get(i), 0L, 0f, listener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
		}
		return best;
	}

	/** Stops listening for a fix. */
	public static synchronized void resetUpload() {
		if (listener != null && manager != null) {
			try {
				manager.removeUpdates(listener);
			} catch (Exception e) {
			}
		}
		listener = null;
	}
}
