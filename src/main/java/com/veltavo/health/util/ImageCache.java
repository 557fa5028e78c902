/*
 * Links image views to the shared cache in AppResource through its thumbnail bus. openCache
 * registers a receiver under a key. loadImage shows a cached bitmap at once, or leaves the view
 * waiting with that receiver. When a url is reported for its key, the receiver shows the bitmap in
 * the waiting views that still want that url. closeCache unregisters the receiver. loadImage casts
 * its receiver, so it must be given one made by openCache.
 */
package com.veltavo.health.util;

import android.graphics.Bitmap;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.views.ESImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Connects image views to the shared web image cache. A receiver opened under a bus key shows
 * each image that the cache reports for that key in the views still waiting for its URL.
 */
public final class ImageCache {

    public static String getBusKey(Object owner) {
        // Uses the owner's toString, so two owners whose strings are equal share one key.
        return owner.toString();
    }

    public static AbstractBus.Receiver<ThumbnailMessage> openCache(String busKey, AppViewControllerActivity activity) {
        CacheReceiver receiver = new CacheReceiver(busKey, activity);
        // Registered on the bus under the key, so messages for that key reach this receiver.
        AppResource.getInstance().getBus().register(busKey, receiver);
        return receiver;
    }

    public static void closeCache(AbstractBus.Receiver<ThumbnailMessage> receiver) {
        if (receiver != null) {
            AppResource.getInstance().getBus().unregister(receiver);
        }
    }

    /**
     * Shows the image for url at once when the cache holds it; otherwise the cache loads it and
     * the receiver shows it when it arrives.
     */
    public static void loadImage(AbstractBus.Receiver<ThumbnailMessage> receiver, ESImageView image, String url) {
        CacheReceiver cacheReceiver = (CacheReceiver) receiver;
        // The message carries the receiver's bus key, which ties a later report for this url to
        // the receiver registered under that key.
        Bitmap bitmap = getCache().get(url, new ThumbnailMessage(cacheReceiver.mBusKey, url));
        if (bitmap != null) {
            image.showImage(bitmap);
        } else {
            // The set holds each view only once, so a view asked for a second url is not added
            // twice. The check on its image path when a bitmap arrives decides which url it shows.
            cacheReceiver.mWaiting.add(image);
        }
    }

    private static SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
        return AppResource.getInstance().getCache();
    }

    private static class CacheReceiver implements AbstractBus.Receiver<ThumbnailMessage> {
        private final String mBusKey;
        private final AppViewControllerActivity mActivity;
        /** Weak, so views dropped by their list are not kept alive. */
        private final Set<ESImageView> mWaiting = Collections.newSetFromMap(new WeakHashMap<ESImageView, Boolean>());

        CacheReceiver(String busKey, AppViewControllerActivity activity) {
            mBusKey = busKey;
            mActivity = activity;
        }

        public void onReceive(final ThumbnailMessage message) {
            // The views are touched only on the UI thread, whichever thread delivers the message.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    String url = message.getUrl();
                    // If the cache does not hold the url when this runs, nothing is shown and the
                    // views keep waiting.
                    if (!getCache().containsKey(url)) {
                        return;
                    }
                    Bitmap bitmap = getCache().get(url, null);
                    // Loops over a copy because views are removed from the set inside the loop.
                    // Removing them while iterating the set itself would throw
                    // ConcurrentModificationException.
                    for (ESImageView image : new ArrayList<ESImageView>(mWaiting)) {
                        // A recycled row may want another URL by now.
                        if (url.equals(image.getImagePath())) {
                            image.showImage(bitmap);
                            mWaiting.remove(image);
                        }
                    }
                }
            });
        }
    }
}
