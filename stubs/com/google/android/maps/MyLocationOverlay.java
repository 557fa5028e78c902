// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: tracks the device location, draws nothing.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager mLocationManager;
	private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private Location mLastFix;

	/**
	 * The map view is ignored: unlike the add-on, no location dot is drawn on it.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Listens to every enabled GPS or network provider; false when none is enabled or location
	 * access is refused.
	 */
	public synchronized boolean enableMyLocation() {
		boolean enabled = false;
		if (mLocationManager != null) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				try {
					if (mLocationManager.isProviderEnabled(provider)) {
						mLocationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
						enabled = true;
					}
				} catch (RuntimeException e) {
					// No such provider, or no permission: this provider stays off.
				}
			}
		}
		return enabled;
	}

	public synchronized void disableMyLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	/** Runs the runnable on a new thread at the first fix, or now if a fix already exists. */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (mLastFix != null) {
			new Thread(runnable).start();
			return true;
		}
		mFirstFixRunnables.add(runnable);
		return false;
	}

	public synchronized Location getLastFix() {
		return mLastFix;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		boolean first = mLastFix == null;
		mLastFix = location;
		if (first) {
			for (Runnable runnable : mFirstFixRunnables) {
				new Thread(runnable).start();
			}
			mFirstFixRunnables.clear();
		}
	}

	protected boolean dispatchTap() {
		return false;
	}
}
