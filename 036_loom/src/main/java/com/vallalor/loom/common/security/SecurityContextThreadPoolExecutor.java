package com.vallalor.loom.common.security;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose tasks run with the security context, flow edit session, TDS connection maps
 * and MDC of the thread that submitted them. Submitted callables and CompletableFuture stages all
 * reach the pool through execute, where the submitter's context is captured.
 */
public class SecurityContextThreadPoolExecutor extends ThreadPoolExecutor {

    public SecurityContextThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                             TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public SecurityContextThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                             TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                             ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    public void execute(Runnable command) {
        super.execute(new RunnableWrapperWithSecurityContext(command));
    }
}
