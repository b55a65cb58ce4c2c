/*
 * Base class for background jobs. Each Task wraps doInBackground in a FutureTask built at
 * construction, which getFutureTask hands out to be run. When that run ends, normally or by
 * exception, the task removes its id from the manager captured at construction. It calls onCancel
 * if the future was cancelled, otherwise onPostExecute.
 */
package com.taltato.api.application;

import android.util.Log;

import com.taltato.api.net.HttpDownLoad;

import java.util.concurrent.FutureTask;

/**
 * 后台任务的基类，所有的后台任务都要继承任务
 */
public abstract class Task {

	/**
	 * Captured once when the object is built; later changes to the static field do not reach this
	 * task.
	 */
	BackGroundTaskManager backGroundTaskManager = CLMApplication.backGroundTaskManager;
	private MyRunnable myRunnable = new MyRunnable();
	/**
	 * A null result value, so the future yields a null Integer when done.
	 */
	private FutureTask<Integer> futureTask = new FutureTask<Integer>(
			myRunnable, null);
	/**
	 * Must be set through setid before the run ends, since both removal paths pass it to the
	 * manager.
	 */
	protected String id;

	HttpDownLoad.ProgressListener progressListener;

	public String getId() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public void setProgressListener(
			HttpDownLoad.ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void removeListener(HttpDownLoad.ProgressListener progressListener) {
	}

	/**
	 * Requires setProgressListener to have been called first.
	 */
	public void dispatchProcess(int persent) {
		progressListener.onProgress(persent);
	}

	// 子类要实现这个函数来达到将其注册为后台任务
	public abstract void doInBackground();

	private void onCancel() {
		backGroundTaskManager.removeTask(id);
		Log.d("Task", "onCancel");
	}

	private void onPostExecute() {
		backGroundTaskManager.removeTask(id);
		Log.d("Task", "onPostExecute");
	}

	public FutureTask<Integer> getFutureTask() {
		return futureTask;
	}

	class MyRunnable implements Runnable {

		private void postResult() {
			// Both paths remove this task's id from the manager. It runs even if doInBackground
			// throws.
			if (futureTask.isCancelled()) {
				onCancel();
			} else {
				onPostExecute();
			}
		}

		@Override
		public void run() {
			try {
				doInBackground();
			} finally {
				postResult();
			}
		}
	}
}
