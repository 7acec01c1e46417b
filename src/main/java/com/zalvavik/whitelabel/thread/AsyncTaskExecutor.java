/*
 * Runs a wrapped AsyncTask either through executeOnExecutor with the stored Executor or through
 * its plain execute call, choosing per call from whether an executor is set and the running SDK
 * level.
 */
package com.zalvavik.whitelabel.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class AsyncTaskExecutor<Params> {
    private AsyncTask<Params, ?, ?> asyncTask;
    private final Executor executor;

    /**
     * Thread pool on Honeycomb and later, null below, so on older devices the serial flag makes no
     * difference.
     */
    @SuppressLint("NewApi")
    private static Executor DEFAULT_EXECUTOR = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? AsyncTask.THREAD_POOL_EXECUTOR : null;

    public AsyncTaskExecutor(AsyncTask<Params, ?, ?> asyncTask) {
        this(asyncTask, null);
    }

    /**
     * Passing serial true stores a null executor, which sends execute to the task's own execute
     * method.
     */
    public AsyncTaskExecutor(AsyncTask<Params, ?, ?> asyncTask, boolean serial) {
        this(asyncTask, (serial ? null : DEFAULT_EXECUTOR));
    }

    public AsyncTaskExecutor(AsyncTask<Params, ?, ?> asyncTask, Executor executor) {
        this.asyncTask = asyncTask;
        this.executor = executor;
    }

    @SuppressLint("NewApi")
    public void execute(Params... params) {
        if (asyncTask != null) {
            if (executor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(executor, params);
            } else {
                asyncTask.execute(params);
            }
        }
    }

    public void setAsyncTask(AsyncTask<Params, ?, ?> asyncTask) {
        this.asyncTask = asyncTask;
    }
}
