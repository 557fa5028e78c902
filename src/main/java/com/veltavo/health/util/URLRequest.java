package com.veltavo.health.util;

import com.veltavo.health.managers.HttpManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP request (a GET of a URL, or a prepared POST) sent through HttpManager. start runs it on
 * the calling thread, startInBackground on a new one. After cancel no callback is made.
 */
public class URLRequest {
	private String mUrl;
	private HttpUriRequest mRequest;
	private HttpResponse mHttpResponse;
	private volatile boolean mCancelled;

	public URLRequest(String url) {
		mUrl = url;
	}

	public URLRequest(HttpPost post) {
		mRequest = post;
	}

	public void start(URLRequestDelegate delegate) {
		StringBuilder data;
		try {
			if (mRequest == null) {
				mRequest = new HttpGet(mUrl);
			}
			mHttpResponse = HttpManager.execute(mRequest);
			HttpEntity entity = mHttpResponse.getEntity();
			// A reply without a charset is read as UTF-8.
			data = new StringBuilder(entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
		} catch (IOException | IllegalArgumentException e) {
			// IllegalArgumentException: a URL that is not a valid URI
			if (delegate != null && !mCancelled) {
				delegate.failedWithError(this, e.toString());
			}
			return;
		}
		if (delegate != null && !mCancelled) {
			delegate.finishWithData(this, data);
		}
	}

	public void startInBackground(final URLRequestDelegate delegate) {
		new Thread() {
			@Override
			public void run() {
				URLRequest.this.start(delegate);
			}
		}.start();
	}

	public void cancel() {
		mCancelled = true;
		HttpUriRequest request = mRequest;
		if (request != null) {
			request.abort();
		}
	}

	/**
	 * The reply of the last start, or null when there was none.
	 */
	public HttpResponse getHttpResponse() {
		return mHttpResponse;
	}
}
