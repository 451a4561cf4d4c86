/*
 * Backs up one configuration's target keyspace from this node. run snapshots every table into a
 * per-backup staging directory, then for each configured store uploads each snapshot file under
 * this backup's node directory, writes the keyspace schema and a manifest, and records a complete
 * node-backup entry in the repository. The task's status is written at start and again as
 * completed, cancelled or failed, and the staging directory is deleted on every outcome. Scheduled
 * instances get a fresh backup id in prepareRun, which the executor calls only before a run's
 * first attempt, so retries reuse the same id and staging path; one-shot instances keep the id
 * they were given.
 */
package com.datastax.bdp.db.backups.executor.tasks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupStatus;
import com.datastax.bdp.db.backups.BackupTaskMetrics;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.destinations.RateLimiterProvider;
import com.datastax.bdp.db.backups.executor.OperationTask;
import com.datastax.bdp.db.backups.executor.retry.BackOffStrategy;
import com.datastax.bdp.db.backups.metadata.BackedUpKeyspaceMetadata;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.metadata.ReplicationMetadata;
import com.datastax.bdp.db.backups.net.RunBackupMessage;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaKeyspace;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.utils.time.ApolloTime;

/**
 * Backs up this node's part of a configuration's keyspace: snapshots its tables into the staging
 * directory, uploads the files, the keyspace schema and a manifest to each store, and records the
 * node backup and the task's status in the repository.
 */
public final class BackupTask extends OperationTask
{
    private final BackupConfiguration configuration;
    private final BackupsRepository repository;
    private final BlobStoreFactory.Builder storeFactoryBuilder;
    /**
     * Scheduled tasks use the local host id; one-shot tasks use the id passed in.
     */
    private final UUID nodeId;
    private final RateLimiterProvider rateLimiterProvider;
    private final Path stagingDirectory;
    private final BackOffStrategy backOffStrategy;
    private final int maxRetryAttempts;
    private final BackupServiceMetrics metrics;
    private final boolean manual;
    /**
     * Volatile because prepareRun writes it on a pool thread while getId may be read by cancel
     * lookups on other threads; null for a scheduled task until its first run.
     */
    private volatile String backupId;

    private BackupTask(String backupId, boolean manual, BackupConfiguration configuration, BackupsRepository repository,
                       BlobStoreFactory.Builder storeFactoryBuilder, UUID nodeId, RateLimiterProvider rateLimiterProvider,
                       Path stagingDirectory, BackOffStrategy backOffStrategy, int maxRetryAttempts, BackupServiceMetrics metrics)
    {
        super(Type.BACKUP);
        this.backupId = backupId;
        this.manual = manual;
        this.configuration = configuration;
        this.repository = repository;
        this.storeFactoryBuilder = storeFactoryBuilder;
        this.nodeId = nodeId;
        this.rateLimiterProvider = rateLimiterProvider;
        this.stagingDirectory = stagingDirectory;
        this.backOffStrategy = backOffStrategy;
        this.maxRetryAttempts = maxRetryAttempts;
        this.metrics = metrics;
    }

    public static BackupTask oneShotTask(String backupId, BackupConfiguration configuration, BackupsRepository repository,
                                         BlobStoreFactory.Builder storeFactoryBuilder, UUID nodeId, RateLimiterProvider rateLimiterProvider,
                                         Path stagingDirectory, BackOffStrategy backOffStrategy, int maxRetryAttempts, BackupServiceMetrics metrics)
    {
        return new BackupTask(backupId, true, configuration, repository, storeFactoryBuilder, nodeId, rateLimiterProvider,
                              stagingDirectory, backOffStrategy, maxRetryAttempts, metrics);
    }

    public static BackupTask newScheduledTask(BackupConfiguration configuration, BackupsRepository repository,
                                              BlobStoreFactory.Builder storeFactoryBuilder, RateLimiterProvider rateLimiterProvider,
                                              Path stagingDirectory, BackOffStrategy backOffStrategy, int maxRetryAttempts, BackupServiceMetrics metrics)
    {
        return new BackupTask(null, false, configuration, repository, storeFactoryBuilder, StorageService.instance.getLocalHostUUID(),
                              rateLimiterProvider, stagingDirectory, backOffStrategy, maxRetryAttempts, metrics);
    }

    public String getId()
    {
        return backupId;
    }

    public BackupConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    public long nextExecutionTime(long afterMillis)
    {
        // One-shot tasks return -1, so the executor runs them once and does not re-arm them.
        return manual ? -1 : configuration.getFrequency().nextExecutionTime(afterMillis);
    }

    @Override
    protected void prepareRun()
    {
        super.prepareRun();
        // Each scheduled run is a new backup.
        if (!manual)
            backupId = configuration.getName() + "-" + ApolloTime.systemClockMillis();
    }

    @Override
    public int maxRetries()
    {
        return maxRetryAttempts;
    }

    @Override
    public long retryDelayMillis(int retry)
    {
        return backOffStrategy.delayMillis(retry);
    }

    public void run() throws Exception
    {
        BackupStatus status = manual ? BackupStatus.forNewManualTask(new RunBackupMessage(backupId, configuration.getName()))
                                     : BackupStatus.forNewScheduledTask(backupId, configuration.getName());
        // A started status is stored before any snapshot, so a later failure or cancel has a row
        // to update.
        repository.updateBackupStatus(status, nodeId);
        // Counts files and bytes across all stores, so a file sent to two stores counts twice;
        // e.g. three 10-byte files to two stores give 6 files and 60 bytes, and the partial count
        // is reported on cancel or failure too.
        BackupTaskMetrics transferred = BackupTaskMetrics.EMPTY;
        Path staging = stagingDirectory.resolve(backupId);
        try
        {
            long backupTime = ApolloTime.systemClockMillis();
            String keyspaceName = configuration.getTargetKeyspace();
            Keyspace keyspace = Keyspace.open(keyspaceName);
            KeyspaceMetadata keyspaceMetadata = keyspace.getMetadata();
            // Tables are snapshotted once, in schema order, and the same file lists are uploaded
            // to every store.
            Map<String, List<Path>> snapshot = new LinkedHashMap<>();
            for (TableMetadata table : keyspaceMetadata.tables)
            {
                ColumnFamilyStore store = keyspace.getColumnFamilyStore(table.name);
                snapshot.put(table.name, store.snapshot(staging.resolve(table.name)));
            }
            // Taken after all tables are snapshotted; both this and the backup time go into the
            // manifest and the repository record.
            long snapshottingTime = ApolloTime.systemClockMillis();
            UUID keyspaceHash = SchemaKeyspace.calculateSchemaDigest(keyspaceName);
            // The token ring, schema digest and replication are captured once and shared by every
            // store's manifest and record.
            Map<UUID, Set<String>> tokenNodes = tokenNodes();
            String partitioner = DatabaseDescriptor.getPartitioner().getClass().getName();
            ReplicationMetadata replication = new ReplicationMetadata(keyspaceMetadata.params.replication, keyspace.getReplicationFactor());

            for (BackupDestinationMetadata storeMetadata : configuration.getStores())
            {
                RemoteBackupDirectories directories = RemoteBackupDirectories.create(backupId, nodeId.toString());
                Map<String, List<String>> files = new LinkedHashMap<>();
                // The factory builder is given each store's metadata in turn; try-with-resources
                // closes the store even when an upload throws.
                try (BlobStore store = storeFactoryBuilder.withMetadata(storeMetadata).build().newBlobStore())
                {
                    for (Map.Entry<String, List<Path>> table : snapshot.entrySet())
                    {
                        List<String> names = new ArrayList<>();
                        for (Path file : table.getValue())
                        {
                            // Checked before each file, so a cancel takes effect between files and
                            // files already uploaded stay in the store.
                            checkNotCancelled();
                            long size = Files.size(file);
                            // Waits on this store's limiter for the file's byte count before the
                            // upload; a store with no limit does not wait.
                            rateLimiterProvider.acquire(storeMetadata.getName(), size);
                            store.writeFile(directories.getTablePath(keyspaceName, table.getKey()).resolve(file.getFileName().toString()), file);
                            names.add(file.getFileName().toString());
                            transferred = transferred.plus(1, size);
                        }
                        files.put(table.getKey(), names);
                    }
                    // Checked again after the last file, so a cancel before this point writes
                    // neither schema nor manifest.
                    checkNotCancelled();
                    BackedUpKeyspaceMetadata.of(keyspaceMetadata).writeTo(directories.getSchemaPath(keyspaceName), store);
                    BackupMetadata manifest = BackupMetadata.create(backupTime, snapshottingTime, partitioner, tokenNodes, false, false);
                    manifest.addKeyspace(keyspaceName, files, replication, keyspaceHash);
                    // The manifest is written after all table files and the schema for this store.
                    manifest.writeTo(directories.getManifestPath(), store);
                }
                // Recorded per store only after that store's uploads and manifest succeed and the
                // store is closed, so a failure on a later store leaves earlier stores' records in
                // place.
                repository.insertNodeBackupInformation(NodeBackupInfo.builder(backupId, backupTime, nodeId, snapshottingTime)
                                                                     .keyspace(keyspaceName, new TreeSet<>(snapshot.keySet()), partitioner,
                                                                               replication.getReplicationParams(), replication.getReplicationFactor(),
                                                                               tokenNodes, keyspaceHash)
                                                                     .store(storeMetadata.getName())
                                                                     .complete()
                                                                     .build());
            }
            // Completed status and metrics are reported only after every store has been written.
            repository.updateBackupStatus(status.completed(transferred), nodeId);
            metrics.backupCompleted(configuration.getName(), transferred);
        }
        catch (CancellationException e)
        {
            // A cancel is recorded as cancelled, not counted as a failure in the metrics, and
            // rethrown so the executor ends the run.
            repository.updateBackupStatus(status.cancelled(transferred), nodeId);
            throw e;
        }
        catch (Exception | Error e)
        {
            // Errors are caught too so the status row records them; rethrowing lets the executor
            // retry, and each retry writes a new started status under the same id.
            repository.updateBackupStatus(status.failed(transferred, e), nodeId);
            metrics.backupFailed(configuration.getName());
            throw e;
        }
        finally
        {
            // Staging is removed on every outcome, so a retry snapshots again from scratch into a
            // fresh directory.
            FileUtils.deleteRecursive(staging.toFile(), true);
        }
    }

    /**
     * Maps each ring member's host id to its tokens as strings, sorted by TreeSet, using the
     * partitioner's token factory for the text form.
     */
    private static Map<UUID, Set<String>> tokenNodes() throws IOException
    {
        TokenMetadata tokenMetadata = StorageService.instance.getTokenMetadata().cloneOnlyTokenMap();
        Token.TokenFactory tokenFactory = DatabaseDescriptor.getPartitioner().getTokenFactory();
        Map<UUID, Set<String>> nodes = new LinkedHashMap<>();
        tokenMetadata.getAllRingMembers().forEach(e -> {
            Set<String> tokens = new TreeSet<>();
            tokenMetadata.getTokens(e).forEach(t -> tokens.add(tokenFactory.toString(t)));
            nodes.put(tokenMetadata.getHostId(e), tokens);
        });
        return nodes;
    }
}
