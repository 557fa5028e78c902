// Stand-in for the Flurry analytics SDK: accepts the calls the app makes and records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void setVersionName(String versionName) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventName, Map<String, String> parameters) {
	}

	public static void onPageView() {
	}
}
