package com.veltavo.health.reporting;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.models.blocks.TabBarBlock;
import com.veltavo.health.models.other.ESView;

import java.util.HashMap;

/**
 * Every method except getType is a no-op here, so each service overrides only the calls it
 * reports.
 */
public abstract class ReportingMgr
{
	public static final String EACHSCAPE = "eachscape";
	public static final String OMNITURE = "omniture";
	public static final String FLURRY = "flurry";
	
	/**
	 * These are event names. Omniture matches them against configured events, and Flurry uses them
	 * as event or result names.
	 */
	protected static final String SHARE = "share";
	protected static final String VIDEO_START = "videoStart";
	protected static final String VIDEO_END = "videoEnd";
	
	/**
	 * These strings are result values meant for logVideo.
	 */
	public static final String VIDEO_CANCEL = "cancel";
	public static final String VIDEO_FAILURE = "failure";
	public static final String VIDEO_SUCCESS = "success";
	
	// Enum to handle reporting logging for success/failure/cancel
	public enum ReportingLogResult
	{
		Success ( "success" ),
		Failure ( "failure" ),
		Cancel ( "cancel" ),
		Unknown ( "unknown" );
		
		private final String reportingString;
		private ReportingLogResult( String reportingString )
		{
			this.reportingString = reportingString;
		}
		/**
		 * This returns the lowercase string that is sent to the analytics services.
		 */
		String getReportingString() { return reportingString; }
	}
	
	/* Factory */
	public static ReportingMgr getReportingMgr( HashMap<String, String> dict )
	{
		ReportingMgr reportingMgr = null;
		// The config must contain "type", or equals throws a NullPointerException. An unrecognised
		// type returns null.
		String type = dict.get( "type" );
		if( type.equals( EACHSCAPE ) )
		{
			reportingMgr = new EachscapeReportingMgr( dict );
		}
		else if( type.equals( FLURRY ) )
		{
			reportingMgr = new FlurryReportingMgr( dict );
			// Creating a Flurry manager also records on TrackingMgr that Flurry is present.
			TrackingMgr.getInstance().setHasFlurry( true );
		}
		else if( type.equals( OMNITURE ) )
		{
			reportingMgr = new OmnitureReportingMgr( dict );
		}
		return reportingMgr;
	}
	
	public abstract String getType();
	
	/* Functions */
	public void addReportingData( HashMap<String, String> dict ) {}
	
	/**
	 * Used to track logging events such as:
	 * 
	 * 		_launch_ 		- The app has launched.
	 * 		_terminate_ 	- The app has terminated.
	 * 		_memory_ 		- The app has received a low memory warning.
	 * 		_overflow_		- The log file grew too large and was restarted.
	 * 		_user_			- A user has interacted with the app.
	 * 		_view_			- A view appeared on the screen.
	 * 
	 * @param eventName - The event name.
	 * @param objectType - The type of the object involved. Can be null.
	 * @param objectId - The identifier of the object involved. Can be null.
	 */
	public void logEvent( String eventName, String objectType, String objectId ) {}
	public void logLaunch() {}
	public void logTerminate() {}
	public void logMemoryWarning() {}
	public void logActivity( String viewId, String viewTitle ) {}
	public void logView( ESView view ) {}
	public void logLayer( ESView view ) {}
	/**
	 * Logs a share
	 * @param socialType - The type of share.
	 * @param socialTargetId - The ID of the shared object.
	 * @param result - One of: success, failure, cancel, or unknown.
	 */
	public void logShare( String socialType, String socialTargetId, ReportingLogResult result ) {}
	public void logNavigation( String viewId, int depth ){}
	/**
	 * Logs a tapped tab
	 * @param tab - The tab block that was tapped.
	 * @param sectionId - The section Id that the tapped tab belongs to.
	 * @param tabIndex - The selected tab index.
	 */
	public void logTab( TabBarBlock tab, String sectionId, int tabIndex ){}
	public void logVideoStart( String url, String viewID ) {}
	/**
	 * Logs a video being played.
	 * @param url - The url where the video came from.
	 * @param viewID - The video view ID.
	 * @param result - The reason the playback finished.
	 */
	public void logVideo( String url, String viewID, String result ) {}
	/**
	 * Logs a "user" tap which represents a general interaction with the app such as button taps or video plays.
	 * @param objectType - What kind of object is being tapped such as "b" for Button and "v" for Video. Can be null.
	 * @param objectId - The identifier of the object being tapped. Can be null.
	 */
	public void logUserObjectType(String objectType, String objectId) {}
}
