/*
 * Shows a block's HTML markup in a WebView and turns link taps into app actions. getViewLayout
 * builds the WebView and keeps the activity in mContext, which the link handler needs; refreshView
 * then loads the markup. Links starting with "event" fire a block event, and links starting with
 * "script:" run a named custom script. Any other link is left to the WebView to load.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.EmbeddedBrowserBlock;
import com.veltavo.health.models.other.EventHandler;
import com.veltavo.health.models.other.scripts.ESEventScripts;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.util.HtmlUtil;

import java.util.ArrayList;

public class EmbeddedBrowserController extends BlockViewController {
	
	private static final String CLASS_TAG = EmbeddedBrowserController.class.getSimpleName();
	private static final String CUSTOM = "custom";
	private static final String SCRIPT = "script:";
	
	private WebView  mWebView;
	private AppViewControllerActivity mContext;
	
	/**
	 * Sends page console output to the app log, but only when INFO logging is on.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, String.format("[Line: %d] Msg: %s", lineNumber, message));
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Once the activity is gone or finishing, every link is swallowed, so no event or
			// script runs against a dead context.
			if (mContext == null || mContext.isFinishing()) {
				return true;
			}
			if (url.startsWith("event")) {
				// Skips the prefix and one separator character, so "event:tap" yields the event
				// name "tap".
				String eventName = url.substring("event".length()+1);
				getBlock().handleEvent(mContext, eventName, view);
				return true;
			} else if (url.startsWith(SCRIPT)) {
				int scriptNameStartPos = SCRIPT.length();
				if (url.length() > scriptNameStartPos) {
					// Builds the script name as "custom" plus the suffix with its first letter
					// upper case and the rest lower case, so "script:REFRESH" looks up
					// "customRefresh".
					int firstLetterPos = scriptNameStartPos;
					StringBuilder builder = new StringBuilder(CUSTOM);
					// grab the first letter after the "script:" prefix and capitalize it
					builder.append(url.substring(firstLetterPos, firstLetterPos+1).toUpperCase());
					// grab the rest of the word and lower case it
					builder.append(url.substring(firstLetterPos+1,url.length()).toLowerCase());
					String customScriptName = builder.toString();
					// A missing script is only logged, and any exception from the lookup or the
					// run is caught and logged, so a bad link cannot crash the page.
					try {
						ArrayList<Script> scripts = ESEventScripts.getEventScript(customScriptName);
						if (scripts != null) {
							EventHandler.runScripts(mContext, scripts, view);
						} else {
							LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT DOES NOT EXIST: " + customScriptName);
						}
					} catch (Exception e) {
						LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT ERROR: " + e.getLocalizedMessage());
					}
				}
				// A bare "script:" with no name is still consumed here and does nothing.
				return true;
			}
			return false;
		}
	};
	
	public EmbeddedBrowserController(Block block) {
		super(block);
	}
	
	@Override
	public Class getBlockClass() {
		return EmbeddedBrowserBlock.class;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// mContext must be set before any link is tapped, because the link handler reads it.
		mContext = context;
		mWebView = getWebView(context);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return mWebView;
	}
	
	@Override
	public void refreshView() {
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, String.format("Markup: %s", HtmlUtil.forHTML(((EmbeddedBrowserBlock)this.block).getMarkUp())));

		// Loads an empty page first so the previous content is cleared before the block's markup
		// goes in.
		this.mWebView.loadDataWithBaseURL(null, "", null, "UTF-8", "about:blank");
		// The asset base URL lets relative paths in the markup resolve to files bundled in the
		// app's assets.
		this.mWebView.loadDataWithBaseURL("file:///android_asset/", ((EmbeddedBrowserBlock)this.block).getMarkUp(), null, "utf-8", "about:blank");
	}
	
	private WebView getWebView(AppViewControllerActivity context) {
		WebView webView = new WebView(context);
		
		// setup view
		webView.setBackgroundColor(Color.TRANSPARENT);
		setLayoutBackground(context, webView, this.block);	
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// setup WebSettings
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setPluginsEnabled(true);
		
		// setup WebViewClient and WebChromeClient
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		
		return webView;
	}
}
