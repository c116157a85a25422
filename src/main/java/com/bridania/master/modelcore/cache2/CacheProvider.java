package com.bridania.master.modelcore.cache2;

import android.util.SparseArray;

import com.bridania.master.config.PrefsRegistry;

/**
 * Provides caches for writing and reading models.
 * Use this class to get a cache.
 * 
 */
public final class CacheProvider {
	// appId -> cache
	private static SparseArray<ModelCache> caches = new SparseArray<ModelCache>();
	
	/**
	 * @return A cache for reading/writing models.
	 */
	public static ModelCache getCache() {
		// Each app id has its own cache, created on first use; the lookup is not synchronized, so
		// two threads calling at once can each create a cache and one of them gets replaced.
		final int id = PrefsRegistry.getConfig().getAppId();
		ModelCache cache = caches.get(id);
		if (null == cache) {
			cache = new ModelCache();
			caches.put(id, cache);
		}
		return cache;
	}
}
