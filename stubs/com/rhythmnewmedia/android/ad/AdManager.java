// Stand-in for the Rhythm NewMedia ad SDK: no ad service behind it, so no ad is ever served.
package com.rhythmnewmedia.android.ad;

public final class AdManager {
	private AdManager() {
	}

	public static void setAppId(String appId) {
	}

	public interface AdStatusListener {
		void onAdClick(AdView ad);

		void onAdReady(AdView ad);

		void onAdReceived(AdView ad);

		void onLoadError(AdView ad, int errorCode);

		void onNoAdAvailable(AdView ad);
	}
}
