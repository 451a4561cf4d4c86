/*
 * Builds the same per-task-class pools as ThreadPoolExecutorAsync. The only difference is that
 * each pool queues its work in a ScalingQueue of the given capacity instead of an
 * ArrayBlockingQueue. The map lookup, stats and shutdown are all inherited unchanged.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.common.security.ScalingQueue;
import com.vallalor.loom.common.security.SecurityContextThreadPoolExecutor;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool executor runner whose pools queue their tasks in a ScalingQueue.
 */
public class ScalingThreadPoolExecutorAsync extends ThreadPoolExecutorAsync {

    public ScalingThreadPoolExecutorAsync(ConcurrentMap<Class<?>, ThreadPoolExecutor> poolMap,
        int coreThreadCount, int maxPoolSize,
        long keepAliveTime, int capacity) {
        super(poolMap, coreThreadCount, maxPoolSize, keepAliveTime, capacity);
    }

    @Override
    protected ThreadPoolExecutor getNewThreadExecutor(Class taskClass) {
        String taskName = (taskClass.getSimpleName() != null) ? taskClass.getSimpleName() : taskClass.getName();

        // keepAliveTime is read as milliseconds, and thread names come from the task's simple
        // class name.
        SecurityContextThreadPoolExecutor executorPool = new SecurityContextThreadPoolExecutor(coreThreadCount,
            maxPoolSize,
            keepAliveTime,
            TimeUnit.MILLISECONDS,
            new ScalingQueue(capacity),
            new NamedThreadFactory(taskName));

        return executorPool;
    }
}
