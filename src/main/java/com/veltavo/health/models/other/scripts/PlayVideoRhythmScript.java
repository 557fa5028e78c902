/*
 * Handles media_play_rhythm by setting up the Rhythm AdManager and playing a video described by
 * the identifier, video name and optional thumbnail keys. AdManager is static, so an app id or
 * test mode set here carries over to later calls.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.veltavo.health.AppResource;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESImageView;
import com.rhythmnewmedia.android.videoad.AdManager;
import com.rhythmnewmedia.android.videoad.VideoInfoObject;

public class PlayVideoRhythmScript extends Script {
	/** the Rhythm application id */
	public static final String APP_ID = "app_id";
	/** the video's ID on the site */
	public static final String IDENTIFIER = "identifier";
	/** an image used to represent the video on the site */
	public static final String THUMBNAIL = "thumbnail";
	/** the name of the video to be played */
	public static final String VIDEO_NAME = "video_name";

	@Override
	public String getType() {
		return "media_play_rhythm";
	}

	@Override
	public boolean exec(Activity activity, View view) {
		// Test mode is switched on for ad-hoc builds and never switched off by this code, so once
		// set it stays on for later runs.
		if (AppResource.getInstance().isAdHocBuild()) { //activate test mode
			AdManager.setInTestMode(true);
		}
		String appIdStr = getAppId();
		// Plays when an app id is present. In test mode without one, the toast warns but playback
		// still goes ahead; with neither, only the toast is shown.
		if (appIdStr != null || AdManager.isInTestMode()) { //app id required or must be in test mode to proceed
			if (appIdStr != null) {
				AdManager.setAppId(appIdStr);
			} else { //identify missing app id
				Toast.makeText(activity, "Missing Rhythm App Id", Toast.LENGTH_LONG).show();
			}
			VideoInfoObject videoInfoObject = new VideoInfoObject(getIdentifier(), getVideoName());
			// A local file URL is loaded through AppImage; anything else is fetched with
			// getExternalBitmap on the thread running exec. A null result leaves the video without
			// a thumbnail.
			if (!TextUtils.isEmpty(getThumbnail()) && !getThumbnail().contains("[[")) { //don't use if reference couldn't be resolved
				Bitmap bitmap;
				if (Util.isLocalFileURL(getThumbnail())) {
					bitmap = AppImage.getImageWithPath(getThumbnail());
				} else {
					bitmap = ESImageView.LoadUrlImageTask.getExternalBitmap(null, getThumbnail());
				}
				if (bitmap != null) {
					videoInfoObject.setThumbnail(bitmap);
				}
			}
			AdManager.playVideo(activity, videoInfoObject);
		} else {
			Toast.makeText(activity, "Missing Rhythm App Id", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	private String getAppId() {
		return expandKey(APP_ID);
	}

	private String getIdentifier() {
		return expandKey(IDENTIFIER);
	}

	private String getThumbnail() {
		return expandKey(THUMBNAIL);
	}

	private String getVideoName() {
		return Util.blankIfNull(expandKey(VIDEO_NAME)); //must at least be an empty string
	}
}
