// Stand-in for the Rhythm NewMedia video description handed to the video-ad player (plays nothing).
package com.rhythmnewmedia.android.videoad;

import android.graphics.Bitmap;

public class VideoInfoObject {
	public VideoInfoObject(String identifier, String videoName) {
	}

	public void setThumbnail(Bitmap thumbnail) {
	}
}
