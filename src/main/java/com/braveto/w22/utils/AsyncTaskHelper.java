package com.braveto.w22.utils;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the thread pool, so that tasks started back to back (some of them
 * blocking on the network) run side by side instead of queueing on the serial executor.
 */
public class AsyncTaskHelper {

	public static <G, R> void execute(AsyncTask<Void, G, R> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
