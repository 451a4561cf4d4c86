/*
 * Stand-in for the node's fork-only BackupServiceMetrics: counters per store and configuration,
 * and the executor's queues. It lives here, not in stubs/, because it names this part's classes.
 */
package org.apache.cassandra.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupTaskMetrics;
import com.datastax.bdp.db.backups.executor.Operation;
import com.datastax.bdp.db.backups.executor.OperationExecutor;

/**
 * Counts backup events in named counters held in two maps, one keyed by store and one by
 * configuration, plus a single restore count. Each counter name is the store or configuration
 * name, a dot, then the event, for example "s3store.cleaned".
 */
public final class BackupServiceMetrics
{
    /**
     * Read only by runningBackups, which asks it for the running BACKUP operations on every call.
     */
    private final OperationExecutor executor;
    /**
     * ConcurrentHashMap lets several backup threads add and bump counters without a lock.
     */
    private final Map<String, AtomicLong> storeCounters = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> configurationCounters = new ConcurrentHashMap<>();
    private final AtomicLong restores = new AtomicLong();

    public BackupServiceMetrics(OperationExecutor executor)
    {
        this.executor = executor;
    }

    public void createdOrUpdatedBackupStore(String store)
    {
        // putIfAbsent keeps the current count when an existing store is updated, so updating a
        // store does not reset its cleaned count.
        storeCounters.putIfAbsent(store + ".cleaned", new AtomicLong());
    }

    public void removedStoreMetrics(String store)
    {
        // The trailing dot keeps the match to one store: removing "s3" drops "s3.cleaned" but
        // leaves "s3store.cleaned".
        storeCounters.keySet().removeIf(k -> k.startsWith(store + "."));
    }

    public void createdOrUpdatedBackupConfiguration(BackupConfiguration configuration)
    {
        // Registers three counters per configuration, so "shop_daily" gets "shop_daily.completed",
        // "shop_daily.failed" and "shop_daily.bytes", each starting at zero.
        for (String counter : new String[]{ ".completed", ".failed", ".bytes" })
            configurationCounters.putIfAbsent(configuration.getName() + counter, new AtomicLong());
    }

    public void removedBackupConfiguration(String configuration)
    {
        configurationCounters.keySet().removeIf(k -> k.startsWith(configuration + "."));
    }

    public void clearStoreMetrics()
    {
        storeCounters.clear();
    }

    public void clearBackupConfigurationMetrics()
    {
        configurationCounters.clear();
    }

    public void backupCompleted(String configuration, BackupTaskMetrics transferred)
    {
        // computeIfAbsent recreates a counter that was removed or never registered, so recording
        // an event for an unknown name does not fail.
        configurationCounters.computeIfAbsent(configuration + ".completed", k -> new AtomicLong()).incrementAndGet();
        configurationCounters.computeIfAbsent(configuration + ".bytes", k -> new AtomicLong()).addAndGet(transferred.getBytes());
    }

    public void backupFailed(String configuration)
    {
        configurationCounters.computeIfAbsent(configuration + ".failed", k -> new AtomicLong()).incrementAndGet();
    }

    public void backupCleaned(String store)
    {
        storeCounters.computeIfAbsent(store + ".cleaned", k -> new AtomicLong()).incrementAndGet();
    }

    public void restoreCompleted()
    {
        restores.incrementAndGet();
    }

    public int runningBackups()
    {
        // Nothing is stored for this: the number is the size of the executor's current list of
        // BACKUP operations.
        return executor.runningOperations(Operation.Type.BACKUP).size();
    }

    /**
     * Clears the store and configuration counters but leaves the restore count as it is.
     */
    public void release()
    {
        storeCounters.clear();
        configurationCounters.clear();
    }
}
