/*
 * Shows an HtmlBlock's markup in WebViews and routes the links the page opens. Without navigation,
 * getViewLayout builds one WebView, wrapped with zoom controls when zoom is enabled, and
 * refreshView reloads its markup. With navigation, a ViewFlipper holds one page for each cursor
 * index of the navigation datasource, created lazily as swipes move the cursor. The WebViewClient
 * turns special URL prefixes into custom scripts, block events, hook scripts or ACTION_VIEW
 * intents, and leaves other URLs to the WebView. mContext is set in getViewLayout, and link and
 * gesture handling return early or use it from then on.
 */
package com.veltavo.health.controllers.blocks;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.HtmlBlock;
import com.veltavo.health.models.other.EventHandler;
import com.veltavo.health.models.other.scripts.ESEventScripts;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.util.ConnectionChangeReceiver;
import com.veltavo.health.util.HtmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HtmlController extends BlockViewController {
	
	private static final String CLASS_TAG = HtmlController.class.getSimpleName();
	public static final String HOOK = "hook:";
	public static final String EXTERNAL = "external:";
	private static final String SCRIPT = "script:";
	private static final String CUSTOM = "custom";
	private static final String MARKET = "market:";
	private static final String PLAYER = "player:";
	private static final String RTSP = "rtsp:";
	private static final String MP4 = ".mp4";
	private static final String YOU_TUBE = "vnd.youtube";
	private static final String VIDEO_MP4_MIMETYPE = "video/mp4";
	/**
	 * split takes a regular expression in which "|" means alternation, so callers escape it with a
	 * backslash.
	 */
	public static final String SEPARATOR = "|";
	private AppViewControllerActivity mContext;
	private WebView mWebView;

	private ViewFlipper flipper;
	private int mCurrentPosition;
	/**
	 * Lowest and highest cursor indices that have a page in the flipper. Pages sit in ascending
	 * index order: lower ones are inserted at the front and higher ones appended.
	 */
	private int mLowestPosition;
	private int mHighestPosition;

	private Animation slideRightIn;
	private Animation slideLeftOut;
	private Animation slideLeftIn;
	private Animation slideRightOut;
	private GestureDetector gestureDetector = null;
	private boolean allowsNavigation = false;

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Installed only when gestureDetector was created, so gestureDetector is not null
			// here.
			return gestureDetector.onTouchEvent(motionEvent);
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, String.format("[Line: %d] Msg: %s", lineNumber, message));
			}
		}   
	};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Once the activity is gone, every URL is swallowed.
			if (mContext == null || mContext.isFinishing()) {
				return true;
			}
			if (url.startsWith(SCRIPT)) {
				//make a custom named event from the url minus the script: prefix, first letter uppercased, rest lowercased
				// i.e. script:sendPost => customSendpost
				int paramIndex = SCRIPT.length();
				// A bare "script:" does nothing but is still consumed by the final return true.
				if (url.length() > paramIndex) { //some protection when no value is provided after prefix.
					StringBuilder eventSB = new StringBuilder(CUSTOM);
					eventSB.append(url.substring(paramIndex,  paramIndex + 1).toUpperCase());
					eventSB.append(url.substring(paramIndex + 1, url.length()).toLowerCase());
					try {
						ArrayList<Script> scripts = ESEventScripts.getEventScript(eventSB.toString());
						if (scripts != null) {
							EventHandler.runScripts(mContext, scripts, view);
						} else {
							LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT DOES NOT EXIST: " + eventSB.toString());
						}
					} catch (Exception exception) {
						LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT ERROR: " + exception.getLocalizedMessage());
					}
				}
			} else if (url.startsWith("event")) {
				// "event:tap" becomes "tap". Any URL beginning with "event" lands here, and one
				// character after the word is always dropped.
				int startIndex = "event".length() + 1; //for trailing ':'
				getBlock().handleEvent(mContext, url.substring(startIndex), view);
			} else if (url.startsWith(HOOK)) {
				int startIndex = HOOK.length();
				url = url.substring(startIndex);
				HashMap<String, String> attributesMap = new HashMap<String, String>();
				attributesMap.put("action", "pre_hook");
				// Example: "hook:Util|open|42" gives class Util, method open and paramValue 42.
				// Case 3 falls through into default, and any parts past the third are ignored.
				String[] urls = url.split("\\" + SEPARATOR);
				switch (urls.length) {
					case 3:  attributesMap.put("paramValue", urls[2]);//No break until the class and class method are added
					default: attributesMap.put("class", urls[0]);
							 attributesMap.put("method", urls[1]);
							 try
							 {
								 Script hookScript = Script.getScriptWithDict(attributesMap);
								 hookScript.exec(mContext, view);
								 return true;
							 } catch (Exception exception){
							 	LogMgr.error(CLASS_TAG, "Failed Trying to call Hook script: " + exception.getMessage());
							 }
				}
				// Reached when the hook script fails, leaving the URL to the WebView.
				return false;
			} else if (url.startsWith(EXTERNAL) || url.startsWith("tel:") || url.startsWith(YOU_TUBE) || url.contains(MP4) || url.startsWith(RTSP) || url.startsWith(MARKET) || url.startsWith(PLAYER)	) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				if (url.startsWith(EXTERNAL)) {
					int startIndex = EXTERNAL.length();
					url = url.substring(startIndex);
				} else if(url.startsWith(PLAYER)){
					// invoke the player
					if(block.handlesEvent("invokePlayer")){
						//put the url into a global dict
						// set the dict value here
						String playerUrlDict = ((HtmlBlock) block).getPlayerURL();
						
						url = getUrl(url);
						
						if(!TextUtils.isEmpty(playerUrlDict) && !TextUtils.isEmpty(url)){
							DictMgr.getInstance().setDictValue(playerUrlDict, url);
						}else{
							LogMgr.warn(CLASS_TAG, "Missing Value - PlayerUrlDict: " + playerUrlDict + " Url: " + url);
						}
						block.handleEvent(mContext, "invokePlayer", view);
						return true;
					}else{
						url = getUrl(url);
						
						if(TextUtils.isEmpty(url)){
							return true;
						}
					}					
				}
				
				// Only a URL ending in .mp4 gets the explicit video type, so one with .mp4
				// elsewhere is sent with data only.
				if(url.endsWith(MP4)){
					intent.setDataAndType(Uri.parse(url), VIDEO_MP4_MIMETYPE);
				}else{
					intent.setData(Uri.parse(url));
				}	
				
				mContext.startActivity(intent);			
			} else {
				// let WebView(maybe new WebView/server page) handle the url 
				return false;
			}
			
			// Every branch that reaches this point has handled the URL, so the WebView must not
			// load it.
			return true;
		}
		
		/**
		 * get video url
		 * 1,get first if mobile is not in WIFI
		 * 2,get second if mobile is in WIFI
		 * 3,get second if first is empty
		 */
		private String getUrl(String url){
			// Only the first two "|"-separated parts are used. Example: "player:a.mp4|b.mp4"
			// yields b.mp4 on Wi-Fi and a.mp4 otherwise, while "player:|b.mp4" yields b.mp4 on any
			// connection.
			String destUrl = url.substring(PLAYER.length(), url.length());
			
			String[] infos = destUrl.split("\\" + SEPARATOR);
			int position = 1;
			String firstUrl = destUrl;
			String secondUrl = null;
			for (String info : infos) {				
				if (position == 1) {
					firstUrl = info;
				}else{
					if (position == 2) {
						secondUrl = info;
						break;
					}					
				}
				
				position++;
			}
			
			destUrl = firstUrl;
			int connectivityType = ConnectionChangeReceiver.getConnectivityType();
			/**
			 * ConnectivityManager.TYPE_MOBILE = 0
			 * ConnectivityManager.TYPE_WIFI = 1
			 */
			if(TextUtils.isEmpty(destUrl) || connectivityType == ConnectivityManager.TYPE_WIFI && !TextUtils.isEmpty(secondUrl)){
				destUrl = secondUrl;
			}
			
			return destUrl;
		}
	};
	
	public HtmlController(Block block) {
		super(block);
		allowsNavigation = block.allowsNavigation();		
		// The detector exists only when something consumes gestures, and getWebView attaches the
		// touch listener only in that case.
		if (allowsNavigation || block.handlesEvent("swipeLeft") || block.handlesEvent("swipeRight") || block.handlesEvent("tap")) {
			gestureDetector = new GestureDetector(new MyGestureDetector()); 
		}
	}

	@Override
	public Class getBlockClass() {
		return HtmlBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		ViewGroup layout;
		mContext = context;
		// The flipper starts empty, and refreshView adds its first page through setMarkUp(null).
		if (allowsNavigation) {
			slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
			slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
			slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
			slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
			flipper = new ViewFlipper(context);
			layout = flipper;
		} else {
			mWebView = getWebView(context);
			if (((HtmlBlock) block).enableZoom()) {
				layout = getLayoutWithZoom(mWebView);
			} else {
				layout = new FrameLayout(context);
				layout.addView(mWebView);
			}
		}
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// With padding the background goes on the container, and without padding getWebView puts
		// it on the WebView itself.
		if(block.hasPadding()) {
			setLayoutBackground(context, layout, block);
		}
		return layout;
	}

	public void refreshView() {
		if (mWebView != null) {
			setMarkUp(mWebView);
		} else {
			// Flipper children are WebViews or zoom layouts built by getLayoutWithZoom.
			View currentView = flipper.getCurrentView();
			if (currentView == null) {
				setMarkUp(null);
			} else if (currentView instanceof WebView) {
				setMarkUp((WebView) currentView);
			} else {
				// with zoom, the page is the first child of its zoom layout
				setMarkUp((WebView) ((ViewGroup) currentView).getChildAt(0));
			}
		}		
	}

	private void setMarkUp(WebView newView) {
		if (newView == null) {
			newView = getWebView(mContext);
			// The first page is tagged with the current cursor index so that canFlip can find it
			// with findViewWithTag, and both bounds start at that index.
			mLowestPosition = mHighestPosition = getCurrentPosition();
			newView.setTag(mLowestPosition);
			if (((HtmlBlock) block).enableZoom()) {
				flipper.addView(getLayoutWithZoom(newView));
			} else {
				flipper.addView(newView);
			}
		}
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, String.format("Markup: %s", HtmlUtil.forHTML(((HtmlBlock) block).getMarkUp())));
		}
		// Loading a blank page first clears the previous content. The asset base URL lets the
		// markup reference files bundled in the app's assets.
		newView.loadDataWithBaseURL(null,"", null, "UTF-8", "about:blank");
		newView.loadDataWithBaseURL("file:///android_asset/", ((HtmlBlock) block).getMarkUp(), null, "utf-8", "about:blank");
	}

	protected ViewGroup getLayoutWithZoom(WebView webView) {
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.addView(webView);
		View zoomControl = webView.getZoomControls();
		RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(zoomControl, zoomParams);
		// The zoom controls are placed bottom centre but start hidden.
		zoomControl.setVisibility(View.GONE);
		return layout;		
	}

	private WebView getWebView(AppViewControllerActivity context) {		
		WebView webView = new WebView(context);
		webView.setWebChromeClient(chromeClient);	
		if (((HtmlBlock) block).enableZoom()) {
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
         }
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		if(!block.hasPadding()) {
			setLayoutBackground(context, webView, block);
		}
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setPluginsEnabled(true);
		
		if (gestureDetector != null) {
			webView.setOnTouchListener(onTouchListener);
		}
		
		webView.setWebViewClient(webViewClient);
		return webView;
	}

	//flipper/paging methods	
	private int getCurrentPosition() {
		QueryResults qr = getQueryResults();
		// Without results, the page index is 0.
		return (qr != null) ?  qr.getCursorIndex() : 0; 
	}

	private QueryResults getQueryResults() {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(block.getNavigationDatasource());
		return queryMgr.getCurrentQueryResults();		
	}
	
	private boolean canFlip(boolean back) {
		QueryResults qr = getQueryResults(); 
		// The cursor moves by one in the swipe direction. If it reads back unchanged, there is no
		// flip and no page is created.
		int oldCursor = qr.getCursorIndex();
		int newCursor = (back) ? qr.getCursorIndex() - 1 : qr.getCursorIndex() + 1;
		qr.setCursorIndex(newCursor);
		if (oldCursor == qr.getCursorIndex()) {
			return false;
		}
		mCurrentPosition = newCursor;
		// A page already built for this index is reused and only reloaded by setMarkUp below.
		WebView view = (WebView) flipper.findViewWithTag(mCurrentPosition);
		if (view == null) {
			view = getWebView(mContext);
			view.setTag(mCurrentPosition);
			if (back) {
				if (mCurrentPosition < mLowestPosition) {
					mLowestPosition = mCurrentPosition;
					if (((HtmlBlock) block).enableZoom()) {
						flipper.addView(getLayoutWithZoom(view), 0);
					} else {
						flipper.addView(view, 0);
					}
				}
			} else if (mCurrentPosition > mHighestPosition) {
				mHighestPosition = mCurrentPosition;
				if (((HtmlBlock) block).enableZoom()) {
					flipper.addView(getLayoutWithZoom(view), flipper.getChildCount());
				} else {
				flipper.addView(view, flipper.getChildCount());
				}
			}			
		}
		setMarkUp(view);
		return true; 
	}
	
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A fling is a horizontal swipe when the vertical drift is under 250, the horizontal
		 * travel is over 120 and the horizontal speed is over 200 per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		@Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean result = false;
			// The block's "tap" handlers get the first chance, and the default listener's result
			// is used only when they return false.
			result = block.handleEvent(mContext, "tap", null);
			if (!result) {
				result = super.onSingleTapConfirmed(e);
			}
	        return result;
	    }
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			float verticalDiff = Math.abs(e1.getY() - e2.getY());
			try {
				if (verticalDiff < SWIPE_MAX_OFF_PATH) {
					// right to left swipe
					if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (allowsNavigation && canFlip(false)) {
							flipper.setInAnimation(slideRightIn);
							flipper.setOutAnimation(slideLeftOut);
							flipper.showNext();
							result = true;
						}
						// The swipe event fires whether or not a page flip happened.
						block.handleEvent(mContext, "swipeLeft", null);
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (allowsNavigation && canFlip(true)) {
							flipper.setInAnimation(slideLeftIn);
							flipper.setOutAnimation(slideRightOut);
							// The lowest page is always child 0, so it is shown directly instead
							// of stepping back.
							if (mLowestPosition == mCurrentPosition) {
								flipper.setDisplayedChild(0);
							} else {
								flipper.showPrevious();
							}
							result = true;
						}
						block.handleEvent(mContext, "swipeRight", null);
					}
				}
			} catch (Exception e) {
				LogMgr.warn(CLASS_TAG, e);
			}
			
			return result;
		}
	}}
