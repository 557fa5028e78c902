// Stand-in for the Twitter sign-in and posting service: it is never logged in, so login does nothing and a post is reported as failed.
package com.veltavo.health.managers;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.reporting.ReportingMgr;

public class TwitterMgr
{
	private static final String CLASS_TAG = TwitterMgr.class.getSimpleName();

	/**
	 * The signed-in user's name and picture, read by [[sys:twitterUsername]] and
	 * [[sys:twitterPicture]]; null while nobody is signed in.
	 */
	public static String mScreenName;
	public static String mPictureUrl;

	public TwitterMgr(AppViewControllerActivity activity)
	{
	}

	public void login()
	{
		LogMgr.info(CLASS_TAG, "Twitter sign-in is not available");
	}

	public void post(String message, String reportingValue, boolean silent, String shortener)
	{
		LogMgr.info(CLASS_TAG, "Twitter post not sent: not logged in");
		TrackingMgr.getInstance().logShare("twitter", reportingValue, ReportingMgr.ReportingLogResult.Failure);
	}
}
