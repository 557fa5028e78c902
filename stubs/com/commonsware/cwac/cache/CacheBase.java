// Replacement for CommonsWare's cwac-cache base: a bounded in-memory cache in front of a disk cache.
package com.commonsware.cwac.cache;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CacheBase<K, V> {
	/** Decides whether a file in the disk cache is stale and must be dropped. */
	public interface DiskCachePolicy {
		boolean eject(File cachedFile);
	}

	private final Map<K, V> mMemory;
	protected final File mCacheRoot;
	protected final DiskCachePolicy mPolicy;

	/**
	 * Keeps at most maxSize values in memory, dropping the least recently used. Files under
	 * cacheRoot that the policy ejects are deleted on a worker thread.
	 */
	protected CacheBase(File cacheRoot, DiskCachePolicy policy, final int maxSize) {
		mCacheRoot = cacheRoot;
		mPolicy = policy;
		mMemory = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
		new Thread() {
			@Override
			public void run() {
				File[] files = mCacheRoot.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.isFile() && mPolicy.eject(file)) {
							file.delete();
						}
					}
				}
			}
		}.start();
	}

	/** True when the value for key is held in memory. */
	public synchronized boolean containsKey(K key) {
		return mMemory.containsKey(key);
	}

	protected synchronized V getFromMemory(K key) {
		return mMemory.get(key);
	}

	protected synchronized void putInMemory(K key, V value) {
		mMemory.put(key, value);
	}
}
