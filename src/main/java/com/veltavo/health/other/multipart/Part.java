/*
 * Base for the multipart parts: it holds the form field name, and each subclass supplies the body
 * that MultipartEntity adds under that name.
 */
package com.veltavo.health.other.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named part of a multipart/form-data body (see MultipartEntity).
 */
public abstract class Part {
	private final String mName;

	protected Part(String name) {
		mName = name;
	}

	String getName() {
		return mName;
	}

	abstract ContentBody getBody();
}
