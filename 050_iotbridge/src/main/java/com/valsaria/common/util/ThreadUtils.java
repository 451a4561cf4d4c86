/*
 * Thread pool helpers: scheduled pools whose threads carry a readable name, and a shutdown that
 * cancels what is queued and waits briefly for running tasks to stop.
 */
package com.valsaria.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {

    private static Logger logger = LoggerFactory.getLogger(ThreadUtils.class.getName());

    private static final long SHUTDOWN_WAIT_MS = 5000;

    private ThreadUtils() {
    }

    /**
     * A scheduled pool of threadCount threads named name-1, name-2, ...; threads idle for longer
     * than keepAliveMs (milliseconds) end and are made again when work comes.
     */
    public static ScheduledThreadPoolExecutor getNamedScheduledThreadPoolExecutor(int threadCount, String name,
                                                                                  long keepAliveMs) {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(threadCount, factory);
        if (keepAliveMs > 0) {
            executor.setKeepAliveTime(keepAliveMs, TimeUnit.MILLISECONDS);
            executor.allowCoreThreadTimeOut(true);
        }
        executor.setRemoveOnCancelPolicy(true);
        return executor;
    }

    /**
     * Drops the queued tasks, interrupts the running ones and waits a few seconds for them to end.
     */
    public static void shutdownExecutorNow(ExecutorService executor) {
        executor.shutdownNow();
        try {
            if (!executor.awaitTermination(SHUTDOWN_WAIT_MS, TimeUnit.MILLISECONDS)) {
                logger.warn("Executor did not terminate within {} ms", SHUTDOWN_WAIT_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
