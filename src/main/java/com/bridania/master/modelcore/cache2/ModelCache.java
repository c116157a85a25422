package com.bridania.master.modelcore.cache2;

import com.bridania.master.modelcore.Model;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache for in-memory model storage. Items stored here are
 * automatically collected when memory usage gets too high.
 * The decision of who/what/where/how long to hold a reference
 * to a model is upto the user.
 * Note that this class uses soft references, which are cleared
 * any time the device runs low on memory.
 * 
 */
public final class ModelCache {
	/**
	 * Lookup is by type and then by item id; only soft references are held, so an entry can read
	 * as null once the collector has cleared it.
	 */
	private final Map<Model.ModelType, Map<Long, SoftReference<Model>>> modelsByType = new HashMap<Model.ModelType, Map<Long, SoftReference<Model>>>();

	public final synchronized void clear() {
		modelsByType.clear();
	}

	/**
	 * A cleared reference and an id that was never stored both return null; the inner map is
	 * created even on a read.
	 */
	public final synchronized Model get(Model.ModelType modelType, long id) {
		Map<Long, SoftReference<Model>> byId = modelsByType.get(modelType);
		if (null == byId) {
			byId = new HashMap<Long, SoftReference<Model>>();
			modelsByType.put(modelType, byId);
		}
		SoftReference<Model> cached = byId.get(id);
		return (null == cached) ? null : cached.get();
	}

	public final synchronized void put(Model.ModelType modelType, Model model) {
		if (null == model)		
			throw new NullPointerException("null model");
		Map<Long, SoftReference<Model>> byId = modelsByType.get(modelType);
		if (null == byId) {
			byId = new HashMap<Long, SoftReference<Model>>();
			modelsByType.put(modelType, byId);
		}
		// A model with the same type and id replaces the earlier entry.
		byId.put(model.getItemId(), new SoftReference<Model>(model));
	}
}
