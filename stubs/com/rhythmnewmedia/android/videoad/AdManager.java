// Stand-in for the Rhythm NewMedia video-ad SDK: no video or ad service; a plain placeholder player shows the video's name.
package com.rhythmnewmedia.android.videoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;

public final class AdManager {
	private static boolean inTestMode;

	private AdManager() {
	}

	public static void setInTestMode(boolean testMode) {
		inTestMode = testMode;
	}

	public static boolean isInTestMode() {
		return inTestMode;
	}

	public static void setAppId(String appId) {
	}

	/** Shows the placeholder player in front of the activity: the video's name and thumbnail. */
	public static void playVideo(Activity activity, VideoInfoObject video) {
		// No ad or video stream plays; OK only closes the dialog.
		AlertDialog.Builder player = new AlertDialog.Builder(activity)
				.setTitle(video.videoName)
				.setMessage("Video")
				.setPositiveButton(android.R.string.ok, null);
		if (video.thumbnail != null) {
			player.setIcon(new BitmapDrawable(activity.getResources(), video.thumbnail));
		}
		player.show();
	}
}
