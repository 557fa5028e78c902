/*
 * Handles event_flurry by sending an event name and up to four key/value parameters to the
 * reporting manager registered under the flurry type.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.FlurryReportingMgr;
import com.veltavo.health.util.Util;

import java.util.HashMap;

public class LogFlurryEventScript extends Script {
	@Override
	public String getType() {
		return "event_flurry";
	}

	@Override
	public boolean exec(Activity activity, View view) {
		FlurryReportingMgr frm = (FlurryReportingMgr) TrackingMgr.getInstance().getReportingMgrByType("flurry");
		frm.logCustomEvent(getName(), getParameters());
		return true;
	}

	private String getName() {
		return Util.blankIfNull(expandKey("name"));
	}

	/** Gets up to 4 user-defined name/value pairs that comprise the context-sensitive parameters for the event */
	private HashMap<String, String> getParameters() {
		HashMap<String, String> eventParams = new HashMap<String, String>();
		// Keys key1 to key4 are checked in order. An empty key skips its pair, a null value is
		// stored as null, and a repeated key keeps the later value. With key1=screen, value1=home
		// and key2 to key4 empty, the map is {screen=home}.
		for (int i = 1; i <= 4; i++) {
			String key = expandKey(String.format("key%d", i));
			if (!TextUtils.isEmpty(key)) { //if key is present, get value -- parameters must be pairs
				String value = expandKey(String.format("value%d", i));
				eventParams.put(key, value);
			}
		}
		return eventParams;
	}
}
