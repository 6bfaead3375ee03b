package cmb;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Callbacks of the app's helpers. An instance follows the device position for an activity: after
 * {@link #setCallback} the callback hears of every new position (on the main thread) until {@link #release}.
 */
public class Callbacks {

	/** Told when the device position changed (read it with GpsHelper.getLocation). */
	public interface LocationCallback {
		void onUpdate();
	}

	/** Told on every tick of a timer. */
	public interface TickListener {
		void onTick();
	}

	private final Activity activity;
	private LocationCallback callback = null;
	private LocationManager manager = null;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationCallback cb = callback;
			if (cb != null) {
				cb.onUpdate();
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

	public Callbacks(Activity activity) {
		this.activity = activity;
	}

	/** Starts following the position for callback; no updates come when location is off or not permitted. */
	public void setCallback(LocationCallback callback) {
		release();
		this.callback = callback;
		manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		try {
			List<String> providers = manager.getProviders(true);
			for (int i = 0; i < providers.size(); i++) {
				manager.requestLocationUpdates(providers.get(i), 1000L, 0f, updates, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
	}

	/** Stops following the position. */
	public void release() {
		callback = null;
		if (manager != null) {
			try {
				manager.removeUpdates(updates);
			} catch (Exception e) {
			}
			manager = null;
		}
	}
}
