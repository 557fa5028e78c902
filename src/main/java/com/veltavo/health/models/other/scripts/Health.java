/*
 * Holds hook methods that HookScript can reach by reflection, each taking the activity and one
 * string. articleRedirect chains scripts through ESCustomHooks.runScript: it stores the url,
 * pushes the current view again, filters the articles feed on that url, and queues an option layer
 * for after the view switch. addPhotoCreditLayer puts decoded credit HTML in the shared
 * dictionary, then adds the credit layer.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

final class Health {
	public void articleRedirect(Activity act, String urlStr) {
		HashMap<String, String> scriptDict = new HashMap<String, String>();
		//set URL
		scriptDict.put("action", "dict_add");
		scriptDict.put("condition", "");
		scriptDict.put("value", urlStr);
		scriptDict.put("when_value_1", "");
		scriptDict.put("key", "url");
		scriptDict.put("when_value_2", "");
		ESCustomHooks.runScript(act, scriptDict);

		final String tagString = "gallery";
		// A case-insensitive search for "gallery" anywhere in the url, so a path containing
		// "Gallery" also counts.
		if (urlStr.toLowerCase().contains(tagString)) {
			DictMgr.getInstance().setDictValue("contentType", "Gallery");
		} else {
			DictMgr.getInstance().setDictValue("contentType", "Article");
		}


		//push the current view again, reusing the previous script entries
		String currentViewId = ((AppViewControllerActivity)act).getCurrentViewId();
		// The map still holds the value and key entries from the dict_add step; only the keys set
		// here are overwritten before the view change runs.
		scriptDict.put("duration", "");
		scriptDict.put("transition", "none");
		scriptDict.put("history", "push");
		scriptDict.put("action", "view_change");
		scriptDict.put("condition", "");
		scriptDict.put("view", currentViewId);
		scriptDict.put("when_value_1", "");
		scriptDict.put("when_value_2", "");
		ESCustomHooks.runScript(act, scriptDict);

		//update article data object
		scriptDict = new HashMap<String, String>();
		// A fresh map keeps the view-change entries out of the filter; criteria, field and feed
		// name the value and the articles url field to filter on.
		scriptDict.put("criteria", urlStr);
		scriptDict.put("action", "db_filter");
		scriptDict.put("condition", "");
		scriptDict.put("field", "/DH Page/articles/url");
		scriptDict.put("when_value_1", "");
		scriptDict.put("when_value_2", "");
		scriptDict.put("replacement","1");
		scriptDict.put("feed","/DH Page/articles");
		ESCustomHooks.runScript(act, scriptDict);

		//add the article option layer once the view has switched
		String layerViewName = "";
		// The name of the view captured before the push picks the queued layer. Any name other
		// than the two article views gets the "Article Option wo Ads Block" view.
		String viewName = AppResource.getInstance().getViewWithId(currentViewId).getName();
		if (viewName.equals("Article") || viewName.equals("Feature Article")) {
			layerViewName = "ArticleOption";
		} else {
			layerViewName = "Article Option wo Ads Block";
		}
		scriptDict = new HashMap<String, String>();
		scriptDict.put("action", "layer_add");
		scriptDict.put("condition", "");
		scriptDict.put("view", AppResource.getInstance().getApp().getViewIdByViewName(layerViewName));
		scriptDict.put("when_value_1", "");
		scriptDict.put("when_value_2", "");
		// The layer script is not run here. It is tagged with the current view id under
		// postSwitchView and handed to AppResource to run after the view switch; a failure to
		// build it is only logged.
		try {
			Script script = Script.getScriptWithDict(scriptDict);
			script.putAttribute("postSwitchView", currentViewId);
			AppResource.getInstance().addPostSwitchViewScript(script);
		} catch (Exception e) {
			LogMgr.error("CustomHooks", e);
		}
	}


	/**
	 * Adds the photo credit layer, storing the URL-decoded HTML in the dictionary.
	 */
	public void addPhotoCreditLayer(Activity activity, String rawPhotoCreditHTMLStr) {
		// If decoding fails the raw string is kept. URLDecoder also turns each '+' into a space,
		// so a literal plus must arrive as %2B.
		String decodedPhotoCreditHTMLStr = rawPhotoCreditHTMLStr;
		try {
			decodedPhotoCreditHTMLStr = URLDecoder.decode(rawPhotoCreditHTMLStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Set before the layer script runs, so the value is already in the dictionary when the
		// PhotoCredit layer is added.
		DictMgr.getInstance().setDictValue("photocreditHTMLStr", decodedPhotoCreditHTMLStr);
		String photoCreditViewName = "PhotoCredit";
		HashMap<String, String> scriptDict = new HashMap<String, String>();
		scriptDict.put("action", "layer_add");
		scriptDict.put("condition", "");
		scriptDict.put("view", AppResource.getInstance().getApp().getViewIdByViewName(photoCreditViewName));
		scriptDict.put("when_value_1", "");
		scriptDict.put("when_value_2", "");
		ESCustomHooks.runScript(activity, scriptDict);
		if (LogMgr.isLoggable(Log.DEBUG)) {
			System.out.println("bringing in photo credit! ------------------------------");
			System.out.println(decodedPhotoCreditHTMLStr);
		}
	}


}
