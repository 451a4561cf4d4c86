package com.vallalor.loom.common.security;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

/**
 * Thread pool executor wrapper for dealing with Authentication in asynchronous threads
 * uses ThreadPoolExecutor in SecurityContextThreadPoolExecutor
 */
public class CompletableFutureSecurityContextThreadPoolExecutor {
    /**
     * All submissions go through this pool, so every task runs with the submitter's context.
     */
    private final ThreadPoolExecutor threadPoolExecutor;

    /**
     * Initializes thread pool
     *
     * @param idleThreadCount number of idle threads
     * @param maxThreadCount maximum number of threads the pool can include
     * @param nonIdleThreadTtl minimum interval of time a non-idle thread needs to remain alive after its last use, in
     *        the time unit specified in {@code timeUnit}
     * @param timeUnit the time unit used for {@code nonIdleThreadTtl}
     * @param workQueue the queue that the threads initially wait for a Runnable to execute
     */
    public CompletableFutureSecurityContextThreadPoolExecutor(
            int idleThreadCount,
            int maxThreadCount,
            long nonIdleThreadTtl,
            TimeUnit timeUnit,
            BlockingQueue<Runnable> workQueue) {
                threadPoolExecutor = new SecurityContextThreadPoolExecutor(
                        idleThreadCount,
                        maxThreadCount,
                        nonIdleThreadTtl,
                        timeUnit,
                        workQueue);
    }

    /**
     * Returns a new CompletableFuture that is asynchronously completed by a task running in a thread pool that
     * assigns its tasks the caller's security context to be executed with.
     * <p>Actual completion may depend on the worker thread being allocated by the execution
     * engine, and on the execution engine remaining functional
     * <p>The scheduler has the same policies as described in {@code
     * SecurityContextThreadPoolExecutor}
     *
     * @param supplier a function returning the value to be used to complete the returned
     *        CompletableFuture
     *
     * @return the new CompletableFuture
     *
     * @throws NullPointerException if the supplier is null
     * @see SecurityContextThreadPoolExecutor
     * @see ThreadPoolExecutor
     */
    public <T> CompletableFuture<T>  supplyAsync(Supplier<T> supplier) {
        // The executor must be passed explicitly. Without it, CompletableFuture runs on the common
        // ForkJoinPool, and no captured context is installed there.
        return CompletableFuture.supplyAsync(supplier, threadPoolExecutor);
    }

    /**
     * Returns a new CompletableFuture that is asynchronously completed by a task running in a thread pool that
     * assigns its tasks the caller's security context to be executed with.
     *
     * <p>Actual completion may depend on the worker thread being allocated by the execution
     * engine, and on the execution engine remaining functional
     * <p>The scheduler has the same policies as described in {@code
     * SecurityContextThreadPoolExecutor}
     *
     * @param runnable a Runnable representing the task
     *
     * @return the CompletableFuture holding the task
     *
     * @throws NullPointerException if the runnable is null
     * @see SecurityContextThreadPoolExecutor
     * @see ThreadPoolExecutor
     */
    public CompletableFuture<Void> runAsync(Runnable runnable) {
        // The executor must be passed explicitly for the same reason as in supplyAsync; otherwise
        // the common pool runs the task without the caller's context.
        return CompletableFuture.runAsync(runnable, threadPoolExecutor);
    }

    /**
     * Returns a new CompletableFuture that is asynchronously completed by a task running in a thread pool that
     * assigns its tasks the caller's security context to be executed with.
     * <p>Submitting the task to the internal thread pool {@code threadPoolExecutor} is retried according to
     * {@code retryPolicy}.
     *
     * <p>Actual completion may depend on the worker thread being allocated by the execution
     * engine, and on the execution engine remaining functional
     *
     * <p>The scheduler has the same policies as described in {@code
     * SecurityContextThreadPoolExecutor}
     *
     * @param supplier a function returning the value to be used to complete the returned
     *        CompletableFuture
     * @param retryPolicy defining when, how many, and how often retries should be performed
     *
     * @return the new CompletableFuture
     *
     * @see CompletableFutureSecurityContextThreadPoolExecutor#supplyAsync(Supplier)
     * @see Failsafe
     */
    public <T> CompletableFuture<T>  supplyAsyncWithRetryPolicy(Supplier<T> supplier, RetryPolicy retryPolicy) {
        // Only the submission is retried. If supplyAsync throws, for instance on a rejected task,
        // another attempt is made. An exception inside the supplier completes the returned future
        // exceptionally and is never retried. Once the policy is exhausted, the last submission
        // failure is thrown to the caller instead of returning a future. The raw RetryPolicy makes
        // get return Object, hence the unchecked cast to the future from the successful attempt.
        return (CompletableFuture) Failsafe.with(retryPolicy)
                .get(() -> CompletableFuture.supplyAsync(supplier, threadPoolExecutor));
    }

    /**
     * Returns a new CompletableFuture that is asynchronously completed by a task running in a thread pool that
     * assigns its tasks the caller's security context to be executed with.
     * <p>Submitting the task to the internal thread pool {@code threadPoolExecutor} is retried according to
     * {@code retryPolicy}.
     *
     * <p>Actual completion may depend on the worker thread being allocated by the execution
     * engine, and on the execution engine remaining functional
     *
     * <p>The scheduler has the same policies as described in {@code
     * SecurityContextThreadPoolExecutor}
     *
     * @param runnable a Runnable representing the task
     * @param retryPolicy defining when, how many, and how often retries should be performed
     *
     * @return the CompletableFuture holding the task
     *
     * @see CompletableFutureSecurityContextThreadPoolExecutor#runAsync(Runnable)
     * @see Failsafe
     */
    public CompletableFuture<Void> runAsyncWithRetryPolicy(Runnable runnable, RetryPolicy retryPolicy) {
        // Same retry rules as supplyAsyncWithRetryPolicy. A failing runnable is not retried, and
        // the cast only restores the type lost through the raw RetryPolicy.
        return (CompletableFuture) Failsafe.with(retryPolicy)
                .get(() -> CompletableFuture.runAsync(runnable, threadPoolExecutor));
    }

    /**
     * Initiates orderly shutdown of the underlying thread pool. Execution of previously
     * submitted tasks will continue but no new tasks will be accepted.
     *
     * @throws SecurityException if a security manager exists and shutting down this ExecutorService
     *                           may manipulate threads that the caller is not permitted to modify
     *                           because it does not hold {@link
     *                           java.lang.RuntimePermission}{@code ("modifyThread")},
     *                           or the security manager's {@code checkAccess} method denies access.
     */
    public void shutdown() {
        threadPoolExecutor.shutdown();
    }
}
