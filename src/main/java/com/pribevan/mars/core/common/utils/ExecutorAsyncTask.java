package com.pribevan.mars.core.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask-like task: onPreExecute runs on the thread that calls execute, doInBackground on a
 * shared thread pool, and onPostExecute on the main looper. A task runs once.
 */
public abstract class ExecutorAsyncTask<Params, Progress, Result> {
	public enum Status {
		PENDING,
		RUNNING,
		FINISHED
	}

	private static final Executor executor = Executors.newCachedThreadPool();
	private static Handler mainHandler = null;

	private volatile Status status = Status.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final Status getStatus() {
		return status;
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		onPreExecute();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
