/*
 * Process-wide bitmap memory cache, reached through a lazily created singleton, that weighs
 * entries in kilobytes so eviction keeps their total under the budget.
 */
package com.pritevo.anycam.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占可用内存的 1/8
 */
public class BitMapLruCacheHelper {

	private static BitMapLruCacheHelper instance;

	private final LruCache<String, Bitmap> mMemoryCache;

	private BitMapLruCacheHelper() {
		// maxMemory is in bytes, so dividing by 1024 and then by 8 gives a budget in KB: a 256 MB
		// heap gives 32768 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Uses the same KB unit as the budget, so put evicts least recently used entries
				// once the sum passes it.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitMapLruCacheHelper getInstance() {
		if (instance == null) {
			instance = new BitMapLruCacheHelper();
		}
		return instance;
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		// LruCache rejects null keys and values, so these are skipped.
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public void removeBitmapFromMenCache(String key) {
		if (key != null) {
			mMemoryCache.remove(key);
		}
	}
}
