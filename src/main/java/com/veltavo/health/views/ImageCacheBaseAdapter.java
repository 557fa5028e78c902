package com.veltavo.health.views;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.util.ImageCache;

/**
 * Adapter whose cells load web images through the shared image cache.
 */
public abstract class ImageCacheBaseAdapter extends BaseAdapter {

    private AbstractBus.Receiver<ThumbnailMessage> mOnCache;

    protected abstract AppViewControllerActivity getActivityContext();

    /**
     * Shows an http(s) image from the cache, or has the cache download it. Returns false for any
     * other path, which the caller then loads through ESImageView.setImagePath.
     */
    protected boolean setImage(ESImageView image, String imageUrl, String crop, String gravity) {
        if (image == null || TextUtils.isEmpty(imageUrl) || !ESImageView.isUrl(imageUrl)) {
            return false;
        }
        if (imageUrl.equals(image.getImagePath()) && image.hasImage()) {
            return true;
        }
        image.setPendingImage(imageUrl, crop, gravity);
        if (mOnCache == null) {
            mOnCache = ImageCache.openCache(ImageCache.getBusKey(this), getActivityContext());
        }
        ImageCache.loadImage(mOnCache, image, imageUrl);
        return true;
    }

    /**
     * Stops the deliveries of downloaded images to this adapter.
     */
    public void close() {
        ImageCache.closeCache(mOnCache);
        mOnCache = null;
    }
}
