// Stand-in for the Omniture (SiteCatalyst) measurement library: keeps the settings, sends nothing.
package com.omniture.android;

import android.app.Application;

import java.util.HashMap;

public class AppMeasurement {
	private static AppMeasurement instance;

	public String dc;
	public String account;
	public String trackingServer;
	public String trackingServerSecure;
	public String visitorNamespace;
	public boolean ssl;
	public boolean debugTracking;

	private AppMeasurement() {
	}

	public static synchronized AppMeasurement getInstance(Application application) {
		if (instance == null) {
			instance = new AppMeasurement();
		}
		return instance;
	}

	public void track(HashMap<String, String> variables) {
	}

	public void trackLink(String url, String linkType, String linkName, HashMap<String, String> variables) {
	}
}
