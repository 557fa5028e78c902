// Stand-in for the Google Maps v1 add-on's MapController: keeps the center and span it is given.
package com.google.android.maps;

public class MapController {
	private GeoPoint mCenter;
	private int mLatitudeSpanE6;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	/**
	 * Longitude span is ignored, and nothing is zoomed.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mLatitudeSpanE6 = latSpanE6;
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	int getLatitudeSpan() {
		return mLatitudeSpanE6;
	}
}
