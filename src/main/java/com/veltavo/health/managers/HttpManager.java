/*
 * Wraps one lazily built HttpClient. execute buffers each reply body before returning it, and the
 * nested socket factory handles https. That factory connects a plain socket, layers a TLS socket
 * over it, completes the handshake and checks that the certificate matches the host name.
 */
package com.veltavo.health.managers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * The one HTTP client of the app. It is built with the JVM's system properties, so the proxy
 * settings (http.proxyHost, http.proxyPort, https.proxyHost, ...) set before the first request
 * apply to every request.
 */
public class HttpManager {
	private static HttpClient sClient;

	/**
	 * Synchronized, so concurrent first calls build only one client.
	 */
	private static synchronized HttpClient getClient() {
		if (sClient == null) {
			sClient = HttpClientBuilder.create().useSystemProperties().setSSLSocketFactory(new TlsSocketFactory()).build();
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
			// The whole body is read into memory here, before the response is returned.
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}

	/**
	 * https over the platform's TLS sockets. HttpClient's own SSLConnectionSocketFactory cannot
	 * load where the platform carries the old org.apache.http.conn.ssl classes (NoSuchFieldError).
	 */
	private static final class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		private final HostnameVerifier mVerifier = new DefaultHostnameVerifier();

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			// The plain TCP connect comes first; the TLS layer is then added over the connected
			// socket.
			Socket plain = super.connectSocket(timeout, socket, host, remote, local, context);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose is true, so closing the TLS socket also closes the plain one below it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			// The explicit handshake makes the peer's session available for the host name check
			// before any request data is sent.
			ssl.startHandshake();
			if (!mVerifier.verify(target, ssl.getSession())) {
				// On a mismatch the socket is closed before throwing, so no connection is handed
				// back.
				ssl.close();
				throw new SSLPeerUnverifiedException("Certificate does not match " + target);
			}
			return ssl;
		}
	}
}
