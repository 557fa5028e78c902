/*
 * Handles facebook_post by reading prompt, link, image, description, silent flag and reporting
 * value from the script's expanded keys and passing them to the Facebook manager. exec returns
 * false only when no manager instance exists.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.veltavo.health.managers.FacebookMgr;
import com.veltavo.health.util.Util;

public class FacebookPostScript extends Script {
	@Override
	public String getType() {
		return "facebook_post";
	}

	@Override
	public boolean exec(final Activity activity, View view) {
		boolean handled = false;
		FacebookMgr fbMgr = FacebookMgr.getInstance(activity);
		if (fbMgr != null) {
			fbMgr.publishStoryWithPrompt(activity, getPrompt(), getLinkText(), getLinkUrl(), getImageUrl(), getFBDescription(), isSilent(), getReportingValue());
			handled = true;
		}
		return handled;
	}

	/**
	 * Null keys become empty strings before encoding, so the manager never gets null for these
	 * text fields.
	 */
	private String getPrompt() {
		return Uri.encode(Util.blankIfNull(expandKey("prompt")));
	}

	private String getLinkText() {
		return Uri.encode(Util.blankIfNull(expandKey("linkText")));
	}

	private String getLinkUrl() {
		return Uri.encode(Util.blankIfNull(expandKey("linkUrl")));
	}

	private String getImageUrl() {
		return Uri.encode(Util.blankIfNull(expandKey("imageUrl")));
	}

	/**
	 * Silent posts keep the description raw. Otherwise each platform line separator, treated as a
	 * regular expression, becomes two spaces before URL encoding.
	 */
	private String getFBDescription() {
		String desc = Util.blankIfNull(expandKey("description"));
		return isSilent() ? desc : Uri.encode(desc.replaceAll(System.getProperty("line.separator"), "  ")); //ensure there are 2 spaces between each line break
	}
	
	private boolean isSilent() {
		return Util.getBool(expandKey("silent"));
	}
}
