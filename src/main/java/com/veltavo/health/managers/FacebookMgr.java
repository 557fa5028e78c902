/*
 * Drives one Facebook action at a time (login, a feed story published through a dialog, or a photo
 * upload), using mPendingAction as shared state. Each public entry point refuses to start while
 * another action is pending, stores what it needs in a FacebookStory or FacebookUpload, then
 * either authorizes first or, if a user name and a valid session already exist, continues
 * directly. After authorization LoginDialogListener calls requestUserInfo, which fetches the name
 * and picture and then dispatches on mPendingAction to the publish dialog, the upload, or login
 * completion. Results go through finishWithSuccess or finishWithFailure, which reset the action to
 * None, drop the pending data and post a view event through AppResource. Silent publishing skips
 * this state.
 */
package com.veltavo.health.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.scripts.ESPrivateData;
import com.veltavo.health.reporting.ReportingMgr.ReportingLogResult;
import com.veltavo.health.util.Util;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This is a wrapper around the Facebook object.  This object will drive the
 * connection to Facebook, publish stories to the feed, upload images, login
 * as well as profile pictures.
 */
public class FacebookMgr {

	/**
	 * Created by the first getInstance call that passes the key check, then shared by every later
	 * caller regardless of which activity asks.
	 */
	private static FacebookMgr mInstance;
	private Facebook mFacebook;
	/**
	 * Filled only by requestUserInfo. A non-null name together with a valid session counts as
	 * logged in, and a null picture URL forces a fresh user-info request before a publish or
	 * upload continues.
	 */
	private String mUserName;
	private String mUserPictureUrl;

	
	/**
	 * Creates the Facebook object and starts with no pending action.
	 */
	private FacebookMgr() {
		mFacebook = new Facebook();
		mPendingAction = FacebookMgrAction.None;
	}
	
	
	/**
	 * Used to grab an instance of the facebook manager.
	 * @return Will deliver null if a Facebook ID was not properly retrieved.
	 */
	public static FacebookMgr getInstance(Activity activity) 
	{
		// With no key configured the user sees a warning dialog and null is returned without
		// creating the singleton, so callers must null-check the result on every call.
		if (Util.getESPrivateString(ESPrivateData.ESFacebookApiKey) == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("Warning");
	        builder.setMessage("A Facebook Applicaton ID must be specified");
	        builder.create().show();
	        return null;
		}
		
		if (mInstance == null) {
			mInstance = new FacebookMgr();
		}
		return mInstance;
	}
	
	
	/**
	 * With silentlyCreated the story goes straight to the feed and pending state is not touched.
	 * Otherwise the story is stored and the flow goes to authorize, requestUserInfo or the dialog
	 * depending on login state, and the outcome arrives later through StreamDialogListener.
	 */
	public void publishStoryWithPrompt(Activity activity, String prompt, String linkText, 
			String linkUrl, String imageUrl, String description, boolean silentlyCreated, final String reportingValue)
	{
		if (silentlyCreated) {
			//Call another method to handle this silently
			publishSilentStoryWithPrompt(prompt, linkText, linkUrl, imageUrl, description, reportingValue);
		}		
		else {
			// make sure another action isn't running
			if (mPendingAction != FacebookMgrAction.None) {
				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
				// The busy check fires the failure event so the UI is not left waiting, while the
				// action already running is left as it is.
				AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateFailure");	
				return;
			}
			
			// for now, now we will build our story we want to present
			mPendingAction = FacebookMgrAction.Publish;
			mPendingStory = new FacebookStory();
			mPendingStory.mPrompt = prompt;
			mPendingStory.mLinkText = linkText;
			mPendingStory.mLinkUrl = linkUrl;
			mPendingStory.mImageUrl = imageUrl;
			mPendingStory.mDescription = description;
			mPendingStory.mReportingValue = reportingValue;
			
			// if we are logged in, well, show the dialog, else login
			if ((mUserName != null) && mFacebook.isSessionValid()) {
				
	            // request the user information
				if (mUserPictureUrl == null) {
					// requestUserInfo reaches showPublishDialog because mPendingAction is already
					// Publish at this point.
					requestUserInfo(activity);
				}
				else {
					showPublishDialog(activity);
				}
			}
			else {
	            // mPendingAction must be set before this call, because LoginDialogListener resumes
	            // the flow through requestUserInfo, which reads it to decide what to do next.
	            mFacebook.authorize(activity, Util.getESPrivateString(ESPrivateData.ESFacebookApiKey), PERMISSIONS, new LoginDialogListener(activity));
			}
		}
	}
	
	/**
	 * Follows the same flow as publishStoryWithPrompt, with a FacebookUpload as the pending data.
	 * The bitmap is recycled once it has been compressed and again when the action finishes, so
	 * the caller must not use it after passing it in.
	 */
	public void uploadImage(Activity activity, Bitmap image, String caption, final String reportingValue) 
	{
		// make sure another action isn't running
		if (mPendingAction != FacebookMgrAction.None) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
			AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateFailure");
			return;
		}
		
		{
			// for now, now we will build our image we want to present
			mPendingAction = FacebookMgrAction.Upload;
			mPendingUpload = new FacebookUpload();
			mPendingUpload.caption = caption;
			mPendingUpload.bitmap = image;
			mPendingUpload.reportingValue = reportingValue;
			
			// see if we are logged and good...
			if ((mUserName != null) && mFacebook.isSessionValid()) {
				
	            // request the user information
				if (mUserPictureUrl == null) {
					requestUserInfo(activity);
				}
				else {
					// Calls the private one-argument overload, which does the actual upload.
					uploadImage(activity);
				}
			}
			else {
	            mFacebook.authorize(activity, Util.getESPrivateString(ESPrivateData.ESFacebookApiKey), PERMISSIONS, new LoginDialogListener(activity));
			}
		}
	}

	// Makes a SILENT Facebook post without user feedback
	public void publishSilentStoryWithPrompt(final String prompt, final String linkText,
			final String linkUrl, final String imageUrl, final String description, final String reportingValue) 
	{
		// Without a valid session nothing is posted and no share is tracked.
		if (!mFacebook.isSessionValid()) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG,"Facebook Silent not valid session/logged in yet");
			return;
		}
	
		// otherwise story it
		new Thread() 
		{
			@Override
			public void run() {
				// The story is built on the worker thread from the final parameters;
				// reportingValue is not put on it because it is only used for tracking.
				FacebookStory story = new FacebookStory();
				story.mPrompt = prompt;
				story.mLinkText = linkText;
				story.mLinkUrl = linkUrl;
				story.mImageUrl = imageUrl;
				story.mDescription = description;
				try {
					if (LogMgr.isLoggable(Log.INFO))
						LogMgr.info(CLASS_TAG, "Facebook Silent Post");
					// A blocking Graph API call on this worker thread, using the bundle from
					// getGraphAPIBundle. Any exception is only logged, and the caller is never
					// told the outcome.
					mFacebook.request("me/feed", story.getGraphAPIBundle(), "POST");
					
				}
				catch (Exception ex) {
					LogMgr.warn(CLASS_TAG, ex);
				}
			}
		}.start();
		// tracking assumes we silently posted...
		TrackingMgr.getInstance().logShare("facebook", reportingValue, 
				ReportingLogResult.Unknown);
	}
		
	/**
	 * If the user is already logged in, success fires at once and no pending action is set.
	 * Otherwise Login is recorded so that requestUserInfo ends in finishWithSuccess.
	 */
	public void login(Activity activity) 
	{
		// make sure another action isn't running
		if (mPendingAction != FacebookMgrAction.None) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
			AppResource.getInstance().handleViewEventUsingHandler("facebookLoginFailure");	
			return;
		}
		
		// just log us in if we aren't already logged in
		if ((mUserName != null) && mFacebook.isSessionValid()) {
			AppResource.getInstance().handleViewEventUsingHandler("facebookLoginSuccess");
		}
		else {
			mPendingAction = FacebookMgrAction.Login;
            mFacebook.authorize(activity, Util.getESPrivateString(ESPrivateData.ESFacebookApiKey), PERMISSIONS, new LoginDialogListener(activity));
		}
	}
	
	/**
	 * Grabs the current user name.  This will be null if not logged in.
	 */
	public String getUserName()
	{
		return mUserName;
	}
	
	/**
	 * Grabs the users image URL.  This will be null if not logged in.
	 */
	public String getUserPictureUrl()
	{
		return mUserPictureUrl;
	}
	
	
    /**
     * Requests the user's name and picture, then continues the pending action.
     */
    private void requestUserInfo(Activity activity) {
    	// Asks the Graph API for "me", limited to the name and picture fields. getString throws if
    	// either key is absent, which lands in the catch block and fails the pending action.
    	// Publish leads to the dialog, Upload to the upload, and any other state to
    	// finishWithSuccess.
    	try {
    		Bundle params = new Bundle();
    		params.putString(FIELDS, FIELDS_VALUES);
    		JSONObject response = new JSONObject(mFacebook.request("me", params));
 		    
    		// set them
    		mUserName = response.getString(NAME);
    		mUserPictureUrl = response.getString(PICTURE);
    		if (LogMgr.isLoggable(Log.INFO))
    			LogMgr.info(CLASS_TAG, 
    					String.format("got username %s picture %s", mUserName, mUserPictureUrl));
    	
    		// alright let's now display whatever it is we're trying to do...
    		if (mPendingAction == FacebookMgrAction.Publish) {
    			showPublishDialog(activity);
    		}
    		else if (mPendingAction == FacebookMgrAction.Upload) {
    			uploadImage(activity);
    		}
    		else {
    			finishWithSuccess();
    		}
		} catch (Exception ex) {
			LogMgr.warn(CLASS_TAG, ex);
			finishWithFailure();
		}
    }
    
    /**
     * Uses the "photos.upload" method parameter instead of a graph path. The caption is added only
     * when it is non-empty.
     */
    private void uploadImage(Activity activity) {
    	// build your special image upload bundle
    	Bundle params = new Bundle();
    	params.putString("method", "photos.upload");
    	if (!TextUtils.isEmpty(mPendingUpload.caption)) {
    		params.putString("caption", mPendingUpload.caption);
    	}
    	
    	Bitmap bitmap = mPendingUpload.bitmap;
    	// With no bitmap the upload fails at once through finishWithFailure.
    	if (bitmap != null)
    	{
    		// Shown under UPLOAD_IMAGE_LOADING_ID so that UploadImageListener.removeDialog can
    		// close it when the request ends.
    		ProgressDialog dialog = new ProgressDialog(activity);
    		dialog.setMessage("Uploading Image...");
    		Util.showDialog(activity,
    				UPLOAD_IMAGE_LOADING_ID, dialog);
    		
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	// JPEG at quality 100; the compressed bytes travel under the "picture" key.
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    	params.putByteArray("picture", baos.toByteArray());
	    	// Recycled once its bytes are copied out, so the bitmap still referenced by
	    	// mPendingUpload must not be drawn or compressed again.
	    	bitmap.recycle();
	    	
	    	try {
				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "Facebook Upload Image Post");
				
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
				// A null graph path combined with the "method" parameter sends the request as a
				// REST call. The result arrives asynchronously at UploadImageListener.
				asyncRunner.request(null, params, "POST", new UploadImageListener(activity));
			}
			catch (Exception ex) {
				LogMgr.warn(CLASS_TAG, ex);
			}
    	}
    	else {
    		// nothing to send: the upload ends as failed, which frees the next action
    		finishWithFailure();
    	}
    }
	

    /**
     * Opens the "stream.publish" dialog with the prompt as message. The attachment can be null
     * when the story has no link, description or image.
     */
    private void showPublishDialog(Activity activity) {
		Bundle params = new Bundle();
		params.putString("message", mPendingStory.mPrompt);
		params.putString("attachment", mPendingStory.getAttachment());
		mFacebook.dialog(activity, "stream.publish", params, new StreamDialogListener());
    }
    
	/**
	 * Branches on the pending action. Upload also recycles the stored bitmap, and anything other
	 * than Publish or Upload is reported as a login success.
	 */
	private void finishWithSuccess() {
		if (mPendingAction == FacebookMgrAction.Publish) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Publish Succeeded");
			mPendingAction = FacebookMgrAction.None;
			mPendingStory = null;
			AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateSuccess");
		}
		else if (mPendingAction == FacebookMgrAction.Upload) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Image Upload Succeeded");
			mPendingAction = FacebookMgrAction.None;
			Bitmap bitmap = mPendingUpload.bitmap;
			mPendingUpload = null;
			if (bitmap != null) {
				bitmap.recycle();
			}
			AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateSuccess");
		}
		else {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Login Succeeded");
			mPendingAction = FacebookMgrAction.None;
			AppResource.getInstance().handleViewEventUsingHandler("facebookLoginSuccess");		
		}
	}
	
	/**
	 * Mirrors finishWithSuccess. None also falls into the last branch and fires
	 * facebookLoginFailure.
	 */
	private void finishWithFailure() {
		if (mPendingAction == FacebookMgrAction.Publish) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Publish Failed");
			mPendingAction = FacebookMgrAction.None;
			mPendingStory = null;
			AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateFailure");		
		} else if (mPendingAction == FacebookMgrAction.Upload) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Image Upload Failed");
			mPendingAction = FacebookMgrAction.None;
			Bitmap bitmap = mPendingUpload.bitmap;
			mPendingUpload = null;
			if (bitmap != null) {
				bitmap.recycle();
			}
			AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateFailure");		
		} else {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Login Failed");
			mPendingAction = FacebookMgrAction.None;
			AppResource.getInstance().handleViewEventUsingHandler("facebookLoginFailure");		
		}
	}
	
	
////PRIVATE AREA/////
	private FacebookStory mPendingStory;
	private FacebookUpload mPendingUpload;
	/**
	 * None means idle. Only the public entry points move it away from None, and only the finish
	 * methods reset it.
	 */
	private FacebookMgrAction mPendingAction;
	
	private enum FacebookMgrAction {
		None,
		Login,
		Publish,
		Upload,
	}
	
	protected class FacebookStory {
		private String mPrompt;
		private String mLinkText;
		private String mLinkUrl;
		private String mImageUrl;
		private String mDescription;
		private String mReportingValue;

		public FacebookStory() {
		}
		
    	/**
    	 * Each non-empty field maps to one Graph API parameter; link text and reportingValue are
    	 * not sent.
    	 */
    	public Bundle getGraphAPIBundle() {
    		
    		Bundle params = new Bundle();
    		if (!TextUtils.isEmpty(mPrompt)) {
    			params.putString("message", mPrompt);
    		}
    		if (!TextUtils.isEmpty(mLinkUrl)) {
    			params.putString("link", mLinkUrl);
    		}
    		if (!TextUtils.isEmpty(mDescription)) {
    			params.putString("description", mDescription);
    		}
    		if (!TextUtils.isEmpty(mImageUrl)) {
    			params.putString("picture", mImageUrl);
    		}
    		return params;
    	}
    	
    	/**
    	 * The JSON object is opened by whichever of link, description or image comes first
    	 * non-empty, and null is returned when all three are empty. Example: no link, description
    	 * "d", image "i.jpg" gives
    	 * {"description":"d","media":[{"type":"image","src":"i.jpg","href":"i.jpg"}]}.
    	 */
    	public String getAttachment() {
            JSONStringer builder = null;
    		try 	{
	            
	            // build our object's action links
	            if (!TextUtils.isEmpty(mLinkUrl)) {
	                String linkName;
	                builder = new JSONStringer();
	                builder.object();
	                
	                // set our test name or the link itself
	                if (TextUtils.isEmpty(mLinkText)) {
	                	linkName = mLinkUrl;
	                }
	                else {
	                	linkName = mLinkText;
	                }
	                builder.key("name").value(linkName).key("href").value(mLinkUrl);
	            }
	            
	            
	            if (!TextUtils.isEmpty(mDescription)) {
	    			if (builder == null) {
	    				builder = new JSONStringer();
	    				builder.object();
	    			}
	                builder.key("description").value(mDescription);
	            }
	            
	            
	            if (!TextUtils.isEmpty(mImageUrl)) {
	    			if (builder == null) {
	    				builder = new JSONStringer();
	    				builder.object();
	    			}
	                
	                String linkUrl = mLinkUrl;
	                // Without a link, the image points to its own URL.
	                if (TextUtils.isEmpty(linkUrl)) {
	                	linkUrl = mImageUrl;
	                }
	                
	                builder.key("media").array().object().key("type").value("image").key("src").
	                	value(mImageUrl).key("href").value(linkUrl).endObject().endArray();
	            }	            
	            
	            if (builder != null) {
	                builder.endObject();
	            }
	        } 
	        catch (JSONException e) {
	            LogMgr.error(FacebookStory.class.getSimpleName(), e);
	        }
	        return builder != null ? builder.toString() : null;
	    }
	}
	
	/**
	 * Holds the upload between the public call and the moment the upload runs after login or
	 * user-info lookup.
	 */
	protected class FacebookUpload {
		protected String caption;
		protected String reportingValue;
		protected Bitmap bitmap;
	}
	
	
	// login constants
    private static final String[] PERMISSIONS = 
        new String[] {
    		"publish_stream",
    		"read_stream",
    		"offline_access"
    	};
    
    /**
     * FIELDS_VALUES asks for exactly the NAME and PICTURE keys that requestUserInfo reads back.
     */
    private static final String NAME = "name";
    private static final String PICTURE = "picture";
	private static final String FIELDS = "fields";
	private static final String FIELDS_VALUES = "name,picture";
    
    private static final String CLASS_TAG = 
        FacebookMgr.class.getSimpleName();
	
	/**
	 * The login dialog listener.
	 */
	private final class LoginDialogListener 
		implements Facebook.DialogListener {
		
		private Activity context;
		
        public LoginDialogListener(Activity context) {
			this.context = context;
		}
        
		/**
		 * The returned values are ignored; whatever action is pending continues through
		 * requestUserInfo.
		 */
		public void onComplete(Bundle values) {
        	
			if (LogMgr.isLoggable(Log.INFO))
        		LogMgr.info(CLASS_TAG, "Logged In");
            requestUserInfo(context);
        }

        public void onFacebookError(FacebookError e) {
        	// The error dialog appears only in ad-hoc builds; the pending action fails in every
        	// build.
        	if (AppResource.getInstance().isAdHocBuild()) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle("Facebook Error");
		        builder.setMessage("Error: " + e.getLocalizedMessage());
		        builder.create().show();
        	}
        	finishWithFailure();
        }
        
        public void onError(DialogError e) {
        	if (AppResource.getInstance().isAdHocBuild()) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle("Error");
		        builder.setMessage("Error: " + e.getLocalizedMessage());
		        builder.create().show();
        	}
        	finishWithFailure();
        }
        
        public void onCancel() {
        	finishWithFailure();
        }
    }
    
	/**
	 * The request listener.
	 */
	private final class UploadImageListener 
		implements AsyncFacebookRunner.RequestListener {
		
		private Activity context;
		
        public UploadImageListener(Activity context) {
			this.context = context;
		}

		public void onFacebookError(FacebookError e) {					
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "UploadImageListener onFacebookError: " + e.getLocalizedMessage());
			// Every callback here logs the share, closes the progress dialog and then finishes.
			// The reportingValue is read before finishing because the finish methods null
			// mPendingUpload.
			TrackingMgr.getInstance().logShare("facebook", mPendingUpload.reportingValue, 
					ReportingLogResult.Failure);
			removeDialog();
			finishWithFailure();
		}
		
		public void onComplete(String response) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Image Uploaded: " + response);
			TrackingMgr.getInstance().logShare("facebook", mPendingUpload.reportingValue, 
					ReportingLogResult.Success);
			removeDialog();
			finishWithSuccess();
        }
		
		public void onFileNotFoundException(FileNotFoundException e) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "UploadImageListener onFileNotFoundException: " + e.getLocalizedMessage());
			TrackingMgr.getInstance().logShare("facebook", mPendingUpload.reportingValue, 
					ReportingLogResult.Failure);
			removeDialog();
			finishWithFailure();
		}
		
        public void onIOException(IOException e) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "UploadImageListener onFileNotFoundException: " + e.getLocalizedMessage());
			TrackingMgr.getInstance().logShare("facebook", mPendingUpload.reportingValue, 
					ReportingLogResult.Failure);
			removeDialog();
			finishWithFailure();
		}
		
        public void onMalformedURLException(MalformedURLException e) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "UploadImageListener MalformedURLException: " + e.getLocalizedMessage());
			TrackingMgr.getInstance().logShare("facebook", mPendingUpload.reportingValue, 
					ReportingLogResult.Failure);
			removeDialog();
			finishWithFailure();
		}

		/**
		 * Closing runs through runOnUiThread and is skipped when the activity is null or already
		 * finishing.
		 */
		private void removeDialog() {
			if (context != null && !context.isFinishing()) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						context.removeDialog(UPLOAD_IMAGE_LOADING_ID);
					}
				});
			}
		}
	}
	
	
	/**
	 * Your basic stream dialog listener.
	 */
	private final class StreamDialogListener 
		implements Facebook.DialogListener {
		
		private static final String POST_ID = "post_id";
		
        /**
         * A non-empty post_id counts as success, a bundle without one as failure, and a null or
         * empty bundle is tracked as a cancel and then failed. Tracking comes first because
         * finishing nulls mPendingStory.
         */
        public void onComplete(Bundle values) {
        	if (values!=null && !values.isEmpty())
                {
        		if (!TextUtils.isEmpty(values.getString(POST_ID))) {
	        		if (LogMgr.isLoggable(Log.INFO))
	        			LogMgr.info(CLASS_TAG, "story published");
	        		TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, 
	        				ReportingLogResult.Success);
	        		finishWithSuccess();
        		}
        		else {
	                	if (LogMgr.isLoggable(Log.INFO))
		        			LogMgr.info(CLASS_TAG, "story failed to publish");
	                	TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, 
	            				ReportingLogResult.Failure);
	                	finishWithFailure();
        		}
                }
                else {
                    // no values returned, treat as cancelled
                	if (LogMgr.isLoggable(Log.INFO))
	        			LogMgr.info(CLASS_TAG, "Publish Cancelled");
                	TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, 
            				ReportingLogResult.Cancel);
                	finishWithFailure();
                }
        }

        /**
         * Unlike onComplete, this callback and the ones below fail the action without logging a
         * share.
         */
        public void onFacebookError(FacebookError e) {
        	if (LogMgr.isLoggable(Log.INFO))
    			LogMgr.info(CLASS_TAG, "StreamDialogListener onFacebookError: " + e.getLocalizedMessage());
        	finishWithFailure();
        }
        
        
        public void onError(DialogError e) {
        	if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "StreamDialogListener onError: " + e.getLocalizedMessage());
        	// finishWithFailure fires the failure event
        	finishWithFailure();
        }
        
        public void onCancel() {
        	// User clicked the "x" button
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "Publish Cancelled");
			finishWithFailure();
        }
    }

	public static final int REQUEST_CODE_FB_STORY_POST = 888;

	/**
	 * Shared by the Util.showDialog call in uploadImage and by removeDialog, so the same dialog is
	 * closed.
	 */
	public static final int UPLOAD_IMAGE_LOADING_ID = 78905213;
	
}
