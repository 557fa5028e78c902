// Stand-in for the Google Maps v1 add-on's GeoPoint: a latitude/longitude pair in microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private static final int MAX_LAT_E6 = 90000000;
	private static final long FULL_CIRCLE_E6 = 360000000L;

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	/**
	 * Latitude is clamped to [-90, 90] degrees; longitude wraps into [-180, 180) degrees, so
	 * 190000000 becomes -170000000.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		// The Maps add-on clamps latitude to ±80 degrees, rather than the ±90 used here.
		mLatitudeE6 = Math.max(-MAX_LAT_E6, Math.min(MAX_LAT_E6, latitudeE6));
		long lon = ((long) longitudeE6 + FULL_CIRCLE_E6 / 2) % FULL_CIRCLE_E6;
		if (lon < 0) {
			lon += FULL_CIRCLE_E6;
		}
		mLongitudeE6 = (int) (lon - FULL_CIRCLE_E6 / 2);
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
