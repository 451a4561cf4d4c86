/*
 * Runs each master assignment on one daemon thread, looping on failure with a sleep between
 * attempts and calling the listeners around each failure and on success. A new call to
 * assignMaster cancels the previous future with interruption, so only the latest assignment keeps
 * retrying. The delay and the listeners are set beforehand through the fluent with methods.
 */
package com.elverel.db.datasource.util;

import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Assigns the master on a background thread and retries a failed assignment, after the delay,
 * until it succeeds or a newer assignment replaces it.
 */
public class AssignMasterRetryForeverStrategy implements IAssignMasterRetryStrategy {
    /**
     * One thread runs assignments one after another, and as a daemon it does not keep the JVM
     * alive.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "assign-master");
        thread.setDaemon(true);
        return thread;
    });
    private long m_delayMillis;
    private BiConsumer<ServiceInstanceInfo, Throwable> m_failedAttemptListener = (i, e) -> { };
    private BiConsumer<ServiceInstanceInfo, Throwable> m_onRetryListener = (i, e) -> { };
    private Consumer<ServiceInstanceInfo> m_successListener = i -> { };
    private Future<ServiceInstanceInfo> m_pending;

    public AssignMasterRetryForeverStrategy withDelayMillis(long delayMillis) {
        m_delayMillis = delayMillis;
        return this;
    }

    public AssignMasterRetryForeverStrategy withFailedAttemptListener(BiConsumer<ServiceInstanceInfo, Throwable> listener) {
        m_failedAttemptListener = listener;
        return this;
    }

    public AssignMasterRetryForeverStrategy withOnRetryListener(BiConsumer<ServiceInstanceInfo, Throwable> listener) {
        m_onRetryListener = listener;
        return this;
    }

    public AssignMasterRetryForeverStrategy withSuccessListener(Consumer<ServiceInstanceInfo> listener) {
        m_successListener = listener;
        return this;
    }

    @Override
    public synchronized Future<ServiceInstanceInfo> assignMaster(ServiceInstanceInfo instance, IAssignment assignment) {
        if (m_pending != null) {
            // This interrupts an attempt that is running; an attempt still queued never starts.
            m_pending.cancel(true);
        }
        m_pending = m_executor.submit(() -> {
            while (true) {
                try {
                    ServiceInstanceInfo assigned = assignment.assign(instance);
                    m_successListener.accept(assigned);
                    return assigned;
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    m_failedAttemptListener.accept(instance, e);
                    // With a delay of 0 the retry is immediate; if the thread was interrupted
                    // during assign, sleep throws at once and the task ends.
                    Thread.sleep(m_delayMillis);
                    m_onRetryListener.accept(instance, e);
                }
            }
        });
        return m_pending;
    }
}
