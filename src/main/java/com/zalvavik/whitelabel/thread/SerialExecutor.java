/*
 * Queues submitted runnables and hands them one at a time to AsyncTask's thread pool. Each wrapper
 * schedules the next task when its own task finishes, so at most one of them runs at a time even
 * though the pool has several threads.
 */
package com.zalvavik.whitelabel.thread;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one after another on the AsyncTask thread pool.
 */
public class SerialExecutor implements Executor {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private Runnable active;

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    // This runs in finally, so a task that throws still lets the queue advance.
                    scheduleNext();
                }
            }
        });
        // active is null only when no wrapped task is running; otherwise the running task's
        // wrapper will pick this one up.
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }
}
