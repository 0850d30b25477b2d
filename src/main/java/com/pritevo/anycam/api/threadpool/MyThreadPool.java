/*
 * Hands out one cached thread pool, created on the first getInstance call and returned by later
 * calls; the private constructor keeps the class from being instantiated.
 */
package com.pritevo.anycam.api.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyThreadPool {

	// 单例线程池
	private static ExecutorService cachedThreadPool = null;

	// 获得单例线程池
	public static ExecutorService getInstance() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}

	private MyThreadPool() {

	}

}
