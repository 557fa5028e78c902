/*
 * Feeds square thumbnail images for the rows of a QueryResults into an adapter view, building each
 * cell as a FrameLayout that wraps one ESImageView. The cell size is fixed once in the constructor
 * from the screen width and the block's margin and column count. For each cell, getView moves the
 * shared result cursor to that row while the image is set, then puts it back. Image loading goes
 * first through the ImageCacheBaseAdapter parent, and only if that declines does the view load the
 * path itself.
 */
package com.veltavo.health.views;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.ThumbnailsBlock;

public class ThumbnailsAdapter extends ImageCacheBaseAdapter {

    private int mImgHeight;

    private ThumbnailsBlock mBlock;

    private QueryResults mQueryResults;

    private AppViewControllerActivity mContext;

    public ThumbnailsAdapter(AppViewControllerActivity context, QueryResults queryResults, ThumbnailsBlock block) {
        super();
        mBlock = block;
        mQueryResults = queryResults;
        mContext = context;
        // Width of one of the block's columns, used for both sides so cells are square: with width
        // 720, margin 10 and 3 across, (720 - 10*4) / 3 = 226 after integer division.
        mImgHeight = (AppResource.getInstance().getWidth() - block.getMargin() * (block.getImageAcross() + 1))
                / block.getImageAcross();
    }

    public int getCount() {
        return mQueryResults.getCount();
    }

    public Object getItem(int position) {
        return mQueryResults.getRowAtIndex(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ESImageView image = null;
        FrameLayout layout = null;

        // A new cell gets the loading placeholder once; recycled cells keep the one set when they
        // were built.
        if (convertView == null) {
            image = new ESImageView(mContext);

            layout = new FrameLayout(mContext);
            layout.addView(image, new ViewGroup.LayoutParams(mImgHeight, mImgHeight));

            String loadingImg = mBlock.getLoadingImageSource();
            if (!TextUtils.isEmpty(loadingImg)) {
                image.setLoadingImagePath(loadingImg, mBlock.getLoadingImageCrop(), mBlock.getLoadingImageGravity());
            }
        } else {
            layout = (FrameLayout) convertView;
            // Recycled views were built above, so the image is always child 0 of the FrameLayout.
            image = (ESImageView) layout.getChildAt(0);
        }

        if (mQueryResults != null) {
            // The cursor is moved to this row while the block's image source is read and applied,
            // then restored so other readers of the shared results see their earlier row.
            int prevPos = mQueryResults.getCursorIndex();
            mQueryResults.setCursorIndex(position);
            image.setLevel(ESImageView.LEVEL_LOADING);
            setImage(image, mBlock.getImageSource(), "scale", null);
            mQueryResults.setCursorIndex(prevPos);
        }

        return layout;
    }

    /**
     * Only swaps the data source; it does not trigger a redraw itself.
     */
    public void refresh(QueryResults queryResults) {
        mQueryResults = queryResults;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.veltavo.health.views.ImageCacheBaseAdapter#getActivityContext()
     */
    @Override
    protected AppViewControllerActivity getActivityContext() {
        return mContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.veltavo.health.views.ImageCacheBaseAdapter#setImage(com.veltavo
     * .health.views.ESImageView, java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    protected boolean setImage(ESImageView image, String imageUrl, String crop, String gravity) {
        // Falls back to loading the path directly when the cache parent reports it did not set the
        // image; a null image is skipped. The result is always true.
        if ((null != image) && (!super.setImage(image, imageUrl, crop, gravity))) {
            image.setImagePath(imageUrl, crop, gravity, false);
        }
        return true;
    }
}
