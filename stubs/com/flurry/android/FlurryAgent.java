// Stand-in for the Flurry analytics SDK: sends nothing; records each call, in order, for getCalls.
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
	private static final List<String> calls = new CopyOnWriteArrayList<String>();

	private FlurryAgent() {
	}

	/** The calls so far, e.g. "onEvent view {id=1, name=Home}". */
	public static List<String> getCalls() {
		return calls;
	}

	public static void setVersionName(String versionName) {
		calls.add("setVersionName " + versionName);
	}

	/**
	 * Unlike Flurry, ignores the context and contacts no server; only the key is recorded.
	 */
	public static void onStartSession(Context context, String apiKey) {
		calls.add("onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		calls.add("onEndSession");
	}

	public static void onEvent(String eventName, Map<String, String> parameters) {
		calls.add("onEvent " + eventName + " " + new TreeMap<String, String>(parameters));
	}

	public static void onPageView() {
		calls.add("onPageView");
	}
}
