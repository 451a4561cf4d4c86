package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.analyzers.api.Analyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The work of one analysis query: the query itself (its result is the number of rows it sent) and
 * the analysis tasks it started, one per batch.
 */
public class AnalysisFuture {
    private final List<Future<Analyzer>> tasks = new ArrayList<>();
    private Future<Long> queryFuture;
    private volatile boolean cancelled;

    public synchronized void addTask(Future<Analyzer> task) {
        if (cancelled) {
            task.cancel(true);
        }
        tasks.add(task);
    }

    public synchronized void setQueryFuture(Future<Long> queryFuture) {
        this.queryFuture = queryFuture;
    }

    /**
     * Waits for the query, then for every task it started (a task may be added until the query
     * ends). A failure of the query or of a task is thrown.
     *
     * @return the number of rows the query sent
     */
    public long waitForAll() throws ExecutionException, InterruptedException {
        Future<Long> query;
        synchronized (this) {
            query = queryFuture;
        }
        Long rows = query != null ? query.get() : null;
        int done = 0;
        while (true) {
            Future<Analyzer> next;
            synchronized (this) {
                if (done >= tasks.size()) {
                    break;
                }
                next = tasks.get(done);
            }
            next.get();
            done++;
        }
        return rows != null ? rows : 0L;
    }

    public synchronized boolean isDone() {
        if (queryFuture != null && !queryFuture.isDone()) {
            return false;
        }
        return tasks.stream().allMatch(Future::isDone);
    }

    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        boolean ok = queryFuture == null || queryFuture.isDone() || queryFuture.cancel(mayInterruptIfRunning);
        for (Future<Analyzer> task : tasks) {
            if (!task.isDone()) {
                ok &= task.cancel(mayInterruptIfRunning);
            }
        }
        return ok;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
