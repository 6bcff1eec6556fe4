package com.selsanor.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 轻量的异步任务（用法同AsyncTask）：onPreExecute在调用execute的线程执行，
 * doInBackground在后台线程池执行（任务之间并行，一个慢请求不会挡住其他任务），
 * onPostExecute投递到主线程执行。
 */
public abstract class LeAsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LeAsyncTask #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private static Handler mainHandler;

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final LeAsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		final Handler handler = getMainHandler();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (final RuntimeException e) {
					// 后台异常抛到主线程，与AsyncTask一样使应用崩溃而不是静默吞掉
					handler.post(new Runnable() {
						@Override
						public void run() {
							throw e;
						}
					});
					return;
				}
				final Result r = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(r);
					}
				});
			}
		});
		return this;
	}
}
