/*
 * Shows a two-layer composite image: a user-supplied photo in a pan-and-zoom view underneath, with
 * a mask image drawn over it. getViewLayout must run before refreshView, because it creates the
 * two views and the ZoomState that the zoom view and its touch listener share. refreshView loads
 * both images on a background thread and posts every view change to the UI thread. A progress
 * dialog is shown only when an image actually changes, and it is dismissed at the end of every
 * refresh. The previous bitmaps are recycled once the views no longer draw them.
 */
package com.veltavo.health.controllers.blocks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.CompositeImageBlock;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.BitmapUtil;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.SimpleZoomListener;
import com.sonyericsson.zoom.ZoomState;

import java.io.IOException;
import java.io.InputStream;

public class CompositeImageController extends BlockViewController {
    private static final String TAG = CompositeImageController.class.getSimpleName();

    /**
     * Dialog id passed to the inherited showDialog and to removeDialog, so the same dialog is
     * opened and later removed.
     */
    private static final int DIALOG_PROGRESS = 127304;

    private ProgressDialog dialog;

    private ZoomState mZoomState;

    private ImageZoomView mBottomZoomView;
    private ImageView mTopImageView;

    private FrameLayout layout;

    /**
     * Hash codes of the image paths currently shown; both start at the same value, and a refresh
     * reloads a layer only when its path's hash differs from the stored one.
     */
    private int currentTopImage = -14237;
    private int currentBottomImage = currentTopImage;

    /**
     * Hand-off slot between the worker thread, which decodes the bottom image, and the UI
     * runnable, which installs it and clears the slot.
     */
    protected Bitmap bitmap = null;

    public CompositeImageController(Block aBlock) {
        super(aBlock);
    }

    public CompositeImageBlock getBlock() {
        return (CompositeImageBlock) block;
    }

    public Class getBlockClass() {
        return CompositeImageBlock.class;
    }

    public View getViewLayout(AppViewControllerActivity aContext) {
        layout = (FrameLayout) LayoutInflater.from(aContext).inflate(R.layout.composite_image_layout, null);

        // Fill in the background characteristics of this block
        setLayoutBackground(aContext, layout, getBlock());

        // Top layer: the mask image, cropped to fill the frame.
        mTopImageView = (ImageView) layout.findViewById(R.id.imageview);
        mTopImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // One ZoomState is shared by the listener, which changes it on touch, and the zoom view,
        // which draws from it, so gestures pan and zoom the bottom image.
        mZoomState = new ZoomState();
        SimpleZoomListener zoomListener = new SimpleZoomListener();
        zoomListener.setZoomState(mZoomState);
        // Gives the listener a callback that dims the mask while a finger is down; see
        // CompositeImageListener.
        zoomListener.setESTouchListener(new CompositeImageListener());

        mBottomZoomView = (ImageZoomView)layout.findViewById(R.id.zoomview);
        mBottomZoomView.setZoomState(mZoomState);
        mBottomZoomView.setOnTouchListener(zoomListener);

        return layout;
    }

    /**
     * Renders the whole frame layout, so the captured bitmap includes both the photo and the mask
     * over it.
     */
    public Bitmap getCurrentImage(){
        return getBitmapFromLayout(layout);
    }

    public void refreshView() {
        // The dialog is created once and reused on later refreshes.
        if(dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("Loading Image...");
        }
        new Thread(new Runnable() {

            public void run() {
                String bottomImage = getBlock().getUserImage();
                int bottomImageHash = bottomImage.hashCode();

                // When the user image is empty, its hash is not stored, so every refresh takes
                // this branch again and posts an update that sets the zoom view's image to
                // whatever the bitmap slot holds.
                if(bottomImageHash != currentBottomImage) {
                    if(!TextUtils.isEmpty(bottomImage)) {
                        CompositeImageController.this.showDialog();

                        currentBottomImage = bottomImageHash;

                        // Strings containing a scheme separator are treated as URIs and read
                        // through the ContentResolver; anything else is loaded as a path by
                        // AppImage.
                        if(bottomImage.contains("://")) {
                            Uri uri = Uri.parse(bottomImage);
                            ContentResolver cr = mContext.getContentResolver();
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            // Purgeable decoding lets the system reclaim the pixel memory and
                            // decode again from the shared input when needed; the 4096-byte buffer
                            // is reused as scratch space during decoding.
                            o.inPurgeable = true;
                            o.inInputShareable = true;
                            o.inTempStorage = new byte[4096];

                            InputStream is = null;
                            try {
                                is = cr.openInputStream(uri);
                                bitmap = BitmapFactory.decodeStream(is, null, o);
                            } catch(IOException ex) {
                                LogMgr.error(TAG, ex);
                            } finally {
                                BitmapUtil.closeStream(is);
                            }

                        } else {
                            bitmap = AppImage.getImageWithPath(null, bottomImage, 0, 0, false);
                        }
                    }

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished while the image was decoding, so
                            // nothing is touched then.
                            if(mContext != null && !mContext.isFinishing()) {
                                // The old bitmap is taken before it is replaced, and it is
                                // recycled only after the view has switched to the new one, so the
                                // view never draws a recycled bitmap.
                                Bitmap bm = mBottomZoomView.getImage();

                                mBottomZoomView.setImage(bitmap);

                                if(bitmap != null) {
                                    // A new image starts centred at normal scale instead of
                                    // keeping the previous image's pan and zoom.
                                    resetZoomState();
                                    // Clearing the slot keeps this bitmap from being installed
                                    // again by a later refresh.
                                    bitmap = null;
                                }

                                if(bm != null) {
                                    bm.recycle();
                                    System.gc();
                                }
                            }
                        }
                    });
                }

                String maskImage = getBlock().getMaskImage();
                int maskImageHash = maskImage.hashCode();
                if(maskImageHash != currentTopImage) {
                    CompositeImageController.this.showDialog();

                    currentTopImage = maskImageHash;

                    // The old mask bitmap is detached and recycled on the UI thread; that runnable
                    // is posted before the one that sets the new mask, and UI runnables run in the
                    // order they are posted.
                    final BitmapDrawable d = (BitmapDrawable)mTopImageView.getDrawable();
                    if(d != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mTopImageView.setImageBitmap(null);

                                d.getBitmap().recycle();
                                System.gc();
                            }
                        });
                    }

                    // The new mask is decoded here on the worker thread; only the assignment to
                    // the view is posted.
                    final Bitmap img = AppImage.getImageWithPath(null, maskImage, 0, 0, false);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTopImageView.setImageBitmap(img);
                        }
                    });
                }

                // Posted even when neither image changed, so any dialog opened during this refresh
                // is closed once the earlier posts have run.
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if(mContext != null && !mContext.isFinishing()) {
                            mContext.removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the worker thread, so the inherited dialog call is posted to the UI thread.
     */
    protected void showDialog() {
        mContext.runOnUiThread(new Runnable(){
            public void run() {
                showDialog(mContext, DIALOG_PROGRESS, dialog);
            }
        });
    }

    private void resetZoomState() {
        // Pan 0.5/0.5 centres the image and zoom 1 shows it unscaled; notifyObservers makes the
        // zoom view redraw from the new state.
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomState.notifyObservers();
    }

    /**
     * Touch callbacks from SimpleZoomListener: while a finger is down the mask drops to alpha 175
     * of 255, so the photo shows through while it is positioned, and on release the mask returns
     * to fully opaque. Nothing changes when there is no user image.
     */
    public class CompositeImageListener {
        public void actionDown() {
            if(!TextUtils.isEmpty(getBlock().getUserImage())) {
                mTopImageView.getDrawable().setAlpha(175);
                mTopImageView.invalidate();
            }
        }
        public void actionUp() {
            if(!TextUtils.isEmpty(getBlock().getUserImage())) {
                mTopImageView.getDrawable().setAlpha(255);
                mTopImageView.invalidate();
            }
        }
    }
}
