/*
 * Runs submitted tasks on one shared thread pool, created on first use, so callers share its
 * threads instead of starting their own.
 */
package com.elberio.englishmyanmardictionary.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor implements Executor {

    private static BackgroundExecutor instance;

    private final TimeUnit unit = TimeUnit.SECONDS;
    private BlockingQueue<Runnable> queue;

    private ThreadFactory threadFactory;

    private ThreadPoolExecutor executor;

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    private BackgroundExecutor() {
        queue = new LinkedBlockingQueue<Runnable>();
        threadFactory = new WorkerThreadFactory();
        // Keeps three core threads, allows up to five, and ends idle extra threads after 10
        // seconds. The queue is unbounded, so tasks wait in it rather than starting threads beyond
        // the core three.
        executor = new ThreadPoolExecutor(3, 5, 10, unit, queue, threadFactory);
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    class WorkerThreadFactory implements ThreadFactory {

        private int counter = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            // Names the threads "sample_0", "sample_1" and so on, in creation order.
            return new Thread(runnable, "sample_" + counter++);
        }
    }

}
