/*
 * Writes the current image of a named block to the MediaStore image collection as a PNG. exec
 * checks for storage first and shows an alert if there is none. Otherwise it hands the block
 * controller's bitmap to saveImage, which shows a progress dialog and then inserts, compresses and
 * closes on a new thread. Afterwards it removes the dialog by id and fires imageSaveSuccess or
 * imageSaveFailure through AppResource.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.BitmapUtil;
import com.veltavo.health.util.Util;

import java.io.OutputStream;

/**
 * Saves a block image to device image archive.
 */
public class SaveImageScript extends Script {
    private static final String CLASS_TAG = SaveImageScript.class.getSimpleName();
    /**
     * Dialog ids passed to showDialog; DIALOG_PROGRESS is also the id given to removeDialog to
     * hide the wait dialog.
     */
    private static final int DIALOG_NO_STORAGE = 100;
    private static final int DIALOG_PROGRESS = 101;

    /**
     * Kept so the background thread in saveImage can reach the content resolver and remove
     * dialogs.
     */
    private Activity mContext;
    /**
     * When true, the bitmap goes through BitmapUtil.formatForWallpaper before compression, and
     * that copy is recycled after writing.
     */
    private boolean mFormatForWallpaper;
    private boolean mIsSuccess;

    @Override
    public String getType() {
        return IMAGE_SAVE;
    } // getType

    @Override
    public boolean exec(Activity context, View subject) {
        mContext = context;
        // Reset on each call. exec returns before the background write finishes, so a true result
        // means the save was started, not that it completed.
        mIsSuccess = true;

        boolean success = false;

        // Without storage, an alert with a single OK button is shown and exec returns false.
        if (!Util.hasStorage(true)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cannot Save Image")
                    .setMessage("SD Card is required for images to be saved. Please make sure it's mounted and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog alert = builder.create();
            showDialog(context, DIALOG_NO_STORAGE, alert);
        } else {
            final BlockViewController viewController = ((AppViewControllerActivity) context).getControllerForBlock(getBlockId());
            // With no controller for the block id, the failure event fires at once and exec
            // returns false.
            if (viewController == null) {
                AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
            } // if
            else {
                saveImage(viewController.getCurrentImage());
                success = mIsSuccess;
            } // if
        } // if

        return success;
    } // exec

    private String getBlockId() {
        return expandKey("block");
    } // getBlockId

    private void saveImage(final Bitmap image) {
        // init progress dialog and display
        final ProgressDialog dialog = new ProgressDialog(mContext);
        // The dialog cannot be cancelled by the user; the thread removes it by DIALOG_PROGRESS on
        // both the success and the failure path.
        dialog.setCancelable(false);
        dialog.setMessage("Saving ...");
        showDialog(mContext, DIALOG_PROGRESS, dialog);

        new Thread() {
            @Override
            public void run() {
                try {
                    // Create values to associate with the image.
                    ContentValues values;
                    values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    // The insert creates a new PNG entry and returns its uri, which is then opened
                    // as the stream for the bitmap bytes.
                    Uri uri = mContext.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // Write the image to the stream
                    final OutputStream outStream = mContext.getContentResolver()
                            .openOutputStream(uri);
                    Bitmap targetImage = image;
                    if (mFormatForWallpaper) {
                        targetImage = BitmapUtil.formatForWallpaper(mContext, image);
                    } // if
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    targetImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();

                    if (mFormatForWallpaper) {
                        targetImage.recycle();
                    } // if

                    // hide wait dialog
                    mContext.removeDialog(DIALOG_PROGRESS);

                    if (!mContext.isFinishing()) {
                        AppResource.getInstance().handleAppEventUsingHandler("imageSaveSuccess");
                    } // if
                } // try

                catch (Exception e) {
                    // Any exception from the insert, the open, the compress or the close lands
                    // here and is reported as imageSaveFailure.
                    LogMgr.error(CLASS_TAG, "exception while writing image", e);

                    // hide wait dialog
                    mContext.removeDialog(DIALOG_PROGRESS);

                    if (!mContext.isFinishing()) {
                        AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
                    } // if
                } // catch

                finally {
                    // The source bitmap is recycled on both paths, so it must not be used after
                    // saveImage has been called.
                    image.recycle();
                }
            } // run
        }.start();
    } // saveImage

} // SaveImageScript
