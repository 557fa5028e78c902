// Replacement for the Sony Ericsson zoom sample's ZoomState: the pan centre and zoom of an ImageZoomView.
package com.sonyericsson.zoom;

import java.util.Observable;

/**
 * Pan x/y are the point of the image, as fractions of its width and height, shown at the centre
 * of the view; zoom 1 fits the whole image in the view. Observers hear of changes only on
 * notifyObservers.
 */
public class ZoomState extends Observable {
	private float mPanX;
	private float mPanY;
	private float mZoom = 1f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
