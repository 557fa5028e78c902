package com.veltavo.health.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.BitmapUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows an image path (drawable, asset, base64 text or http URL) with the app's
 * crop and gravity rules. A loading image shows until the image is there; URLs load in the
 * background.
 */
public class ESImageView extends ImageView {

    private static final String CLASS_TAG = ESImageView.class.getSimpleName();

    /** Level 0 shows the loading image, 1 the image, 2 no image. */
    public static final int LEVEL_LOADING = 0;
    public static final int LEVEL_IMAGE = 1;
    public static final int LEVEL_NONE = 2;

    private String mImagePath;
    private String mImageCrop;
    private String mImageGravity;
    private String mLoadingImagePath;
    private String mLoadingImageCrop;
    private String mLoadingImageGravity;
    private boolean mAutoScaleDown = true;
    private boolean mReflectionEnabled;
    private int mCustomWidth;
    private int mCustomHeight;
    private int mLevel = LEVEL_NONE;
    /** Bitmaps made for this view only (downloads, reflections), recycled with it. */
    private Bitmap mOwnBitmap;
    private LoadUrlImageTask mTask;

    public ESImageView(Context context) {
        super(context);
        register(context);
    }

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        register(context);
    }

    /**
     * Shows the given image as the loading image until another image is set.
     */
    public ESImageView(Context context, String path, String crop, String gravity) {
        this(context);
        setLoadingImagePath(path, crop, gravity);
    }

    private void register(Context context) {
        if (context instanceof AppViewControllerActivity) {
            ((AppViewControllerActivity) context).addESImageViewToRecycleList(this);
        }
    }

    public void setLoadingImagePath(String path, String crop, String gravity) {
        mLoadingImagePath = path;
        mLoadingImageCrop = crop;
        mLoadingImageGravity = gravity;
        if (mLevel != LEVEL_IMAGE) {
            mLevel = LEVEL_LOADING;
            showLoadingImage();
        }
    }

    /**
     * LEVEL_LOADING shows the loading image, LEVEL_NONE clears the view; both stop a pending
     * download.
     */
    public void setLevel(int level) {
        if (level != LEVEL_IMAGE) {
            cancelTask();
            mImagePath = null;
        }
        mLevel = level;
        if (level == LEVEL_LOADING) {
            showLoadingImage();
        } else if (level != LEVEL_IMAGE) {
            setImageDrawable(null);
            releaseOwnBitmap();
        }
    }

    private void showLoadingImage() {
        Bitmap loading = TextUtils.isEmpty(mLoadingImagePath) ? null : AppImage.getImageWithPath(null, mLoadingImagePath, 0, 0);
        if (loading == null) {
            setImageDrawable(null);
            releaseOwnBitmap();
        } else {
            display(loading, mLoadingImageCrop, mLoadingImageGravity, false);
        }
    }

    public void setImagePathAndDisplay(String path, String crop, String gravity) {
        setImagePath(path, crop, gravity, true);
    }

    /**
     * Loads and shows the image at path. With autoScaleDown and crop "scale", base64 and URL
     * images are shrunk to the custom size.
     */
    public void setImagePath(String path, String crop, String gravity, boolean autoScaleDown) {
        if (path != null && path.equals(mImagePath) && mLevel == LEVEL_IMAGE) {
            return;
        }
        setLevel(LEVEL_LOADING);
        mImagePath = path;
        mImageCrop = crop;
        mImageGravity = gravity;
        mAutoScaleDown = autoScaleDown;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (isUrl(path)) {
            mTask = new LoadUrlImageTask(this);
            mTask.execute(path);
        } else {
            Bitmap bitmap = AppImage.getImageWithPath(this, path, 0, 0, true);
            if (bitmap != null) {
                showImage(bitmap, false);
            }
        }
    }

    /**
     * Shows a shared bitmap (from the image cache) for the current path.
     */
    public void showImage(Bitmap bitmap) {
        showImage(bitmap, false);
    }

    /**
     * Shows a bitmap loaded for the current path; owned bitmaps are recycled with the view.
     */
    private void showImage(Bitmap bitmap, boolean owned) {
        mLevel = LEVEL_IMAGE;
        display(bitmap, mImageCrop, mImageGravity, owned);
    }

    /**
     * Remembers the path, crop and gravity of an image that the image cache will deliver.
     */
    public void setPendingImage(String path, String crop, String gravity) {
        setLevel(LEVEL_LOADING);
        mImagePath = path;
        mImageCrop = crop;
        mImageGravity = gravity;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public boolean hasImage() {
        return mLevel == LEVEL_IMAGE;
    }

    private void display(Bitmap bitmap, String crop, String gravity, boolean owned) {
        if (bitmap == null) {
            return;
        }
        Bitmap shown = bitmap;
        // createReflectedImage needs a third of the height to be at least a pixel.
        if (mReflectionEnabled && mLevel == LEVEL_IMAGE && bitmap.getHeight() >= 3) {
            shown = BitmapUtil.createReflectedImage(bitmap);
            if (owned) {
                bitmap.recycle();
            }
            owned = true;
        }
        setImageDrawable(null);
        releaseOwnBitmap();
        if (owned) {
            mOwnBitmap = shown;
        }
        if ("scale".equalsIgnoreCase(crop)) {
            setScaleType(ScaleType.CENTER_INSIDE);
            setImageBitmap(shown);
        } else if ("fill".equalsIgnoreCase(crop)) {
            setScaleType(ScaleType.CENTER_CROP);
            setImageBitmap(shown);
        } else if (gravity != null) {
            // The drawable fills the view and places the unscaled bitmap by its gravity, as
            // AppImage.setCropGravity does with compass letters.
            int paramGravity = gravity.contains("n") ? Gravity.TOP : gravity.contains("s") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
            paramGravity = paramGravity | (gravity.contains("e") ? Gravity.RIGHT : gravity.contains("w") ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), shown);
            drawable.setGravity(paramGravity);
            setScaleType(ScaleType.FIT_XY);
            setImageDrawable(drawable);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
            setImageBitmap(shown);
        }
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel(false);
            mTask = null;
        }
    }

    private void releaseOwnBitmap() {
        if (mOwnBitmap != null) {
            mOwnBitmap.recycle();
            mOwnBitmap = null;
        }
    }

    public void recycle() {
        cancelTask();
        setImageDrawable(null);
        releaseOwnBitmap();
        mImagePath = null;
        mLevel = LEVEL_NONE;
    }

    public String getImageCrop() {
        return mImageCrop;
    }

    public boolean isAutoScaleDown() {
        return mAutoScaleDown;
    }

    public int getCustomWidth() {
        return mCustomWidth;
    }

    public void setCustomWidth(int width) {
        mCustomWidth = width;
    }

    public int getCustomHeight() {
        return mCustomHeight;
    }

    public void setCustomHeight(int height) {
        mCustomHeight = height;
    }

    public void setReflectionEnabled(boolean enabled) {
        mReflectionEnabled = enabled;
    }

    /**
     * Shrinks bmp to fit width x height, keeping its aspect ratio. Returns null when no size is
     * set or the bitmap already fits.
     */
    public static Bitmap getScaledBitmap(Bitmap bmp, int width, int height) {
        if (bmp == null || width <= 0 || height <= 0) {
            return null;
        }
        float ratio = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
        if (ratio >= 1f) {
            return null;
        }
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * ratio)),
                Math.max(1, Math.round(bmp.getHeight() * ratio)), true);
    }

    static boolean isUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /**
     * Downloads an image URL off the UI thread and shows it if the view still wants that URL.
     */
    public static class LoadUrlImageTask extends AsyncTask<String, Void, Bitmap> {

        private final ESImageView mView;
        private String mUrl;

        LoadUrlImageTask(ESImageView view) {
            mView = view;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            mUrl = urls[0];
            return getExternalBitmap(mView, mUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && mView.mTask == this && mUrl.equals(mView.mImagePath)) {
                mView.mTask = null;
                mView.showImage(bitmap, true);
            }
        }

        /**
         * Fetches and decodes the image at url; with a view whose crop is "scale" and that scales
         * down, the image is fitted to the view's custom size. Returns null on failure.
         */
        public static Bitmap getExternalBitmap(ESImageView view, String url) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            InputStream stream = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                stream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                LogMgr.warn(CLASS_TAG, "Image download failed: " + url + " " + e);
            } catch (OutOfMemoryError oome) {
                LogMgr.error(CLASS_TAG, "url: " + url + " " + oome.getMessage());
            } finally {
                BitmapUtil.closeStream(stream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (bitmap != null && view != null && "scale".equalsIgnoreCase(view.getImageCrop()) && view.isAutoScaleDown()) {
                Bitmap scaled = getScaledBitmap(bitmap, view.getCustomWidth(), view.getCustomHeight());
                if (scaled != null) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            return bitmap;
        }
    }
}
