package com.veltavo.health.util;

/**
 * Receives the outcome of a URLRequest. Callbacks arrive on the thread that runs the request.
 */
public interface URLRequestDelegate {
	/**
	 * Any HTTP reply, whatever its status (see URLRequest.getHttpResponse), with its body.
	 */
	void finishWithData(URLRequest request, StringBuilder data);

	void finishWithFile(String fileName);

	/**
	 * No reply: the request could not be sent or read, or it was cancelled.
	 */
	void failedWithError(URLRequest request, String errorMessage);
}
