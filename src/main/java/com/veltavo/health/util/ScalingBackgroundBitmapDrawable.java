/*
 * Draws one bitmap into the drawable's bounds on each draw call. It works out a single scale from
 * the crop mode and centres the scaled image. When no crop mode applies, the gravity letters can
 * move the image to an edge. Drawing is clipped to the bounds, so any overflow is cut off.
 * recycleBitmap frees the bitmap and clears the reference, after which draw returns without
 * drawing. Alpha and colour filter are set on the one shared paint, which also filters the bitmap
 * when it is scaled.
 */
package com.veltavo.health.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A background that draws a bitmap over the whole of its bounds by the crop rules of
 * AppImage.setCropGravity: "scale" fits the whole image inside, "fill" covers the bounds and crops
 * the overflow (both centered); any other crop draws the image unscaled, placed by the compass
 * letters of gravity ("n"/"s", "e"/"w", centered on a missing axis).
 */
public class ScalingBackgroundBitmapDrawable extends Drawable
{
	private Bitmap mBitmap;
	private final String mCrop;
	private final String mGravity;
	private final boolean mScaleDown;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * @param view the view whose background this is
	 * @param scaleDown with a gravity placement, shrink an image larger than the bounds to fit
	 */
	public ScalingBackgroundBitmapDrawable(View view, Bitmap bitmap, String crop, String gravity, boolean scaleDown)
	{
		mBitmap = bitmap;
		mCrop = crop;
		mGravity = gravity == null ? "" : gravity;
		mScaleDown = scaleDown;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Bitmap bitmap = mBitmap;
		Rect bounds = getBounds();
		// Nothing is drawn for a missing or freed bitmap, and empty bounds would make both scales
		// zero.
		if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty())
		{
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float scaleX = bounds.width() / bw;
		float scaleY = bounds.height() / bh;
		float scale;
		if ("scale".equalsIgnoreCase(mCrop))
		{
			// Example: a 200x100 bitmap in 100x100 bounds gives scaleX 0.5 and scaleY 1. "scale"
			// takes 0.5 and draws 100x50, centred, with empty bands above and below. "fill" takes
			// 1 and draws 200x100, with 50 pixels cut off each side.
			scale = Math.min(scaleX, scaleY);
		}
		else if ("fill".equalsIgnoreCase(mCrop))
		{
			scale = Math.max(scaleX, scaleY);
		}
		else
		{
			// Under gravity placement the image is drawn at its own size. It is shrunk only when
			// scaleDown is set and the image is larger than the bounds, and it is never enlarged.
			scale = mScaleDown ? Math.min(1f, Math.min(scaleX, scaleY)) : 1f;
		}
		float w = bw * scale;
		float h = bh * scale;
		float left = bounds.left + (bounds.width() - w) / 2;
		float top = bounds.top + (bounds.height() - h) / 2;
		if (!"scale".equalsIgnoreCase(mCrop) && !"fill".equalsIgnoreCase(mCrop))
		{
			// Letters are found anywhere in the string, so "ne" pins the image top and right. If
			// both appear, "n" wins over "s" and "e" wins over "w".
			if (mGravity.contains("n"))
				top = bounds.top;
			else if (mGravity.contains("s"))
				top = bounds.bottom - h;
			if (mGravity.contains("e"))
				left = bounds.right - w;
			else if (mGravity.contains("w"))
				left = bounds.left;
		}
		canvas.save();
		canvas.clipRect(bounds);
		// A null source rectangle draws the whole bitmap, scaled to fill the destination
		// rectangle.
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), mPaint);
		canvas.restore();
	}

	/**
	 * Frees the bitmap; nothing is drawn afterwards.
	 */
	public void recycleBitmap()
	{
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	@Override
	public void setAlpha(int alpha)
	{
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		// Always reported as translucent, since the image may not cover the bounds and may itself
		// have alpha.
		return PixelFormat.TRANSLUCENT;
	}
}
