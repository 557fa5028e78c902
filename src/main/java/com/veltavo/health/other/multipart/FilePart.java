/*
 * Builds the httpmime body for a file upload from a PartSource. The body reads the file name,
 * length and bytes from the source only when the multipart entity asks for them, not when the part
 * is made.
 */
package com.veltavo.health.other.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * A file upload: the bytes of a PartSource under its file name, with the given content type and
 * charset (an empty charset adds none).
 */
public class FilePart extends Part {
	private final PartSource mSource;
	private final String mContentType;
	private final String mCharset;

	public FilePart(String name, PartSource source, String contentType, String charset) {
		super(name);
		mSource = source;
		mContentType = contentType;
		mCharset = charset;
	}

	@Override
	ContentBody getBody() {
		return new AbstractContentBody(ContentType.create(mContentType, mCharset)) {
			@Override
			public String getFilename() {
				return mSource.getFileName();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				// Each write opens a new stream, so a body written twice reads the source twice.
				// The stream is closed in finally even when copying throws.
				InputStream in = mSource.createInputStream();
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			}

			@Override
			public String getTransferEncoding() {
				// Declares the binary transfer encoding, which matches the raw byte copy in
				// writeTo.
				return MIME.ENC_BINARY;
			}

			@Override
			public long getContentLength() {
				// The declared length comes from the source, so it must equal the number of bytes
				// the source's stream yields.
				return mSource.getLength();
			}
		};
	}
}
