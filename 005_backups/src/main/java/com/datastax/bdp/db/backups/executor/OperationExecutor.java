/*
 * Runs backup, restore and cleaning tasks on a small pool of daemon threads, retrying failed runs
 * and re-arming scheduled ones. Both execute and Scheduled go through runWithRetries, which moves
 * a task between the running and pendingRetry sets so cancel and the query methods can find it
 * from any thread. Scheduled backups are keyed by configuration name so a reschedule replaces the
 * old timer; other scheduled tasks sit in a separate set. A scheduled task's next time is computed
 * only after its previous run, retries included, has finished, so runs of one scheduled task never
 * overlap.
 */
package com.datastax.bdp.db.backups.executor;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.google.common.collect.ImmutableSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the backup service's tasks: one-shot tasks at once, scheduled ones at their next time
 * (each backup configuration has at most one schedule), retrying failed runs as the task allows.
 */
public class OperationExecutor
{
    private static final Logger logger = LoggerFactory.getLogger(OperationExecutor.class);

    private final ScheduledExecutorService executor;
    /**
     * One entry per configuration name, which is what limits each backup configuration to a single
     * schedule.
     */
    private final Map<String, Scheduled> scheduledBackups = new ConcurrentHashMap<>();
    private final Set<Scheduled> otherScheduled = ConcurrentHashMap.newKeySet();
    private final Set<OperationTask> running = ConcurrentHashMap.newKeySet();
    private final Set<OperationTask> pendingRetry = ConcurrentHashMap.newKeySet();

    public OperationExecutor()
    {
        AtomicInteger n = new AtomicInteger();
        // The system property sets the pool size, 2 by default; it bounds how many attempts run at
        // once, and further work waits in the queue.
        executor = Executors.newScheduledThreadPool(Integer.getInteger("dse.backups.number_operation_threads", 2), r -> {
            Thread t = new Thread(r, "BackupOperations:" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    /** Runs the task now; the future ends with the task, failing with its last error. */
    public Future<?> execute(OperationTask task)
    {
        CompletableFuture<Void> result = new CompletableFuture<>();
        // Anything the task throws is captured into the returned future rather than escaping to
        // the pool thread.
        executor.execute(() -> runWithRetries(task, 0, result));
        return result;
    }

    private void runWithRetries(OperationTask task, int retry, CompletableFuture<Void> result)
    {
        pendingRetry.remove(task);
        running.add(task);
        try
        {
            // prepareRun is called only on the first attempt, so retries keep whatever it set up,
            // such as a scheduled backup's id.
            if (retry == 0)
                task.prepareRun();
            // A cancel that arrives during the retry wait makes the next attempt throw here, and
            // the catch then does not retry because the task is cancelled.
            task.checkNotCancelled();
            task.run();
            result.complete(null);
        }
        catch (Throwable t)
        {
            // Example with maxRetries 2: attempts 0, 1 and 2 fail in turn, and after the third,
            // retry 2 < 2 is false so the future fails with that last error.
            if (!task.isCancelled() && retry < task.maxRetries())
            {
                logger.warn("{} failed, retry {} of {}", task, retry + 1, task.maxRetries(), t);
                pendingRetry.add(task);
                // The wait comes from the task for the upcoming retry number; the thread is freed
                // during it, and the task shows in pendingRetry meanwhile.
                executor.schedule(() -> runWithRetries(task, retry + 1, result), task.retryDelayMillis(retry + 1), TimeUnit.MILLISECONDS);
            }
            else
            {
                result.completeExceptionally(t);
            }
        }
        finally
        {
            // Runs on every outcome, so a task waiting for its next attempt is only in
            // pendingRetry.
            running.remove(task);
        }
    }

    /** Runs a scheduled task at each of its execution times. */
    public void schedule(OperationTask task)
    {
        Scheduled scheduled = new Scheduled(task);
        otherScheduled.add(scheduled);
        scheduled.scheduleNext();
    }

    /** Replaces the configuration's schedule; a disabled configuration is only unscheduled. */
    public void scheduleBackupOperation(BackupConfiguration configuration, OperationTask task)
    {
        // The old timer is cancelled first even when the new configuration is disabled; a run
        // already under way is not interrupted.
        unscheduleBackupOperation(configuration.getName());
        if (!configuration.isEnabled())
            return;
        Scheduled scheduled = new Scheduled(task);
        scheduledBackups.put(configuration.getName(), scheduled);
        scheduled.scheduleNext();
    }

    public void unscheduleBackupOperation(String configName)
    {
        Scheduled scheduled = scheduledBackups.remove(configName);
        if (scheduled != null)
            scheduled.cancel();
    }

    public void unscheduleAllBackupOperations()
    {
        scheduledBackups.keySet().forEach(this::unscheduleBackupOperation);
    }

    public void cancelBackupOperation(String backupId)
    {
        cancel(Operation.Type.BACKUP, backupId);
    }

    public void cancelRestoreOperation(UUID restoreId)
    {
        cancel(Operation.Type.RESTORE, restoreId.toString());
    }

    private void cancel(Operation.Type type, String id)
    {
        // Snapshots both sets so tasks waiting for a retry are cancelled too; a task present in
        // both appears once in the set.
        for (OperationTask task : ImmutableSet.<OperationTask>builder().addAll(running).addAll(pendingRetry).build())
            if (task.getType() == type && id.equals(task.getId()))
                task.cancel();
    }

    public Set<OperationTask> scheduledOperations()
    {
        // Returns the tasks themselves, whether or not they are running at the moment.
        return ImmutableSet.<OperationTask>builder()
                           .addAll(scheduledBackups.values().stream().map(s -> s.task).collect(Collectors.toList()))
                           .addAll(otherScheduled.stream().map(s -> s.task).collect(Collectors.toList()))
                           .build();
    }

    public Set<OperationTask> scheduledOperations(Operation.Type type)
    {
        return scheduledOperations().stream().filter(t -> t.getType() == type).collect(Collectors.toSet());
    }

    public Set<OperationTask> runningOperations(Operation.Type type)
    {
        return running.stream().filter(t -> t.getType() == type).collect(Collectors.toSet());
    }

    public Set<OperationTask> pendingRetryOperations()
    {
        return ImmutableSet.copyOf(pendingRetry);
    }

    public void shutdown()
    {
        unscheduleAllBackupOperations();
        // Cancels the timers of the other scheduled tasks; their entries stay in the set.
        otherScheduled.forEach(Scheduled::cancel);
        running.forEach(OperationTask::cancel);
        // shutdownNow interrupts the worker threads, which checkNotCancelled also treats as a
        // cancel.
        executor.shutdownNow();
    }

    /**
     * Holds one recurring task and its pending timer; the cancelled flag is what stops the chain
     * of runs.
     */
    private final class Scheduled
    {
        final OperationTask task;
        volatile ScheduledFuture<?> next;
        volatile boolean cancelled;

        Scheduled(OperationTask task)
        {
            this.task = task;
        }

        void scheduleNext()
        {
            long now = System.currentTimeMillis();
            long at = task.nextExecutionTime(now);
            // A negative time, as one-shot tasks return, or Long.MAX_VALUE means no further run,
            // ending the chain.
            if (cancelled || at < 0 || at == Long.MAX_VALUE)
                return;
            next = executor.schedule(() -> {
                // Each scheduled run gets its own future; a failure is only logged, and the next
                // run is still scheduled.
                CompletableFuture<Void> done = new CompletableFuture<>();
                runWithRetries(task, 0, done);
                done.whenComplete((v, t) -> {
                    if (t != null)
                        logger.error("Scheduled {} failed", task, t);
                    scheduleNext();
                });
            }, at - now, TimeUnit.MILLISECONDS);
            // Re-checks after assigning next: a cancel that ran between the first check and the
            // assignment saw an older or null future, so this timer is cancelled here.
            if (cancelled)
                next.cancel(false);
        }

        void cancel()
        {
            cancelled = true;
            ScheduledFuture<?> f = next;
            if (f != null)
                f.cancel(false);
        }
    }
}
