/*
 * Holds one lazily created fixed pool of six threads for asynchronous work.
 * getFMExecutorServiceManager creates the manager on its first call under the class lock. release
 * stops the pool with shutdownNow and drops the instance, so the next get builds a fresh pool.
 */
package com.norbetor.android.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步线程池管理器
 * 
 */
public class FMExecutorServiceManager {

	private static FMExecutorServiceManager instance = null;

	private ExecutorService executorService;

	FMExecutorServiceManager() {
		// 默认最大线程数为6
		executorService = Executors.newFixedThreadPool(6);
	}

	/**
	 * 获取异步线程池管理器
	 * 
	 * @return 异步线程池管理器FMExecutorServiceManager
	 */
	public static synchronized FMExecutorServiceManager getFMExecutorServiceManager() {
		if (null == instance) {
			instance = new FMExecutorServiceManager();
		}
		return instance;
	}

	/**
	 * 获取ExecutorService
	 */
	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void release() {
		executorService.shutdownNow();
		instance = null;
	}

}
