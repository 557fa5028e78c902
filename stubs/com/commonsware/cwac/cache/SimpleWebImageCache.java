// Replacement for CommonsWare's cwac-cache web image cache: downloads images over HTTP to a disk cache and tells the bus.
package com.commonsware.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.commonsware.cwac.bus.AbstractBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleWebImageCache<B extends AbstractBus<M>, M> extends CacheBase<String, Bitmap> {
	private final B mBus;
	/** A daemon thread, so an idle cache never keeps the process alive. */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "SimpleWebImageCache");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Image files go to the "images" folder under cacheRoot. */
	public SimpleWebImageCache(File cacheRoot, DiskCachePolicy policy, int maxSize, B bus) {
		super(new File(cacheRoot, "images"), policy, maxSize);
		mBus = bus;
	}

	/**
	 * Returns the image for url when it is in memory. Otherwise returns null and loads it on the
	 * worker thread, from disk if a fresh copy is there, else over HTTP; once it is in memory the
	 * message, if any, is sent on the bus. A failed load sends nothing.
	 */
	public Bitmap get(final String url, final M message) {
		Bitmap bitmap = getFromMemory(url);
		if (bitmap != null) {
			return bitmap;
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = load(url);
				if (loaded != null) {
					putInMemory(url, loaded);
					if (message != null) {
						mBus.send(message);
					}
				}
			}
		});
		return null;
	}

	private Bitmap load(String url) {
		File file = new File(mCacheRoot, fileName(url));
		if (file.exists() && mPolicy.eject(file)) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				download(url, file);
			} catch (IOException e) {
				return null;
			}
		}
		// Read through a stream: decodeFile's own file handling fails under the test host.
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void download(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		try {
			copy(url, part);
			if (!part.renameTo(file)) {
				throw new IOException("Cannot store " + file);
			}
		} finally {
			part.delete();
		}
	}

	private static void copy(String url, File part) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (connection instanceof HttpURLConnection
				&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
		}
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** The MD5 of the URL, so any URL gives a safe, distinct file name. */
	private static String fileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
