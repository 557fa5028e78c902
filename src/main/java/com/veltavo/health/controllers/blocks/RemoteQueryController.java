/*
 * Sends one HTTP request built from the block's input settings and turns the reply into dictionary
 * values and block events. A GET method puts the settings in the query string; any other method
 * posts either a multipart form that carries another block's current image, when an image block ID
 * is set, or a UTF-8 form. A reply is parsed as JSON or XML, and the status code, reason and each
 * output setting's XPath result are written to the dictionary. The block then fires "success" for
 * 2xx statuses and "failure" otherwise; a failed request fires "noResponse" and removes the layer.
 * mRequest holds the latest request, and callbacks for any other request are ignored.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.RemoteQueryBlock;
import com.veltavo.health.models.other.settings.RemoteQuerySetting;
import com.veltavo.health.models.parsers.XmlDocument;
import com.veltavo.health.other.multipart.ByteArrayPartSource;
import com.veltavo.health.other.multipart.FilePart;
import com.veltavo.health.other.multipart.MultipartEntity;
import com.veltavo.health.other.multipart.Part;
import com.veltavo.health.other.multipart.StringPart;
import com.veltavo.health.util.URLRequest;
import com.veltavo.health.util.URLRequestDelegate;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RemoteQueryController extends BlockViewController {
    private final static String TAG = RemoteQueryController.class.getSimpleName();

	private View layout;
	private URLRequest mRequest;
	
	public RemoteQueryController(Block block) {
		super(block);
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		if(block.showsDataLoadingIndicator()) { 
			layout = new RelativeLayout(context);
		} else {
			layout = new FrameLayout(context);
		}
		setLayoutBackground(context, layout, block);
		
		// consume all touches on this layer
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return layout;
	}

	@Override
	public void refreshView() {
		showBusyView(true);

		RemoteQueryBlock block = (RemoteQueryBlock) this.block;

		// The method must be exactly "GET" to build a query string; anything else is sent as a
		// POST.
		if(block.getRequestMethod().equals("GET")) {
			mRequest = createGetRequest(block);
		} else if (!TextUtils.isEmpty(block.getImageBlockID())) {
			mRequest = createPostRequestUploadImage(block);
		} else {
			mRequest = createPostRequest(block);
		}

		// A null request means the POST could not be built (an encoding error, no image, or an
		// exception), so the busy view is dropped and "failure" fires at once.
		if(mRequest != null) {
			mRequest.startInBackground(delegate);
		} else {
			showBusyView(false);
			block.handleEvent(mContext, "failure", null);
		}
	}

	private URLRequestDelegate delegate = new URLRequestDelegate() {
		@Override
		public void finishWithData(URLRequest request, StringBuilder dataStr) {
			// Only the request stored in mRequest is handled. Clearing it marks the request as
			// consumed, so a later callback for it is ignored.
			if (mRequest != null && mRequest.equals(request)) {
				final String data = dataStr.toString();
				if (LogMgr.isLoggable(Log.INFO)) {
					LogMgr.info(TAG, String.format("Url Request finishWithData: %s", data));
				}
				mRequest = null;
				final RemoteQueryBlock block = (RemoteQueryBlock) RemoteQueryController.this.block;
				XmlDocument document;
				
				// Only the exact response type "JSON" selects JSON parsing; every other value is
				// parsed as XML.
				if(block.getResponseType().equals("JSON")) {
					document = new XmlDocument(data, true);
				} else {
					document = new XmlDocument(data);
				}

				String statusCodeKey    = block.getStatusCodeKey();
				String statusReasonKey  = block.getStatusCodeReasonKey();
				int    statusCode       = 418;	// default in the 4xx range
				String statusCodeReason = "";

				// Without an HTTP response the code stays 418 with an empty reason, which leads to
				// the "failure" branch below.
				if (request != null) {
				    HttpResponse httpResponse = request.getHttpResponse();   
				    if (httpResponse != null) {
					    StatusLine statusLine = httpResponse.getStatusLine();
					    statusCode       = statusLine.getStatusCode();
					    statusCodeReason = statusLine.getReasonPhrase();
				    }
				}

				// An empty key means the block does not want that value, so nothing is written.
				if (!TextUtils.isEmpty(statusCodeKey)) {
					DictMgr.getInstance().setDictValue(statusCodeKey, Integer.toString(statusCode));
				}

				if (!TextUtils.isEmpty(statusReasonKey)) {
					DictMgr.getInstance().setDictValue(statusReasonKey, statusCodeReason);
				}

				List<RemoteQuerySetting> settings = block.getOutputSettings();
				// Output values are written whatever the status, before success or failure is
				// decided.
				for (RemoteQuerySetting setting : settings) {
					String key = setting.getKey();
					String xpath = setting.getPath();
					String value = document.getStringForXPath(xpath);
					DictMgr.getInstance().setDictValue(key, value);
				}

				// For example, 204 fires "success", while 404 or the default 418 fires "failure".
				if ( ( statusCode >= 200) && ( statusCode < 300) ) {
					// View changes and events are handed to the UI thread, away from the thread
					// that delivered the reply.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBusyView(false);
							block.handleEvent(mContext, "success", null);
						}
					});
				} else {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBusyView(false);
							block.handleEvent(mContext, "failure", null);
						}
					});
				}
			}	// end if request concurrence logic
		}

		@Override
		public void finishWithFile(String aFile) {
		}

		@Override
		public void failedWithError(URLRequest request, String error) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, String.format("Url Request failedWithError: %s", error));
			}
			// As for a reply, only the request started last counts.
			if (mRequest == null || !mRequest.equals(request)) {
				return;
			}
			mRequest = null;

			final RemoteQueryBlock block = (RemoteQueryBlock) RemoteQueryController.this.block;

			// grab our status code and reason (if they exist)
			String statusCodeKey   = block.getStatusCodeKey ();
			String statusReasonKey = block.getStatusCodeReasonKey();
			int    statusCode       = 418;	// default in the 4xx range
			String statusCodeReason = "";

			if (request != null) {
				HttpResponse httpResponse = request.getHttpResponse();   
				if (httpResponse != null) {
					StatusLine statusLine = httpResponse.getStatusLine();   
					statusCode       = statusLine.getStatusCode();
					statusCodeReason = statusLine.getReasonPhrase();
				}
			}

			// write the values to the dictionary
			if (!TextUtils.isEmpty(statusCodeKey)) {
				DictMgr.getInstance().setDictValue(statusCodeKey, Integer.toString(statusCode));
			}

			if (!TextUtils.isEmpty(statusReasonKey)) {
				DictMgr.getInstance().setDictValue(statusReasonKey, statusCodeReason);
			}

			// delegate to the proper event
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBusyView(false);
					block.handleEvent(mContext, "noResponse", null);
					mContext.removeLayerByBlock(block);
				}
			});
		}
	};

	/**
	 * A "?" is added only when the URL has none, and firstSetting then suppresses the first "&".
	 * For example, settings a=1 and b="x y" give URL?a=1&b=x+y, while a URL already holding "?k=0"
	 * gets "&a=1&b=x+y" appended. Only the values are URL-encoded.
	 */
	private URLRequest createGetRequest(RemoteQueryBlock block) {
		String url = block.getUrl();
		StringBuilder urlBuilder = new StringBuilder(url);
		boolean firstSetting = false;

		if (!url.contains("?")) {
		    urlBuilder.append("?");
		    firstSetting = true;
		}

		List<RemoteQuerySetting> settings = block.getInputSettings();
		for (RemoteQuerySetting setting : settings) {
		    if (!firstSetting) {
		        urlBuilder.append("&");
		    } else {
		        firstSetting = false;
		    }
		    urlBuilder.append(String.format("%s=%s", setting.getName(), URLEncoder.encode(setting.getValue())));
		}
		String urlStr = urlBuilder.toString();
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(TAG, String.format("Get Url Requested: %s", urlStr));
		}
		return new URLRequest(urlStr);	
	}

	private URLRequest createPostRequest(RemoteQueryBlock block) {
		String url = block.getUrl();

		HttpPost postMethod = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		List<RemoteQuerySetting> settings = block.getInputSettings();
		for(RemoteQuerySetting setting : settings) {
			NameValuePair nvPair = new BasicNameValuePair(setting.getName(), setting.getValue());
			nameValuePairs.add(nvPair);
		}

		try {
			// The form body is UTF-8 encoded; if that encoding fails, the method returns null and
			// refreshView reports failure.
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, String.format("Post Url Requested: %s [Params: %s]", url, nameValuePairs.toString()));
			}
			return new URLRequest(postMethod);
		} catch (UnsupportedEncodingException e) {
		    LogMgr.warn(TAG, e);
			return null;
		} 
	}

	private URLRequest createPostRequestUploadImage(RemoteQueryBlock block) {
		String url = block.getUrl();
		HttpPost postMethod = new HttpPost(url);

		try {
			Bitmap sourceImage = null;
			// The image comes from the live controller of the block named by the image block ID; a
			// missing controller or image yields null.
			BlockViewController controller = mContext.getControllerForBlock(block.getImageBlockID());
			if (controller != null) {
				sourceImage = controller.getCurrentImage();
			}

			if (sourceImage == null) {
				LogMgr.warn(TAG, "No Image to Upload!");
				return null;

			}

			List<RemoteQuerySetting> inputSettings = block.getInputSettings();
			int index = 0;
			// There is one slot per input setting plus one for the image part.
			Part[] parts = new Part[inputSettings.size() + 1];

			for (RemoteQuerySetting setting : inputSettings) {
				parts[index++] = new StringPart(setting.getName(), setting.getValue());
			}

			if (sourceImage != null) {
				ByteArrayOutputStream imgBuffer = new ByteArrayOutputStream();
				// PNG is lossless, so the quality of 100 does not change the output.
				sourceImage.compress(Bitmap.CompressFormat.PNG, 100, imgBuffer);
				byte[] imgBytes = imgBuffer.toByteArray();
				ByteArrayPartSource baps = new ByteArrayPartSource(block.getImageFilename(), imgBytes);
				FilePart file = new FilePart(block.getImageName(), baps, "image/png", "");
				parts[index++] = file;
			}

			postMethod.setEntity(new MultipartEntity(parts, postMethod.getParams()));

			return new URLRequest(postMethod);
		}
		catch (Exception e) {
			LogMgr.error(TAG, e);
		}
		
		return null;
	}

}
