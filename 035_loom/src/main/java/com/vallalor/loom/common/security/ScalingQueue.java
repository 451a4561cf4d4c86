package com.vallalor.loom.common.security;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A work queue that makes a thread pool grow to its maximum size before tasks wait: a task is
 * queued only when an idle worker is waiting to take it. Otherwise offer() refuses it, so the pool
 * starts a new thread, or rejects the task once the pool is at its maximum. At most capacity tasks
 * are queued.
 */
public class ScalingQueue extends LinkedBlockingQueue<Runnable> {
    private final AtomicInteger idleWorkers = new AtomicInteger();

    public ScalingQueue(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(Runnable task) {
        return idleWorkers.get() > size() && super.offer(task);
    }

    @Override
    public Runnable take() throws InterruptedException {
        idleWorkers.incrementAndGet();
        try {
            return super.take();
        } finally {
            idleWorkers.decrementAndGet();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        idleWorkers.incrementAndGet();
        try {
            return super.poll(timeout, unit);
        } finally {
            idleWorkers.decrementAndGet();
        }
    }
}
