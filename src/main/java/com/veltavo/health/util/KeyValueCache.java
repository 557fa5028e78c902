/*
 * Wraps an access-ordered LinkedHashMap whose eviction hook limits it to capacity entries. get and
 * put are synchronized on the cache object.
 */
package com.veltavo.health.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small least-recently-used cache: once it holds capacity entries, adding another drops the one
 * used longest ago.
 */
public class KeyValueCache<K, V>
{
	private final LinkedHashMap<K, V> mMap;

	public KeyValueCache(final int capacity)
	{
		// Access order (true) moves an entry to the end on each get or put, so the eldest entry is
		// the least recently used. With capacity 2, putting a, then b, reading a, then putting c
		// evicts b.
		mMap = new LinkedHashMap<K, V>(capacity + 1, 1f, true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
			{
				return size() > capacity;
			}
		};
	}

	public synchronized V get(K key)
	{
		return mMap.get(key);
	}

	public synchronized void put(K key, V value)
	{
		mMap.put(key, value);
	}
}
