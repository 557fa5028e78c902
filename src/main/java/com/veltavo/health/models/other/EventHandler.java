/*
 * Holds each event's script list, keyed by event name, and runs a list through runScripts. The
 * parser fills the map from the definition first and calls bindEventScripts afterwards.
 * bindEventScripts only adds compiled handlers for events that are still unmapped, so the
 * definition's own scripts take precedence. handleEvent tells the caller whether anything ran.
 * runScripts carries the state of a view switch from one script to the next within a single run.
 */
package com.veltavo.health.models.other;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.scripts.ESEventScripts;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.models.other.scripts.SwitchViewScript;
import com.veltavo.health.util.Template;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every model that answers events (App, ESView, Block, Setting). Each event name maps to
 * the scripts it runs, in order.
 */
public class EventHandler {

	private static final String CLASSTAG = EventHandler.class.getSimpleName();

	/**
	 * Lists keep the parse order. An event mapped to an empty list counts as unhandled in
	 * handlesEvent(String).
	 */
	private HashMap<String, ArrayList<Script>> mEventMap = new HashMap<String, ArrayList<Script>>();

	/**
	 * The parser puts the scripts of each <event> element here, under the event's name.
	 */
	public HashMap<String, ArrayList<Script>> getEventMap() {
		return mEventMap;
	}

	/**
	 * Gives every event that the definition leaves without scripts the compiled ESEventScripts
	 * handler named prefix + Event + suffix, Event being the event name with its first letter
	 * upper-cased: "app" and "" give appLaunch for "launch", "app" and "0" give appSwitch0 for the
	 * "switch" of Nav setting 0, "view4843" gives view4843TimerExpiration, "blockTextList27208" and
	 * "0" give blockTextList27208Tap0.
	 */
	public void bindEventScripts(String prefix, String suffix) {
		for (Method method : ESEventScripts.class.getMethods()) {
			String name = method.getName();
			// Only public static methods with no parameters are considered. The length test keeps
			// an empty event part out: with prefix "app" and suffix "", a method named just "app"
			// is skipped.
			if (!Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
					|| !name.startsWith(prefix) || !name.endsWith(suffix)
					|| name.length() <= prefix.length() + suffix.length()) {
				continue;
			}
			// The event part is letters only and starts upper-case, so "view48" never takes
			// view4843's handlers, and a block's own "Tap" never takes its settings' "Tap0".
			String event = name.substring(prefix.length(), name.length() - suffix.length());
			if (!event.matches("[A-Z][A-Za-z]*")) {
				continue;
			}
			// Example: "appLaunch" with prefix "app" gives "Launch", then "launch".
			event = Character.toLowerCase(event.charAt(0)) + event.substring(1);
			// An event that is already mapped, from the definition or from an earlier match, keeps
			// its scripts.
			if (!mEventMap.containsKey(event)) {
				try {
					// A handler that fails to load is logged and its event stays unmapped, while
					// the other handlers still bind.
					ArrayList<Script> scripts = ESEventScripts.getEventScript(name);
					if (scripts != null) {
						mEventMap.put(event, scripts);
					}
				} catch (Exception e) {
					LogMgr.error(CLASSTAG, e);
				}
			}
		}
	}

	public boolean handlesEvent(String event) {
		ArrayList<Script> scripts = mEventMap.get(event);
		return scripts != null && !scripts.isEmpty();
	}

	/**
	 * True when one of the event's scripts is of the given class, e.g. a "launch" event that
	 * holds a SwitchViewScript.
	 */
	public boolean handlesEvent(String event, Class scriptClass) {
		ArrayList<Script> scripts = mEventMap.get(event);
		if (scripts != null) {
			for (Script script : scripts) {
				if (scriptClass.isInstance(script)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs the event's scripts. Returns false when the event has none, so the caller can fall
	 * back to its default behaviour.
	 */
	public boolean handleEvent(Activity activity, String event, View subject) {
		if (!handlesEvent(event)) {
			return false;
		}
		return runScripts(activity, mEventMap.get(event), subject);
	}

	/**
	 * Runs the scripts in order. Once a view switch has run, the scripts after it are queued for
	 * the new view instead (their postSwitchView, which defaults to the switch's view), so that
	 * e.g. a layer_add after a view_change adds the layer to the view switched to. Returns true
	 * when every script ran successfully.
	 */
	public static boolean runScripts(Activity activity, ArrayList<Script> scripts, View subject) {
		boolean result = true;
		String switchedTo = null;
		for (Script script : scripts) {
			// Only scripts without their own postSwitchView receive the switched view. The
			// attribute is written onto the shared Script object, so it stays set for later runs
			// of this list.
			if (switchedTo != null && script.getAttribute(Script.POST_SWITCHVIEW) == null) {
				script.putAttribute(Script.POST_SWITCHVIEW, switchedTo);
			}
			// When handlePostSwitchView returns true the script is not executed here. When it
			// returns false the script runs now.
			if (!script.handlePostSwitchView(switchedTo != null)) {
				// A disabled switch does not count as a switch, so the scripts after it are not
				// redirected.
				boolean isSwitch = script instanceof SwitchViewScript && script.isEnabled();
				// Scripts keep running after one fails, but a single false makes the whole result
				// false.
				result &= script.execIfEnabled(activity, subject);
				if (isSwitch) {
					String view = Template.expand(script.getAttribute("view"));
					// Templates in the view attribute are expanded first. "back" in any letter
					// case is normalised to "Back" for the scripts that follow.
					switchedTo = "back".equalsIgnoreCase(view) ? "Back" : view;
				}
			}
		}
		return result;
	}

	public String getTrackingType() {
		return null;
	}

	public String getTrackingID() {
		return null;
	}

	/**
	 * One line per event with its scripts, for the subclasses' descriptions.
	 */
	public String getDescription() {
		String desc = "";
		// Events come out in HashMap order, not in definition order.
		for (String event : mEventMap.keySet()) {
			desc += "\n  event name=\"" + event + "\"";
			for (Script script : mEventMap.get(event)) {
				desc += "\n   " + script.getDescription();
			}
		}
		return desc;
	}
}
