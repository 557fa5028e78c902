/*
 * Handles url_get by starting a request for the expanded url key with a null callback argument; a
 * null url sends nothing.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.util.URLRequest;

public class GetUrlScript extends Script {
	@Override
	public String getType() {
		return "url_get";
	}
	
	@Override
	public boolean exec(final Activity activity, View view) {
		String urlStr = getUrl();
		URLRequest urlRequest = null;
		if (urlStr != null) {
			urlRequest = new URLRequest(urlStr);
			urlRequest.start(null);
		}
		return true;
	}
	
	private String getUrl() {
		return expandKey("url");
	}
}
