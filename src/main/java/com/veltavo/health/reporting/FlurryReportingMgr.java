/*
 * Forwards the app's reporting calls to the Flurry analytics agent as named events, each carrying
 * a small string map keyed by the constants below. The constructor sets the reported version name
 * and stores the API key in a static field. The static session methods reach Flurry only after a
 * manager has been built with a non-null key, so construction has to come before onStartSession.
 * Views send both a "view" event and a page view, while layers, shares, tabs, navigation and video
 * each use their own event name.
 */
package com.veltavo.health.reporting;

import android.content.Context;

import com.veltavo.health.models.blocks.TabBarBlock;
import com.veltavo.health.models.other.ESView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryReportingMgr extends ReportingMgr
{
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String RESULT = "result";
	private static final String URL = "url";
	private static final String TAB = "tab";
	private static final String NAVIGATION = "navigation";
	private static final String VIDEO = "video";
	private static final String LAYER = "layer";
	private static final String VIEW = "view";
	private static final String INDEX = "index";
	
	/**
	 * Static so the static session methods can read it. Each construction overwrites it, and a
	 * dict without "apiKey" stores null, which turns both session methods into no-ops.
	 */
	private static String mApiKey;
	
    public FlurryReportingMgr( HashMap<String, String> dict )
    {
        // Set the version name reported to Flurry
        FlurryAgent.setVersionName( dict.get( "appVersion" ) );
        mApiKey = dict.get( "apiKey" );
    }
    
    public static final void onStartSession( Context context )
    {
    	// With no key no session is started, and onEndSession makes the same check, so starts and
    	// ends stay paired.
    	if( mApiKey != null )
    	{
    		FlurryAgent.onStartSession( context, mApiKey );
    	}
    }
    
    public static final void onEndSession( Context context )
    {
    	if( mApiKey != null )
    	{
    		// Ending a session takes only the context; the key is needed only to start one.
    		FlurryAgent.onEndSession( context );
    	}
    }
    
    @Override
    public String getType()
    {
    	return FLURRY;
    }

    @Override
    public void logActivity( String identifier, String name )
    {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put( ID, identifier );
        
        params.put( NAME, name );
        
        // Activities share the "view" event name with logView but do not count a page view.
        FlurryAgent.onEvent( VIEW, params );
    }

    @Override
    public void logView(ESView view)
    {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put( ID, view.getViewID() );
        
        params.put( NAME, view.getReportingName() );
        
        FlurryAgent.onEvent( VIEW, params );
        // A page view is counted only here, for ESView views, and not for activities or layers.
        FlurryAgent.onPageView();
    }

    @Override
    public void logLayer( ESView view )
    {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put( ID, view.getViewID() );
    	
    	params.put( NAME,  view.getReportingName() );
    	
    	FlurryAgent.onEvent( LAYER, params );
    }
    
    @Override
    public void logShare( String shareType, String shareData, ReportingLogResult result )
    {
    	// Cancel is dropped, so Success, Failure and Unknown reach Flurry, each sent as its
    	// reporting string such as "failure".
    	if( result != ReportingLogResult.Cancel )
    	{
    		// Only log success or failure
    		Map<String, String> params = new HashMap<String, String>();
    		
    		params.put( TYPE, shareType );
    		
    		params.put( VALUE, shareData );
    		
    		params.put( RESULT, result.getReportingString() );
    		
    		FlurryAgent.onEvent( SHARE, params );
    	}
    }
    
    /**
     * Logs a tapped tab with the parameters ID, INDEX (1-based), NAME and VIEW.
     *
     * @param tab - The tab block that was tapped
     * @param parentID - The parent view ID that the tab resides in
     * @param tabIndex - The selected tab index 
     */
    @Override
    public void logTab( TabBarBlock tab, String parentID, int tabIndex )
    {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put( ID, tab.getBlockID() );
    	
    	// The index is sent 1-based, so tabIndex 0 is reported as "1".
    	params.put( INDEX, Integer.toString( tabIndex + 1 ) );
    	
    	params.put( NAME, tab.getName() );
    	
    	// The parent view ID goes under the "view" key, which is also the name of the view event.
    	params.put( VIEW, parentID );
    	
    	FlurryAgent.onEvent( TAB, params );
    }
    
    @Override
    public void logNavigation( String viewID, int navDepth )
    {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put( NAME, viewID );
    	
    	// The depth is sent 1-based, so navDepth 0 is reported as "1".
    	params.put( INDEX, Integer.toString( navDepth + 1 ) );
    	
    	FlurryAgent.onEvent( NAVIGATION, params );
    }
    
    @Override
    public void logVideo( String url, String viewID, String result )
    {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put( URL, url );
    	
    	// The view ID is stored under "value", not "id", in both video methods.
    	params.put( VALUE, viewID );
    	
    	params.put( RESULT, result );
    	
    	FlurryAgent.onEvent( VIDEO, params );
    }

    @Override
    public void logVideoStart( String url, String viewID )
    {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put( URL, url );
    	
    	params.put( VALUE, viewID );
    	
    	// Start and end share the "video" event name and are told apart only by the "result"
    	// parameter, here "videoStart".
    	params.put( RESULT, ReportingMgr.VIDEO_START );
    	
    	FlurryAgent.onEvent(VIDEO, params);
    }


    /**
     * Logs a custom analytics event with optional associated key-value parameters
     *
     * @param eventName  Name to assign this event
     * @param parameters Map of key-value parameters
     */
    public void logCustomEvent( String eventName, HashMap<String, String> parameters )
    {
        // The caller's own keys are passed through unchanged rather than the constants above.
        FlurryAgent.onEvent( eventName, parameters );
    }
}
