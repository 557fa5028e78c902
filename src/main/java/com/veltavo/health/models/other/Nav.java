/*
 * Keeps the nav element's attributes and its settings in definition order, and maps a view id back
 * to the setting that switches to that view.
 */
package com.veltavo.health.models.other;

import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's navigation: its settings, in order, are the nav items, and each one's "switch" event
 * opens its section.
 */
public class Nav {

	private HashMap<String,String> attributesMap;
	private ArrayList<Setting> settings = new ArrayList<Setting>();

	/**
	 * A null map is allowed (App.getNav(null)).
	 */
	public Nav(HashMap<String,String> attributesMap) {
		this.attributesMap = attributesMap != null ? attributesMap : new HashMap<String,String>();
	}

	public ArrayList<Setting> getSettings() {
		return settings;
	}

	public void addSetting(Setting setting) {
		settings.add(setting);
	}

	/**
	 * The position of the setting whose "switch" changes to the given view, or -1 when none does.
	 */
	public int getNavOrderByViewId(String viewId) {
		for (int i = 0; i < settings.size(); i++) {
			// Only each setting's "switch" event is checked. Example: with setting 0 switching to
			// "home" and setting 1 to "news", getNavOrderByViewId("news") returns 1.
			ArrayList<Script> scripts = settings.get(i).getEventMap().get("switch");
			if (scripts != null) {
				for (Script script : scripts) {
					if ("view_change".equals(script.getAttribute("action"))) {
						// The raw view attribute is compared, without template expansion. A null
						// viewId never matches.
						if (viewId != null && viewId.equals(script.getAttribute("view"))) {
							return i;
						}
						// Only the first view_change in a setting counts. A later one in the same
						// setting is never checked.
						break;
					}
				}
			}
		}
		return -1;
	}

	public String getDescription() {
		String desc = "\n" + getClass().getSimpleName();
		for (String key : attributesMap.keySet()) {
			desc += " " + key + "=\"" + attributesMap.get(key) + "\"";
		}
		for (Setting setting : settings) {
			desc += "\n " + setting.getDescription();
		}
		return desc;
	}
}
