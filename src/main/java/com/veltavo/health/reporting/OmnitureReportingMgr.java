/*
 * Sends view, share and video events to Omniture's AppMeasurement, which is configured from the
 * dict when the object is built. Variables arrive through addReportingData. Each tracked event
 * sends every variable that has no event set, plus those tied to that event, and their values are
 * expanded through ReportingVar. Shares and video starts are sent only when some variable names
 * that event.
 */
package com.veltavo.health.reporting;

import android.text.TextUtils;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.util.Util;
import com.omniture.android.AppMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class OmnitureReportingMgr extends ReportingMgr
{
	private static final String REPORTING_SUITE_ID = "reportingSuiteId";
	private static final String TRACKING_SERVER = "trackingServer";
	private static final String TRACKING_SERVER_SECURE = "trackingServerSecure";
	private static final String VISITOR_NAMESPACE = "visitorNamespace";
	private static final String DC = "dc";
	private static final String SSL = "ssl";

	private ArrayList<ReportingVar> mReportingVars = new ArrayList<ReportingVar>();
	private Set<String> mEventList = new HashSet<String>();

	/**
	 * One AppMeasurement instance, obtained in initialize. Every track call depends on the
	 * constructor having run initialize.
	 */
	private AppMeasurement s;
	
	public OmnitureReportingMgr(HashMap<String, String> dict)
	{
		initialize( dict );
	}
	
	@Override
	public String getType()
	{
		return OMNITURE;
	}

	@Override
	public void addReportingData(HashMap<String, String> dict)
	{
		ReportingVar var = new ReportingVar( dict );
		mReportingVars.add( var );
		// Only event names collected here enable logShare and logVideoStart. A variable with a
		// blank event applies to every event but enables none.
		if( !TextUtils.isEmpty( var.getEvent() ) )
		{
			mEventList.add( var.getEvent() );
		}
	}
	
	@Override
	public void logView(ESView view) {
        // Views are always tracked, with no check against mEventList.
        s.track(getCurrentTrackingDictForEvent("view"));
	}

	@Override
	public void logShare( String shareType, String shareData, ReportingLogResult result )
	{
		// Sent only when a variable names "share" and the share was not cancelled.
		if( mEventList.contains( SHARE ) && result != ReportingLogResult.Cancel )
		{
			s.trackLink( shareData, "o", shareType, getCurrentTrackingDictForEvent( SHARE ) );
		}
	}
	
	@Override
	public void logVideoStart( String url, String viewID )
	{
		if( mEventList.contains( VIDEO_START ) )
		{
			s.trackLink( url, "o", viewID, getCurrentTrackingDictForEvent( VIDEO_START ) );
		}
	}
	
	@Override
	public void logVideo( String url, String viewID, String result )
	{
		// A video end is sent when videoEnd is configured, or whenever result is not
		// VIDEO_SUCCESS. result must not be null.
		if( mEventList.contains( VIDEO_END ) || !result.equals( VIDEO_SUCCESS ) )
		{
			s.trackLink( url, "o", viewID, getCurrentTrackingDictForEvent( VIDEO_END ) );
		}
	}
	
	/**
	 * Builds the variable map sent with one tracked event.
	 */
	private HashMap<String, String> getCurrentTrackingDictForEvent( String event )
	{
		HashMap<String, String> varsForEvent = new HashMap<String, String>();
		
		for( ReportingVar var:mReportingVars )
		{
			// Blank-event variables always match. With {a, event ""} and {b, event "share"},
			// "share" sends a and b while "view" sends only a. If two variables share a name, the
			// later one overwrites the earlier in the map.
			if( TextUtils.isEmpty( var.getEvent() ) || var.getEvent().equals( event ) )
			{
				varsForEvent.put( var.getName(), var.getValue() );
			}
		}
	
		return varsForEvent;
	}

	private void initialize( HashMap<String, String> dict )
	{
		s = AppMeasurement.getInstance( AppResource.getInstance() );
		s.dc = dict.get( DC );
		
		s.account = dict.get( REPORTING_SUITE_ID );
		s.trackingServer = dict.get( TRACKING_SERVER );
		s.trackingServerSecure = dict.get( TRACKING_SERVER_SECURE );
		s.visitorNamespace = dict.get( VISITOR_NAMESPACE );
	
		// The "ssl" entry is converted to a boolean through Util.getBool.
		s.ssl = Util.getBool( dict.get( SSL ) );
		
		s.debugTracking = AppResource.getInstance().isAdHocBuild(); // All ad hoc builds have debug on
	}
}
