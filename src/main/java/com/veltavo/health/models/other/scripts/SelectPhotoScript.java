/*
 * Lets the user take or pick a photo, optionally shrinks it, and stores a URI string for it in
 * DictMgr under the key held by the "selectedPhotoKey" attribute. exec chooses the source: on API
 * 7 or later, a device that reports no camera goes straight to the gallery; otherwise a Camera /
 * Gallery / Cancel dialog is shown. startIntent launches the capture or pick activity with the
 * request code as the source marker, and registers this script as the activity's result handler.
 * saveImage takes the returned Intent and request code. It either re-encodes the image on a worker
 * thread behind a progress dialog or stores the returned URI directly. It then raises
 * "selectPhotoDone", or "selectPhotoCancel" on failure.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SelectPhotoScript extends Script {

   private static final String TAG = SelectPhotoScript.class.getSimpleName();
   /**
    * The camera app writes the full-size capture to this fixed path; saveImage reads it back and
    * deletes it after decoding.
    */
   private static final String mTmpImgPathCamera
         = AppResource.getTempDirSDCard() + "/photoFromCamera.png";
   /**
    * Only the name and parent directory of this path are used, as the prefix and folder of each
    * saved PNG.
    */
   private static final String mTmpImgPath = AppResource.getTempPathForFile("photoFromGallery");
   /**
    * Id under which the source dialog is registered and reshown through the activity.
    */
   private static final int DIALOG_CHOICE = 89234;
   /**
    * Id of the progress dialog; the worker thread removes it by this id on both success and
    * failure.
    */
   private static final int DIALOG_PROGRESS = 819023;
   /**
    * Set in exec; startIntent, the dialog buttons and saveImage all read it, so exec must run
    * before any of them.
    */
   private AppViewControllerActivity mContext;
   private boolean mDialogCreated;

   @Override
   public String getType() {
      return "photo_select";
   }

   @Override
   public boolean exec(Activity context, View view) {
      mContext = (AppViewControllerActivity) context;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1
            && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
         // The request code also marks the source: saveImage treats CAPTURE_PICTURE_RESULT as
         // camera and any other value as gallery.
         startIntent(SELECT_PHOTO_RESULT);
      } else {
         showChoiceDialog();
      }
      return true;
   }

   /**
    * For the camera, EXTRA_OUTPUT makes the capture land in mTmpImgPathCamera, so saveImage reads
    * that file rather than the result Intent; for the gallery, the picked item comes back as the
    * Intent's data URI.
    */
   private void startIntent(int intentType) {
      Intent intent;
      if (intentType == CAPTURE_PICTURE_RESULT) {
         intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         intent.putExtra(MediaStore.EXTRA_OUTPUT,
               Uri.fromFile(new File(mTmpImgPathCamera)));
      } else {
         intent = new Intent();
         intent.setType("image/*");
         intent.setAction(Intent.ACTION_GET_CONTENT);
      }
      mContext.startActivityForResult(intent, intentType);
      // Registers this script with the activity so the activity can route the activity result back
      // to it.
      mContext.setResultsHandleScript(this);
   }

   public void saveImage(final Intent data, final int requestCode) {
      final String photoKey = getSelectedPhotoKey();
      final int maxDimension = getMaxDimension();
      // A maxDimension of zero or below skips all decoding and stores the returned data URI as it
      // is (the else branch).
      if (maxDimension > 0) {
         final String msg = (CAPTURE_PICTURE_RESULT == requestCode)
               ? "Saving image..."
               : "Retrieving image...";

         ProgressDialog dialog = new ProgressDialog(mContext);
         // The dialog cannot be dismissed by the user; only the worker thread's removeDialog call
         // closes it.
         dialog.setCancelable(false);
         dialog.setMessage(msg);
         showDialog(mContext, DIALOG_PROGRESS, dialog);

         new Thread(new Runnable() {
            public void run() {
               try {
                  ContentResolver resolver = mContext.getContentResolver();
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inPurgeable = true;
                  options.inInputShareable = true;
                  options.inTempStorage = new byte[4 * 1024];
                  // The first pass reads only outWidth and outHeight without allocating pixels, so
                  // the sample size is known before the real decode.
                  options.inJustDecodeBounds = true;

                  Uri selectedImage = null;
                  File file = null;
                  InputStream stream;
                  // A decode consumes its stream, so the source is opened once here for the bounds
                  // and again below for the pixels.
                  if (CAPTURE_PICTURE_RESULT == requestCode) {
                     file = new File(mTmpImgPathCamera);
                     stream = new FileInputStream(file);
                  } else {
                     selectedImage = data.getData();
                     stream = resolver.openInputStream(selectedImage);
                  }
                  BitmapFactory.decodeStream(stream, null, options);
                  stream.close();

                  // Integer division picks a sample size from the larger ratio: 4000x3000 with
                  // maxDimension 1000 gives max(4, 3) = 4, so about 1000x750 is decoded; 1500x1000
                  // gives max(1, 1) = 1, so no sampling and the image stays above the limit.
                  int scale = Math.max(options.outWidth / maxDimension, options.outHeight
                        / maxDimension);
                  if (scale > 1) {
                     options.inSampleSize = scale;
                  }
                  options.inJustDecodeBounds = false;
                  if (CAPTURE_PICTURE_RESULT == requestCode) {
                     stream = new FileInputStream(file);
                  } else {
                     stream = resolver.openInputStream(selectedImage);
                  }
                  Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                  stream.close();
                  // decodeStream returns null for data it cannot decode; throwing here sends that
                  // case to the cancel path below.
                  if (bitmap == null) {
                     throw new IOException("Not an image");
                  }
                  // file is non-null only for camera results, so only the capture temp file is
                  // removed; a gallery source is never touched.
                  if (file != null) {
                     file.delete();
                  }
                  // A new file each time, e.g. "...photoFromGallery4217735.png", so an earlier
                  // pick that a key still names is kept.
                  file = File.createTempFile(new File(mTmpImgPath).getName(), ".png",
                        new File(mTmpImgPath).getParentFile());
                  BufferedOutputStream outStream = new BufferedOutputStream(
                        new FileOutputStream(file));
                  // PNG is lossless, so the quality value 100 has no effect on the output.
                  bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                  outStream.close();
                  // Frees the pixel memory once the PNG is written, since the bitmap is no longer
                  // needed.
                  bitmap.recycle();

                  DictMgr.getInstance().setDictValue(photoKey, Uri.fromFile(file).toString());

                  // The dialog removal and the view event are posted to the UI thread, because
                  // this code runs on the worker thread.
                  mContext.runOnUiThread(new Runnable() {
                     public void run() {
                        mContext.removeDialog(DIALOG_PROGRESS);
                        mContext.handleESViewEvent("selectPhotoDone");
                     }
                  });
               } catch (IOException | OutOfMemoryError e) {
                  // OutOfMemoryError is caught with IOException, so an image too large to decode
                  // ends in "selectPhotoCancel" and the dialog is still removed.
                  LogMgr.warn(TAG, e);
                  mContext.runOnUiThread(new Runnable() {
                     public void run() {
                        mContext.removeDialog(DIALOG_PROGRESS);
                        mContext.handleESViewEvent("selectPhotoCancel");
                     }
                  });
               }
            }
         }).start();
      } else {
         // Without scaling, only the gallery or camera result Intent's data URI is stored, and the
         // event fires on the calling thread.
         Uri selectedImage = data.getData();
         DictMgr.getInstance().setDictValue(photoKey, selectedImage.toString());
         mContext.handleESViewEvent("selectPhotoDone");
      }
   }

   /**
    * Camera and Gallery each launch their intent and then close the dialog; Cancel only closes it,
    * so no done or cancel event is raised.
    */
   private void showChoiceDialog() {
      if (!mDialogCreated) {
         final Dialog dialog = new Dialog(mContext);
         // The window is as wide as the widest block button and as tall as its content.
         dialog.getWindow().setLayout(BlockViewController.getMaxButtonWidth(),
               LayoutParams.WRAP_CONTENT);
         dialog.setTitle(R.string.selectPhotoSource);
         dialog.setContentView(R.layout.select_photo_dialog);
         dialog.findViewById(R.id.ButtonCamera)
               .setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     startIntent(CAPTURE_PICTURE_RESULT);
                     dialog.cancel();
                  }
               });
         dialog.findViewById(R.id.ButtonPhotoGallery)
               .setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     startIntent(SELECT_PHOTO_RESULT);
                     dialog.cancel();
                  }
               });
         dialog.findViewById(R.id.ButtonCancel)
               .setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     dialog.cancel();
                  }
               });
         showDialog(mContext, DIALOG_CHOICE, dialog);
      } else {
         // Reshows the dialog already registered under DIALOG_CHOICE instead of building a new
         // one.
         mContext.showDialog(DIALOG_CHOICE);
      }
   }

   private String getSelectedPhotoKey() {
      return expandKey("selectedPhotoKey");
   }

   private int getMaxDimension() {
      // When the attribute yields 0, the larger of AppResource's height and width is used, e.g.
      // 1280 and 720 give 1280.
      int maxDim = Util.zeroIfNotValid(expandKey("maxDimension"));
      if (maxDim == 0) {
         maxDim = Math.max(AppResource.getInstance().getHeight(), AppResource.getInstance()
               .getWidth());
      }
      return maxDim;
   }
}
