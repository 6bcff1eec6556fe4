/*
 * Runs each task on AsyncTask's shared thread pool rather than its default serial executor, so
 * tasks may overlap.
 */
package com.solnodor.zxing.common.executor;

import android.os.AsyncTask;

/**
 * 在线程池中执行AsyncTask
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}

}
