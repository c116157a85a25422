package com.bridania.master.soundcloud;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Encapsulates a weak-reference cache of booleans.
 * 
 */
public final class BooleanCache {

	/**
	 * Weak keys: an entry can vanish once its key string is no longer strongly held, so contains
	 * may turn false later.
	 */
	private static Map<String, Boolean> cache = new WeakHashMap<String, Boolean>();

	/**
	 * Store a boolean into cache. If the key already exists, it does not change
	 * it.
	 *
	 * @param key Cache key.
	 * @param val Boolean.
	 */
	public static void store(final String key, final boolean val) {
		// Only the first value stored for a key is kept; later stores are ignored.
		if (!contains(key)) {
			cache.put(key, val);
		}
	}

	/**
	 * Test if the key exists in the cache.
	 *
	 * @param key Cache key.
	 * @return true if the key has been registered in the cache, false if not.
	 */
	public static boolean contains(final String key) {
		return cache.containsKey(key);
	}

	/**
   * Returns the Boolean stored in the cache with the given key.
   *
   * @param key Cache key.
   * @return the stored value, or false if not found.
   */
  public static boolean lookup(final String key) {
    // The entry can be collected between containsKey and get, so get may return null.
    if (cache.containsKey(key)) {
      return cache.get(key);
    }
    return false;
  }
}
