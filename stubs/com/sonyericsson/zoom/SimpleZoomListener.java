// Replacement for the Sony Ericsson zoom sample's SimpleZoomListener: one finger pans, two fingers pinch-zoom a ZoomState.
package com.sonyericsson.zoom;

import android.view.MotionEvent;
import android.view.View;

import com.veltavo.health.controllers.blocks.CompositeImageController;

/**
 * Unlike the Sony Ericsson sample's listener, there is no pan or zoom mode to choose: one finger
 * always pans and two fingers pinch-zoom.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;

	private ZoomState mState;
	private CompositeImageController.CompositeImageListener mESTouchListener;
	private float mX;
	private float mY;
	private float mSpan;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setESTouchListener(CompositeImageController.CompositeImageListener listener) {
		mESTouchListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			if (mESTouchListener != null) {
				mESTouchListener.actionDown();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down becomes the pan anchor.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(keep);
			mY = event.getY(keep);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == null || v.getWidth() == 0 || v.getHeight() == 0) {
				break;
			}
			if (event.getPointerCount() > 1) {
				float span = span(event);
				if (mSpan > 0f && span > 0f) {
					mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * span / mSpan)));
				}
				mSpan = span;
			} else {
				// Dragging moves the image with the finger, so the pan point moves the other way.
				ImageZoomView view = (ImageZoomView) v;
				float scale = view.getScale();
				if (scale > 0f) {
					mState.setPanX(mState.getPanX() - (event.getX() - mX) / (view.getImage().getWidth() * scale));
					mState.setPanY(mState.getPanY() - (event.getY() - mY) / (view.getImage().getHeight() * scale));
				}
				mX = event.getX();
				mY = event.getY();
			}
			mState.notifyObservers();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mESTouchListener != null) {
				mESTouchListener.actionUp();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
