// Replacement for the Sony Ericsson zoom sample's ImageZoomView: draws a bitmap panned and zoomed per its ZoomState.
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public Bitmap getImage() {
		return mBitmap;
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		postInvalidate();
	}

	/** Screen pixels per image pixel; 0 with no image to show. */
	float getScale() {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
			return 0f;
		}
		// Zoom 1 fits the whole image.
		return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight()) * mState.getZoom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getScale();
		if (scale == 0f) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		int vw = getWidth();
		int vh = getHeight();
		// The pan point of the image lands on the view's centre.
		mMatrix.reset();
		mMatrix.postTranslate(-mState.getPanX() * bw, -mState.getPanY() * bh);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(vw / 2f, vh / 2f);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
}
