// Stand-in for the Google Maps v1 add-on's MapView: a plain View; no map tiles are fetched or drawn.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
