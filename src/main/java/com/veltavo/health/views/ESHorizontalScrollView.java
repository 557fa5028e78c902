package com.veltavo.health.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * HorizontalScrollView that shows its left edge image while it can scroll left and its right edge
 * image while it can scroll right.
 */
public class ESHorizontalScrollView extends HorizontalScrollView {

    private int mTotalWidth;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    public ESHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width of the scrolled content. */
    public void setTotalWidth(int width) {
        mTotalWidth = width;
        updateEdgeImages();
    }

    public void setLeftImageView(ImageView imageView) {
        mLeftImageView = imageView;
        updateEdgeImages();
    }

    public void setRightImageView(ImageView imageView) {
        mRightImageView = imageView;
        updateEdgeImages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateEdgeImages();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateEdgeImages();
    }

    private void updateEdgeImages() {
        int scrollX = getScrollX();
        if (mLeftImageView != null) {
            mLeftImageView.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (mRightImageView != null) {
            // The laid out content is wider than the images' total when the tabs are spaced.
            int contentWidth = getChildCount() > 0 ? Math.max(mTotalWidth, getChildAt(0).getWidth()) : mTotalWidth;
            mRightImageView.setVisibility(scrollX + getWidth() - getPaddingLeft() - getPaddingRight() < contentWidth
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
