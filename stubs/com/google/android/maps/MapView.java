// Stand-in for the Google Maps v1 add-on's MapView: a plain placeholder where the map would be; no
// map tiles are fetched or drawn. It keeps its overlays and what its controller was given.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xC8));
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * Null until the controller's setCenter, where the add-on reports the map's current center.
	 */
	public GeoPoint getMapCenter() {
		return mController.getCenter();
	}

	public int getLatitudeSpan() {
		return mController.getLatitudeSpan();
	}
}
