package com.veltavo.health.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery whose flings can be switched off, and which records whether its owner auto-scrolls it.
 */
public class ImageGalleryView extends Gallery {

    private boolean mFlingAllow = true;
    private boolean mAutoScrollEnabled;

    public ImageGalleryView(Context context) {
        super(context);
    }

    public void setFlingAllow(boolean allow) {
        mFlingAllow = allow;
    }

    public void setIsAutoScrollEnabled(boolean enabled) {
        mAutoScrollEnabled = enabled;
    }

    public boolean isAutoScrollEnabled() {
        return mAutoScrollEnabled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return mFlingAllow && super.onFling(e1, e2, velocityX, velocityY);
    }
}
