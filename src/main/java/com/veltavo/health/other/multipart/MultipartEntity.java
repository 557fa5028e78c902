/*
 * Turns an ordered array of Parts into one httpmime multipart entity. The entity is built once in
 * the constructor, and HttpEntityWrapper hands length, content type and writing to it from then
 * on.
 */
package com.veltavo.health.other.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

/**
 * A multipart/form-data request body holding the parts in order. The request's params are not
 * read: httpmime chooses the boundary.
 */
public class MultipartEntity extends HttpEntityWrapper {
	public MultipartEntity(Part[] parts, HttpParams params) {
		super(build(parts));
	}

	private static HttpEntity build(Part[] parts) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Each part's body is added under its form name, in array order.
		for (Part part : parts) {
			builder.addPart(part.getName(), part.getBody());
		}
		return builder.build();
	}
}
