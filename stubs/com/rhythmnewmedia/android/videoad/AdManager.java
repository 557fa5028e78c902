// Stand-in for the Rhythm NewMedia video-ad SDK: keeps the test-mode flag, plays no video or ad.
package com.rhythmnewmedia.android.videoad;

import android.app.Activity;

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

	public static void playVideo(Activity activity, VideoInfoObject video) {
	}
}
