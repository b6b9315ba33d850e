/*
 * Process-wide holder of two executors. One is a single-thread executor that runs tasks one at a
 * time in submission order. The other is a fixed pool of five threads for tasks that may run in
 * parallel.
 */
package com.talbemex.hyuvms.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private ExecutorService singleExecutor = null;
	private ExecutorService fixedExecutor = null;
	
	private static ThreadPoolManager instance = null;
	
	private final int poolSize = 5;
	
	public ThreadPoolManager() {
		singleExecutor = Executors.newSingleThreadExecutor();
		fixedExecutor = Executors.newFixedThreadPool(poolSize);
	}
	
	public synchronized static ThreadPoolManager getInstance() {
		if (null == instance) {
			instance = new ThreadPoolManager();
		}
		
		return instance;
	}
	
	/**
	 * 单线程执行
	 */
	public synchronized void executeSingle(Runnable task) {
		// A null task, or an executor that is shut down, means the task is silently dropped.
		// Submitted tasks' results and exceptions are not observed.
		if (!singleExecutor.isTerminated() && !singleExecutor.isShutdown() && task != null) {
			singleExecutor.submit(task);
		}
	}
	
	/**
	 * 线程池执行
	 */
	public synchronized void executeFixed(Runnable task) {
		// Same checks as executeSingle; up to five tasks run at once, and the rest wait in the
		// pool's queue.
		if (!fixedExecutor.isTerminated() && !fixedExecutor.isShutdown() && task != null) {
			fixedExecutor.submit(task);
		}
	}
	
}
