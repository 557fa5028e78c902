/*
 * Serves a file part's bytes from an array held in memory. The length is the array's length, and
 * each createInputStream call opens a new stream from the start, so the body can be written more
 * than once.
 */
package com.veltavo.health.other.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A PartSource over bytes held in memory.
 */
public class ByteArrayPartSource implements PartSource {
	private final String mFileName;
	private final byte[] mBytes;

	public ByteArrayPartSource(String fileName, byte[] bytes) {
		mFileName = fileName;
		mBytes = bytes;
	}

	public long getLength() {
		return mBytes.length;
	}

	public String getFileName() {
		return mFileName;
	}

	public InputStream createInputStream() {
		return new ByteArrayInputStream(mBytes);
	}
}
