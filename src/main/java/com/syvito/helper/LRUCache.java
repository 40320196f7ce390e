package com.syvito.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most max entries, dropping the least recently used; null values are kept.
 */
public class LRUCache<K, V> {

	private final LinkedHashMap<K, V> map;

	public LRUCache(final int _max) {
		// Access order (true) makes get count as a use, and get then reorders the map, so get is
		// synchronized as well as put.
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> _eldest) {
				// Checked after each put: a _max of 0 or less keeps nothing, since the entry just
				// put is dropped at once.
				return size() > _max;
			}
		};
	}

	public synchronized V get(K _key) {
		return map.get(_key);
	}

	public synchronized void put(K _key, V _value) {
		map.put(_key, _value);
	}
}
