// Stand-in for the Rhythm NewMedia video description handed to the video-ad player.
package com.rhythmnewmedia.android.videoad;

import android.graphics.Bitmap;

public class VideoInfoObject {
	final String videoName;
	Bitmap thumbnail;

	/**
	 * The identifier is ignored and not kept.
	 */
	public VideoInfoObject(String identifier, String videoName) {
		this.videoName = videoName;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
