/*
 * Runs submitted callables on thread pools kept in a map supplied by the caller, with one pool for
 * each task class. submit finds the pool for the task's runtime class, creating it on first use,
 * so all tasks of one class share one bounded pool with its own thread names. getRunnerStats reads
 * a snapshot of each pool's counters under its task name. uninitialize shuts every pool down.
 * Subclasses change how a pool is built by overriding getNewThreadExecutor.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.common.security.SecurityContextThreadPoolExecutor;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.RunnerStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple threadpool executor that handles various runners delegating to it
 */
public class ThreadPoolExecutorAsync implements AsyncRunner {

    // one pool per submitted task class
    private final ConcurrentMap<Class<?>,ThreadPoolExecutor> poolMap;
    protected final int coreThreadCount;
    protected final int maxPoolSize;
    protected final long keepAliveTime;
    protected final int capacity;

    /**
     * The map is owned by the caller, so pools live as long as that map does and can be shared by
     * other instances that use it.
     */
    public ThreadPoolExecutorAsync(ConcurrentMap <Class<?>,ThreadPoolExecutor> poolMap,
                                   int coreThreadCount, int maxPoolSize,
                                   long keepAliveTime, int capacity) {
        this.poolMap = poolMap;
        this.coreThreadCount = coreThreadCount;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
        this.capacity = capacity;
    }

    // An anonymous task class has an empty simple name, so it goes by its full name.
    private static String taskName(Class taskClass) {
        // An anonymous class has an empty simple name, so its full name is used instead.
        return !taskClass.getSimpleName().isEmpty() ? taskClass.getSimpleName() : taskClass.getName();
    }

    /**
     * A pool keeps up to coreThreadCount threads. It adds threads up to maxPoolSize only once the
     * queue already holds capacity tasks. For example, with core 2, max 4 and capacity 10, a 13th
     * concurrent task gets a third thread.
     */
    protected ThreadPoolExecutor getNewThreadExecutor(Class taskClass) {
        String taskName = taskName(taskClass);

        SecurityContextThreadPoolExecutor executorPool = new SecurityContextThreadPoolExecutor(coreThreadCount,
            maxPoolSize,
            keepAliveTime,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(capacity),
            new NamedThreadFactory(taskName));

        return executorPool;
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // The key is the task's runtime class, so tasks A and B of different classes run in
        // separate pools whose threads are named "A-thread-N" and "B-thread-N".
        ThreadPoolExecutor executor = poolMap.computeIfAbsent(task.getClass(), key -> {
            return getNewThreadExecutor(task.getClass());
        });
        return executor.submit(task);
    }

    public Map<String, RunnerStats> getRunnerStats() {
        Map<String, RunnerStats> result = new HashMap<>();
        poolMap.entrySet().forEach(e -> {
            RunnerStats stats = new RunnerStats();
            ThreadPoolExecutor t = e.getValue();
            stats.activeTaskCount = t.getActiveCount();
            stats.completedTaskCount = t.getCompletedTaskCount();
            stats.corePoolSize = t.getCorePoolSize();
            stats.maxPoolSize = t.getMaximumPoolSize();
            stats.poolSize = t.getPoolSize();
            stats.totalTaskCount = t.getTaskCount();
            stats.queueSize = t.getQueue().size();
            stats.largestPoolSize = t.getLargestPoolSize();
            // Entries are keyed by name, so classes that share a simple name end up in one result
            // entry, and the later one replaces the earlier.
            result.put(taskName(e.getKey()), stats);
        } );
        return result;
    }

    public void uninitialize() {
        // shutdown stops new submissions but lets queued and running tasks finish.
        poolMap.forEach((type, executor) -> executor.shutdown());
    }

    /**
     * Basic threadname formatting
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        /**
         * Numbering starts at 1, so the first thread of pool Foo is "Foo-thread-1".
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String taskName) {
            // The group is captured from the thread that creates the factory, which is the thread
            // that first submitted a task of this class.
            group = Thread.currentThread().getThreadGroup();
            namePrefix = taskName + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 means no stack size is requested, so the platform default is used.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from their creator. These checks make
            // every pool thread non-daemon with normal priority, whichever thread created it.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

}
