/*
 * Runs retention cleanup for backups on this node, either once for a single store and keyspace
 * named by a request, or as a recurring task with no request that covers every store and every
 * configured target keyspace. run gathers the stores and keyspaces, skips stores without a
 * retention policy, and calls clean for each store and keyspace pair. clean asks the policy which
 * of the backups that are neither deleted nor running have expired. For each expired backup it
 * removes this node's directory, recording the cleaning and deleted marks in the repository around
 * the delete.
 */
package com.datastax.bdp.db.backups.executor.tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.executor.OperationTask;
import com.datastax.bdp.db.backups.net.CleanBackupsMessage;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.utils.time.ApolloTime;

/**
 * Deletes this node's part of the backups that their store's retention policy no longer keeps:
 * marks each as cleaning, deletes its directory from the store, then marks it deleted. A backup
 * still running is left alone. The scheduled task cleans every store hourly, for the keyspaces of
 * all configurations.
 */
public final class CleaningTask extends OperationTask
{
    /**
     * Period of the scheduled variant, which nextExecutionTime adds to the given time: after 0 ms
     * the next run is at 3,600,000 ms.
     */
    private static final long CLEANING_PERIOD_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * Null marks the scheduled clean-all task; getId, nextExecutionTime and run all branch on it.
     */
    private final CleanBackupsMessage request;
    private final BlobStoreFactory.Builder storeFactoryBuilder;
    private final BackupsRepository repository;
    private final TokenMetadata tokenMetadata;
    /**
     * Names this node's directory inside each backup and is recorded with the cleaning and deleted
     * marks.
     */
    private final UUID hostId;
    private final BackupServiceMetrics metrics;

    private CleaningTask(CleanBackupsMessage request, BlobStoreFactory.Builder storeFactoryBuilder, BackupsRepository repository,
                         TokenMetadata tokenMetadata, UUID hostId, BackupServiceMetrics metrics)
    {
        super(Type.CLEANING);
        this.request = request;
        this.storeFactoryBuilder = storeFactoryBuilder;
        this.repository = repository;
        this.tokenMetadata = tokenMetadata;
        this.hostId = hostId;
        this.metrics = metrics;
    }

    public static CleaningTask oneShotTask(CleanBackupsMessage request, BlobStoreFactory.Builder storeFactoryBuilder, BackupsRepository repository,
                                           TokenMetadata tokenMetadata, UUID hostId, BackupServiceMetrics metrics)
    {
        return new CleaningTask(request, storeFactoryBuilder, repository, tokenMetadata, hostId, metrics);
    }

    public static CleaningTask scheduledCleanAllTask(BlobStoreFactory.Builder storeFactoryBuilder, BackupsRepository repository,
                                                     TokenMetadata tokenMetadata, UUID hostId, BackupServiceMetrics metrics)
    {
        // A null request is what makes the task recurring and makes it clean every store.
        return new CleaningTask(null, storeFactoryBuilder, repository, tokenMetadata, hostId, metrics);
    }

    public String getId()
    {
        // Example: a request for store "s3" and keyspace "ks" gives "s3/ks", while the scheduled
        // task is always "all".
        return request == null ? "all" : request.getStoreName() + "/" + request.getKeyspace();
    }

    @Override
    public long nextExecutionTime(long afterMillis)
    {
        // A one-shot task returns -1 instead of a time; the scheduled one runs again one period
        // after the given time.
        return request == null ? afterMillis + CLEANING_PERIOD_MILLIS : -1;
    }

    public void run() throws Exception
    {
        List<BackupDestinationMetadata> stores = new ArrayList<>();
        Set<String> keyspaces = new LinkedHashSet<>();
        if (request != null)
        {
            // An unknown store name leaves the list empty, so the run does nothing.
            repository.getBackupStore(request.getStoreName()).ifPresent(stores::add);
            keyspaces.add(request.getKeyspace());
        }
        else
        {
            stores.addAll(repository.getBackupStores());
            // The set drops duplicates when several configurations target the same keyspace, so
            // each keyspace is cleaned once per store, in configuration order.
            keyspaces.addAll(repository.getBackupConfigurations().stream().map(BackupConfiguration::getTargetKeyspace).collect(Collectors.toList()));
        }
        for (BackupDestinationMetadata storeMetadata : stores)
        {
            Optional<RetentionPolicy> policy = storeMetadata.getRetentionPolicy();
            // Stores without a retention policy keep all their backups.
            if (!policy.isPresent())
                continue;
            for (String keyspace : keyspaces)
                clean(storeMetadata, keyspace, policy.get());
        }
    }

    private void clean(BackupDestinationMetadata storeMetadata, String keyspace, RetentionPolicy policy)
    {
        // Backups already deleted or still running are never handed to the policy, so a backup in
        // progress cannot be expired.
        List<BackupInfo> backups = repository.getBackups(keyspace, storeMetadata.getName()).stream()
                                             .filter(b -> !b.isDeleted() && !repository.isStillRunning(b.getBackupId()))
                                             .collect(Collectors.toList());
        // Expiry is judged against the current clock; an empty result returns before any store
        // client is built.
        List<BackupInfo> expired = policy.expired(backups, ApolloTime.systemClockMillis());
        if (expired.isEmpty())
            return;
        // The store client is closed when the loop ends, and also when a delete throws.
        try (BlobStore store = storeFactoryBuilder.withMetadata(storeMetadata).build().newBlobStore())
        {
            for (BackupInfo backup : expired)
            {
                // The cancel check sits before the marks, so a cancel never splits one backup's
                // mark, delete and mark sequence.
                checkNotCancelled();
                // Marked as cleaning before the delete; if the delete throws, this backup stays
                // marked as cleaning, the exception leaves run, and later backups in the list are
                // not touched.
                repository.markBackupAsCleaning(backup, hostId);
                // Only this node's directory of the backup is removed; other nodes' directories of
                // the same backup are not touched here.
                store.delete(RemoteBackupDirectories.create(backup.getBackupId(), hostId.toString()).getBackupPath());
                repository.markBackupAsDeleted(backup, hostId);
                metrics.backupCleaned(storeMetadata.getName());
            }
        }
    }
}
