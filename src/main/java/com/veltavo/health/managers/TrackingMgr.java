/*
 * Fans every tracking call out to each registered ReportingMgr, in list order. Each log method is
 * the same loop over one shared list, so a manager added by the parser receives every later event.
 * Because the list is a CopyOnWriteArrayList, each loop walks a snapshot. Adding or replacing a
 * manager during a loop therefore neither disturbs that loop nor throws.
 */
package com.veltavo.health.managers;

import com.veltavo.health.models.blocks.TabBarBlock;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.reporting.EachscapeReportingMgr;
import com.veltavo.health.reporting.ReportingMgr;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that hands every tracking call on to each reporting manager the app definition
 * configures (added by the parser through addReportingMgr).
 */
public class TrackingMgr
{
	/**
	 * Created lazily in getInstance. That method is synchronized, so two threads cannot create two
	 * instances.
	 */
	private static TrackingMgr sharedMgr;

	/**
	 * Calls arrive from the UI thread and from timer threads.
	 */
	private final CopyOnWriteArrayList<ReportingMgr> mReportingMgrs = new CopyOnWriteArrayList<ReportingMgr>();
	private boolean mHasFlurry;

	private TrackingMgr()
	{
	}

	public static synchronized TrackingMgr getInstance()
	{
		if (sharedMgr == null)
			sharedMgr = new TrackingMgr();
		return sharedMgr;
	}

	/**
	 * A manager replaces the one of its type, so a definition parsed again (a restart) does not
	 * report everything twice.
	 */
	public void addReportingMgr(ReportingMgr reportingMgr)
	{
		// A null manager is ignored.
		if (reportingMgr != null)
		{
			// When no manager of the type exists, remove(null) changes nothing, so the first
			// manager of a type is simply appended. A replacement also goes to the end of the
			// list, which changes the order in which managers are called.
			mReportingMgrs.remove(getReportingMgrByType(reportingMgr.getType()));
			mReportingMgrs.add(reportingMgr);
		}
	}

	/**
	 * @return the first configured manager of the type (e.g. ReportingMgr.FLURRY), or null
	 */
	public ReportingMgr getReportingMgrByType(String type)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
		{
			// Each registered manager's getType() must be non-null, because equals is called on
			// it. A null type argument matches nothing and returns null.
			if (reportingMgr.getType().equals(type))
				return reportingMgr;
		}
		return null;
	}

	public void setHasFlurry(boolean hasFlurry)
	{
		mHasFlurry = hasFlurry;
	}

	public void logLaunch()
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logLaunch();
	}

	public void logTerminate()
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logTerminate();
	}

	public void logMemoryWarning()
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logMemoryWarning();
	}

	public void logActivity(String id, String name)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logActivity(id, name);
	}

	public void logView(ESView view)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logView(view);
	}

	/**
	 * Only the Eachscape manager records a return to a view.
	 */
	public void logBack(ESView view)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
		{
			// Managers of any other class never receive logBack. Subclasses of
			// EachscapeReportingMgr do receive it.
			if (reportingMgr instanceof EachscapeReportingMgr)
				((EachscapeReportingMgr) reportingMgr).logBack(view);
		}
	}

	public void logLayer(ESView view)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logLayer(view);
	}

	public void logVideo(String url, String reportingValue, String result)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logVideo(url, reportingValue, result);
	}

	public void logTab(TabBarBlock tab, String sectionId, int tabIndex)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logTab(tab, sectionId, tabIndex);
	}

	public void logNavigation(String viewId, int depth)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logNavigation(viewId, depth);
	}

	public void logShare(String socialType, String socialTargetId, ReportingMgr.ReportingLogResult result)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logShare(socialType, socialTargetId, result);
	}

	public void logUserObjectType(String objectType, String objectId)
	{
		for (ReportingMgr reportingMgr : mReportingMgrs)
			reportingMgr.logUserObjectType(objectType, objectId);
	}
}
