/*
 * Gives the twitter scripts their two entry points. Both only check for a consumer key in
 * ESPrivateData and show a warning dialog on the activity when there is none.
 */
package com.veltavo.health.managers;

import android.app.AlertDialog;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.other.scripts.ESPrivateData;
import com.veltavo.health.util.Util;

/**
 * Signs in to Twitter and posts for the twitter_login and twitter_post scripts. Like
 * FacebookMgr.getInstance, every call first needs the app's Twitter consumer key: without one
 * the user is warned and nothing is sent.
 */
public class TwitterMgr
{
	/**
	 * The signed-in user's name and picture, read by [[sys:twitterUsername]] and
	 * [[sys:twitterPicture]]; null while nobody is signed in.
	 */
	public static String mScreenName;
	public static String mPictureUrl;

	/**
	 * The warning dialog is built and shown on this activity.
	 */
	private AppViewControllerActivity mActivity;

	public TwitterMgr(AppViewControllerActivity activity)
	{
		mActivity = activity;
	}

	public void login()
	{
		checkConsumerKey();
	}

	public void post(String message, String reportingValue, boolean silent, String shortener)
	{
		checkConsumerKey();
	}

	/**
	 * Warns when the key is missing. The app carries no Twitter client, so nothing follows the
	 * check.
	 */
	private void checkConsumerKey()
	{
		// Any non-null key, whatever its content, ends the check without a dialog.
		if (Util.getESPrivateString(ESPrivateData.ESTwitterConsumerKey) != null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Warning");
		builder.setMessage("A Twitter Consumer Key must be specified");
		builder.create().show();
	}
}
