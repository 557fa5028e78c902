// Replacement for CommonsWare's cwac-thumbnail message: says which image URL is ready, addressed to a bus key.
package com.commonsware.cwac.thumbnail;

public class ThumbnailMessage {
	private final String mKey;
	private final String mUrl;

	public ThumbnailMessage(String key, String url) {
		mKey = key;
		mUrl = url;
	}

	public String getKey() {
		return mKey;
	}

	public String getUrl() {
		return mUrl;
	}
}
