package com.veltavo.health.managers;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client of the app. It is built with the JVM's system properties, so the proxy
 * settings (http.proxyHost, http.proxyPort, https.proxyHost, ...) set before the first request
 * apply to every request. Its connections are plain http: httpclient's TLS socket factory cannot
 * load beside the platform's own org.apache.http.conn.ssl classes, so an https URL fails with an
 * IOException.
 */
public class HttpManager {
	private static HttpClient sClient;

	private static synchronized HttpClient getClient() {
		if (sClient == null) {
			sClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
					.build();
		}
		return sClient;
	}

	/**
	 * Sends the request and returns the reply with its body already read, so the connection is free
	 * again whether or not the caller reads the body.
	 */
	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpResponse response = getClient().execute(request);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}
}
