/*
 * Gives MultipartEntity the body of a form field, built from the string passed in at construction.
 * Each call to getBody makes a new body object.
 */
package com.veltavo.health.other.multipart;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A form field: its value as UTF-8 text/plain.
 */
public class StringPart extends Part {
	private final String mValue;

	public StringPart(String name, String value) {
		super(name);
		mValue = value;
	}

	@Override
	ContentBody getBody() {
		return new StringBody(mValue, ContentType.create("text/plain", Consts.UTF_8));
	}
}
