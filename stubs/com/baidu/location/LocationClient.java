/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (closed, not served),
 * under the short names the app calls: m = register a listener, y = set the options, r = start,
 * l = is started, n = stop. On start it reports the newest last known fix of the device's own
 * location providers (android.location; GPS only when the options ask for it) to its listeners,
 * on the caller's thread; without a fix (or without the permission) it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** Registers a listener for positions. */
	public void m(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Sets the options. */
	public void y(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** Whether the client is started. */
	public boolean l() {
		return started;
	}

	/** Starts the client and reports the last known fix, if there is one. */
	public void r() {
		started = true;
		Location fix = lastKnownFix();
		if (fix != null) {
			BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	/** Stops the client. */
	public void n() {
		started = false;
	}

	private Location lastKnownFix() {
		LocationManager manager = context == null ? null
				: (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
				continue;
			}
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				fix = null;
			} catch (IllegalArgumentException e) {
				fix = null;
			}
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}
}
