// Stand-in for the Omniture (SiteCatalyst) measurement library: keeps the settings, sends nothing; records each track call for getCalls.
package com.omniture.android;

import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurement {
	private static AppMeasurement instance;

	public String dc;
	public String account;
	public String trackingServer;
	public String trackingServerSecure;
	public String visitorNamespace;
	public boolean ssl;
	public boolean debugTracking;

	private final List<String> calls = new CopyOnWriteArrayList<String>();

	private AppMeasurement() {
	}

	public static synchronized AppMeasurement getInstance(Application application) {
		if (instance == null) {
			instance = new AppMeasurement();
		}
		return instance;
	}

	/** The calls so far, e.g. "track {pageName=Home}" or "trackLink url o name {...}". */
	public List<String> getCalls() {
		return calls;
	}

	/**
	 * Nothing reaches trackingServer, whatever account or ssl say; the call is only recorded.
	 */
	public void track(HashMap<String, String> variables) {
		calls.add("track " + new TreeMap<String, String>(variables));
	}

	public void trackLink(String url, String linkType, String linkName, HashMap<String, String> variables) {
		calls.add("trackLink " + url + " " + linkType + " " + linkName + " " + new TreeMap<String, String>(variables));
	}
}
