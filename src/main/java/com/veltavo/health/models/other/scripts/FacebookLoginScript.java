/*
 * Handles the facebook_login script type by asking the Facebook manager to log in, and reports the
 * script as handled even when no manager is available.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.FacebookMgr;

public class FacebookLoginScript extends Script {
	@Override
	public String getType() {
		return "facebook_login";
	}
	
	@Override
	public boolean exec(final Activity activity, View view) {
		FacebookMgr fbMgr = FacebookMgr.getInstance(activity);
		if (fbMgr != null) {
			fbMgr.login(activity);
		}
		return true;
	}
}
