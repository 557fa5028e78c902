/*
 * Handles event_log by passing the expanded type and value keys, each made empty when null, to the
 * tracking manager's user-object logging.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.util.Util;

public class LogUserEventScript extends Script {
	@Override
	public String getType() {
		return "event_log";
	}

	@Override
	public boolean exec(Activity activity, View view) {
		TrackingMgr.getInstance().logUserObjectType(getObjectType(), getObjectValue());
		return true;
	}

	private String getObjectType() {
		return Util.blankIfNull(expandKey("type"));
	}

	private String getObjectValue() {
		return Util.blankIfNull(expandKey("value"));
	}
}
