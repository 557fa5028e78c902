/*
 * Runs the url_open action by expanding templates in the url attribute and handing the result to
 * the system as an ACTION_VIEW intent.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the url for the user (ACTION_VIEW), where GetUrlScript only fetches it.
 */
public class OpenUrlScript extends Script {
	@Override
	public String getType() {
		return "url_open";
	}

	@Override
	public boolean exec(Activity activity, View view) {
		String urlStr = getUrl();
		// A missing url opens nothing but still returns true, so the event is not counted as
		// failed.
		if (urlStr != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
		}
		return true;
	}

	private String getUrl() {
		return expandKey("url");
	}
}
