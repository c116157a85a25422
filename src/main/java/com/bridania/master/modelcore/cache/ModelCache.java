/*
 * Holds one static, lazily created map per configured app id, mapping string keys to
 * soft-referenced ModelNode values that the collector may clear under memory pressure.
 */
package com.bridania.master.modelcore.cache;

import android.util.SparseArray;

import com.bridania.master.config.PrefsRegistry;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class ModelCache {

    private static final SparseArray<Map<String, SoftReference<ModelNode>>> cachesByFestival = new SparseArray<>();

    public static Map<String, SoftReference<ModelNode>> getCacheForFestival() {
        final int festivalId = PrefsRegistry.getConfig().getAppId();

        Map<String, SoftReference<ModelNode>> festivalCache = cachesByFestival.get(festivalId);
        // The first call for an id stores a new empty map; later calls for that id return that
        // same instance.
        if(festivalCache == null) {
            festivalCache = new HashMap<>();
            cachesByFestival.put(festivalId, festivalCache);
        }

        return festivalCache;
    }
}
