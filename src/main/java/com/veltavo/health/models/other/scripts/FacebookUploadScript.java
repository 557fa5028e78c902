/*
 * Handles facebook_upload by reading the bitmap of the block named by the block key on a new
 * background thread, then starting the upload with caption and reporting value on the UI thread.
 * exec returns true at once, before the image is read or uploaded.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.managers.FacebookMgr;

public class FacebookUploadScript extends Script {
	@Override
	public String getType() {
		return "facebook_upload";
	}

	@Override
	public boolean exec(final Activity activity, View view) {
		new Thread() {
			public void run() {
				final Bitmap bitmap = getImage(activity);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						uploadPhoto(activity, bitmap);
					}
				});
			}
		}.start();
		return true;
	}

	private void uploadPhoto(Activity activity, Bitmap bitmap) {
		FacebookMgr fbMgr = FacebookMgr.getInstance(activity);
		if (fbMgr != null) {
			fbMgr.uploadImage(activity, bitmap, getCaption(), getReportingValue());
		}
	}

	private String getCaption() {
		return expandKey("caption");
	}

	private String getImageBlockId() {
		return expandKey("block");
	}

	/**
	 * Requires the activity to be an AppViewControllerActivity. When no controller matches the
	 * block id this returns null, and that null is still passed to uploadImage.
	 */
	private Bitmap getImage(Activity activity) {
		Bitmap bitmap = null;
		BlockViewController bvc = ((AppViewControllerActivity) activity).getControllerForBlock(getImageBlockId());
		if (bvc != null) {
			bitmap = bvc.getCurrentImage();
		}
		return bitmap;
	}
}
