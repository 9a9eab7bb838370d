package com.example.zzdai.ecom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务：addTask 依次执行，addTaskAll 并发执行
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;

	private final ExecutorService serial = Executors.newSingleThreadExecutor();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		serial.execute(task);
	}

	public void addTaskAll(Runnable task) {
		pool.execute(task);
	}
}
