/*
 * Singleton that clears Glide's memory cache at once and its disk cache on a new thread.
 */
package com.pritevo.anycam.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Glide 缓存清理
 */
public class GlideCatchUtil {

	private static GlideCatchUtil instance;

	public static synchronized GlideCatchUtil getInstance() {
		if (instance == null) {
			instance = new GlideCatchUtil();
		}
		return instance;
	}

	/**
	 * 清内存缓存（须在主线程）和磁盘缓存（在后台线程）
	 */
	public void clearImageAllCache(Context context) {
		// The application context keeps the background thread from holding an activity.
		final Context app = context.getApplicationContext();
		Glide.get(app).clearMemory();
		// The thread is not joined, so the method returns before disk clearing finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(app).clearDiskCache();
			}
		}).start();
	}
}
