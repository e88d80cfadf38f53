/*
 * Wraps each task in a runnable that, on the pool's monitor, waits while the paused flag is set
 * before running it; pause sets the flag, and resume clears it and wakes every waiting worker.
 * Tasks already running are not stopped by pause.
 */
package com.garrotor.android.core.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor whose tasks wait before starting while the pool is paused. A task that is
 * interrupted while waiting (shutdownNow) is dropped without running.
 */
public class PausableThreadPool extends ThreadPoolExecutor {
    private boolean paused;

    public PausableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void execute(final Runnable task) {
        super.execute(new Runnable() {
            @Override
            public void run() {
                // The loop checks the flag again after each wake-up, and the lock is let go before
                // task.run, so a running task never blocks pause or resume.
                synchronized (PausableThreadPool.this) {
                    try {
                        while (paused)
                            PausableThreadPool.this.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task.run();
            }
        });
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }
}
