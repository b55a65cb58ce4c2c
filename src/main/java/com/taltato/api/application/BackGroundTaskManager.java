package com.taltato.api.application;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link Task}s on a small pool of background threads, one task per key. The key becomes
 * the task's id; the task removes itself through {@link #removeTask(String)} when its
 * doInBackground has returned (see Task.MyRunnable).
 */
public class BackGroundTaskManager {

	private static final String TAG = "BackGroundTaskManager";

	/**
	 * Five threads: a face or gift download and the 30 second login report can run side by side;
	 * further tasks wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(5);

	private final Map<String, Task> tasks = new HashMap<String, Task>();

	/**
	 * Starts the task under the given key. While a task with the same key is still queued or
	 * running, the new one is dropped, so the same file is never downloaded twice at once.
	 */
	public synchronized void executeTask(String key, Task task) {
		Task running = tasks.get(key);
		if (running != null && !running.getFutureTask().isDone()) {
			Log.d(TAG, "task already running: " + key);
			return;
		}
		task.setid(key);
		tasks.put(key, task);
		executor.execute(task.getFutureTask());
	}

	/**
	 * Forgets the task registered under the key. Called by the task itself when it ends.
	 */
	public synchronized void removeTask(String key) {
		tasks.remove(key);
	}
}
