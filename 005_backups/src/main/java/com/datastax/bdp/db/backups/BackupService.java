/*
 * Runs this node's backup service. It turns the backup stores and backup configurations kept in
 * the system_backups keyspace into scheduled backup tasks, and runs one-shot backups, restores and
 * cleanings on request. Setup always makes sure the backup keyspace exists. When the service is
 * enabled, setup waits until every ring member is alive and recent enough, then start builds the
 * executors, blob store factory builder and metrics. After that, row updates, SSTable
 * notifications and truncations on the two system_backups tables keep schedules, rate limiters and
 * metrics in step. An atomic state gates every public operation through checkState, and the
 * synchronized methods keep reloads and schedule changes from interleaving.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.destinations.RateLimiterProvider;
import com.datastax.bdp.db.backups.destinations.S3ServiceRequestPolicy;
import com.datastax.bdp.db.backups.executor.Operation;
import com.datastax.bdp.db.backups.executor.OperationExecutor;
import com.datastax.bdp.db.backups.executor.OperationTask;
import com.datastax.bdp.db.backups.executor.retry.BackOffStrategy;
import com.datastax.bdp.db.backups.executor.tasks.BackupTask;
import com.datastax.bdp.db.backups.executor.tasks.CleaningTask;
import com.datastax.bdp.db.backups.executor.tasks.RestoreTask;
import com.datastax.bdp.db.backups.net.CleanBackupsMessage;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import com.datastax.bdp.db.backups.net.RunBackupMessage;
import com.datastax.bdp.db.upgrade.ClusterVersionBarrier;
import com.datastax.bdp.db.util.ProductVersion;
import com.google.common.annotations.VisibleForTesting;

import io.reactivex.Completable;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.cassandra.concurrent.DebuggableThreadPoolExecutor;
import org.apache.cassandra.concurrent.TPCUtils;
import org.apache.cassandra.config.BackupServiceConfig;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.config.PropertyConfiguration;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.DecoratedKey;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.db.NotificationManager;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.exceptions.InternalRequestExecutionException;
import org.apache.cassandra.exceptions.RequestFailureReason;
import org.apache.cassandra.gms.ApplicationState;
import org.apache.cassandra.gms.EndpointState;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.gms.IEndpointStateChangeSubscriber;
import org.apache.cassandra.gms.VersionedValue;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.MessagingVersion;
import org.apache.cassandra.notifications.SSTableAddedNotification;
import org.apache.cassandra.notifications.TruncationNotification;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.service.IEndpointLifecycleSubscriber;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.utils.FBUtilities;
import org.apache.cassandra.utils.UnmodifiableArrayList;
import org.apache.cassandra.utils.time.ApolloTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service responsible for scheduled/oneShot backups and restores.
 * It registers the schedules of backup operations based on the persisted params (see {@link BackupsRepository} and
 * {@link org.apache.cassandra.notifications.SSTableAddedNotification})
 *
 */
public final class BackupService
{
    private static final Logger logger = LoggerFactory.getLogger(BackupService.class);

    /**
     * Read once at class load from the private property dse.backups.number_io_threads, falling
     * back to computeNumberOfIoThreads; it sizes the BackupsIO pool created in start.
     */
    private static int NUM_IO_THREADS = PropertyConfiguration.PRIVATE.getInteger("dse.backups.number_io_threads", computeNumberOfIoThreads());

    /**
     * Fixed at construction. When false, repository and stagingDirectory are null and setup never
     * calls start.
     */
    private final boolean enabled;
    private final BackupsRepository repository;
    private final RateLimiterProvider rateLimiterProvider;
    private final Path stagingDirectory;
    private final int maxRetryAttempts;
    /**
     * This and the other non-final fields are assigned only in start, so they stay null until the
     * service has started; checkState keeps public callers away from them before then.
     */
    private OperationExecutor executor;
    private ExecutorService storeExecutor;
    private BlobStoreFactory.Builder blobStoreFactoryBuilder;
    private BackupServiceMetrics serviceMetrics;
    private final S3ServiceRequestPolicy defaultS3SpecificServiceRequestPolicy;
    /**
     * Set in start from the local host UUID; used to abort this host's pending backup and restore
     * records and to key failed manual backup statuses.
     */
    private UUID hostID;

    private enum State { STOPPED, STARTING, RUNNING }

    /**
     * Moves STOPPED to STARTING in setup, then to RUNNING at the end of start, and back from
     * RUNNING to STOPPED in shutdown; compareAndSet makes only the first winning caller start or
     * stop the service.
     */
    private final AtomicReference<State> state = new AtomicReference<>(State.STOPPED);

    /**
     * A disabled config yields a service with no repository or staging directory, and the staging
     * directory on disk is not touched at all.
     */
    public static BackupService fromConfiguration(BackupServiceConfig config)
    {
        if (!config.isEnabled())
            return new BackupService(false, null, null, config.getBackupsMaxRetryAttempts(), S3ServiceRequestPolicy.DEFAULT);

        File stagingDirectory = FileUtils.getDirectory("conf.backup_service.staging_directory", config.getStagingDirectory());

        // An existing staging directory is emptied of task directories from earlier runs; a
        // missing one is created and its permissions are checked.
        if (stagingDirectory.exists())
        {
            deleteDirectoryContent(stagingDirectory);
        }
        else
        {
            mkdirs(stagingDirectory);
        }
        return new BackupService(true,
                                 new DbBackupsRepository(),
                                 stagingDirectory.toPath(),
                                 config.getBackupsMaxRetryAttempts(),
                                 config.getS3SpecificDefaultServiceRequestPolicy());
    }

    /**
     * Fails startup with a ConfigurationException when the directory cannot be created, and
     * otherwise checks that the process has full permissions on it.
     */
    private static void mkdirs(File directory)
    {
        if (!directory.mkdirs())
            throw new ConfigurationException(String.format("The backup service staging_directory: '%s' does not exist and cannot be created", directory), false);

        FileUtils.verifyFullPermissions(directory);
    }

    @VisibleForTesting
    static void deleteDirectoryContent(File directory)
    {
        FileUtils.verifyFullPermissions(directory);

        String[] children = directory.list();
        if (children != null)
        {
            for (String child : children)
            {
                if (BackupConfiguration.isValidTaskId(child))
                    FileUtils.deleteRecursive(new File(directory, child), true);
                else
                    logger.warn("Unknown directory {} found in the backup staging directory {}", child, directory);
            }
        }
    }

    /**
     * The rate limiter provider is created even for a disabled service, so it is never null.
     */
    private BackupService(boolean enabled,
                          BackupsRepository repository,
                          Path stagingDirectory,
                          int maxRetryAttempts,
                          S3ServiceRequestPolicy defaultS3SpecificServiceRequestPolicy)
    {
        this.enabled = enabled;
        this.repository = repository;
        this.rateLimiterProvider = new RateLimiterProvider();
        this.stagingDirectory = stagingDirectory;
        this.maxRetryAttempts = maxRetryAttempts;
        this.defaultS3SpecificServiceRequestPolicy = defaultS3SpecificServiceRequestPolicy;
    }

    public S3ServiceRequestPolicy getDefaultS3SpecificServiceRequestPolicy()
    {
        return defaultS3SpecificServiceRequestPolicy;
    }

    /**
     * Only the call that wins the STOPPED to STARTING switch on an enabled service schedules
     * start. Every other call, including repeated calls while starting or running and calls on a
     * disabled service, falls through and only makes sure the backup keyspace exists once the
     * cluster is ready.
     */
    public void setup()
    {
        if (enabled && state.compareAndSet(State.STOPPED, State.STARTING))
        {
            logger.info("Starting up backup service");
            waitForTokenNodesToBeReady(this::start);
            return;
        }
        // This will ensure that the keyspace is still present upon startup even if the backup service is not enabled.
        waitForTokenNodesToBeReady(this::createBackupKeyspaceIfNeeded);
    }

    /**
     * The keyspace is created right away, before the readiness check. The runnable then runs
     * either on the calling thread or later on the thread of the gossip or lifecycle callback that
     * finds the cluster ready.
     */
    private void waitForTokenNodesToBeReady(Runnable runnable)
    {
        createBackupKeyspaceIfNeeded();
        if (allTokenNodesReady())
            runnable.run();
        else
            new ClusterReadinessSubscriber(runnable).register();
    }

    /**
     * Returns false at the first ring member that is down or runs too old a version, logging which
     * node is awaited; a ring with no members counts as ready. It is static and synchronized so
     * that setup and subscriber callbacks check one at a time.
     */
    private static synchronized boolean allTokenNodesReady()
    {
        // The cloned token map gives a snapshot of the ring members, so the loop walks a fixed set
        // even if the ring changes meanwhile.
        TokenMetadata tokenMetadata = StorageService.instance.getTokenMetadata().cloneOnlyTokenMap();
        for (InetAddress endpoint : tokenMetadata.getAllRingMembers())
        {
            if (!Gossiper.instance.isAlive(endpoint))
            {
                logger.info("Backup service is waiting for node {} to join the token ring", endpoint);
                return false;
            }

            ProductVersion.Version minProductVersion = ProductVersion.DSE_VERSION_686;
            if (!supportsBackupService(endpoint, minProductVersion))
            {
                logger.info("Backup service is waiting for node {} to be upgraded to dse version >= {}}", endpoint, minProductVersion);
                return false;
            }
        }

        logger.info("Backup service can be started as the cluster is ready");
        return true;
    }

    /**
     * The gossiped DSE version is preferred. Without it, the node must report a DSE messaging
     * version of at least DSE_68, and a node whose messaging version is unknown counts as not
     * supporting the service.
     */
    private static boolean supportsBackupService(InetAddress endpoint, ProductVersion.Version minProdVersion)
    {
        ClusterVersionBarrier.EndpointInfo info = Gossiper.instance.getEndpointInfo(endpoint);
        if (info.dseVersion != null)
            return info.dseVersion.compareTo(minProdVersion) >= 0;

        return MessagingService.instance()
                               .getVersion(endpoint)
                               .map(v -> v.isDSE() && v.compareTo(MessagingVersion.DSE_68) >= 0)
                               .orElse(false);
    }

    /**
     * Every field is built before any listener is registered, because the callbacks use the
     * executor, the builder and the metrics. Pending records are aborted before any schedule is
     * loaded, so new tasks never start next to stale records of this host.
     */
    private void start()
    {
        this.hostID = StorageService.instance.getLocalHostUUID();
        this.executor = new OperationExecutor();
        // The BackupsIO pool grows to at most NUM_IO_THREADS threads, with a keep-alive of 20
        // minutes.
        this.storeExecutor = DebuggableThreadPoolExecutor.createWithMaximumPoolSize("BackupsIO", NUM_IO_THREADS, 20, TimeUnit.MINUTES);
        // A single builder is shared by every task and carries the IO pool, the repository and the
        // endpoint snitch.
        this.blobStoreFactoryBuilder = new BlobStoreFactory.Builder().withExecutorService(storeExecutor).withBackupStoreRepo(repository).withSnitch(DatabaseDescriptor.getEndpointSnitch());
        this.executor = new OperationExecutor();
        this.serviceMetrics = new BackupServiceMetrics(executor);
        abortPendingBackups();
        // Reload and clear methods also lock this object, so a notification that fires during
        // registration waits until the initial load and the cleaning schedule are in place.
        synchronized (this)
        {
            // Each row written to system_backups calls updateOperationsSchedule with that table
            // and partition key. An already completed Completable is returned, so the update is
            // not held back by this listener.
            NotificationManager.registerListener(new NotificationManager.PartitionUpdateListener()
            {
                @Override
                public Completable onPartitionUpdated(TableMetadata table, DecoratedKey key)
                {
                    updateOperationsSchedule(table, key);
                    return Completable.complete();
                }

                @Override
                public String monitoredKeyspace()
                {
                    return "system_backups";
                }
            });

            // For backup_stores, a truncation drops all rate limiters and store metrics. An added
            // SSTable that came from a memtable flush is ignored, because its rows were already
            // handled through the partition update listener; any other added SSTable triggers a
            // full reload.
            Keyspace.open("system_backups")
                    .getColumnFamilyStore("backup_stores")
                    .getTracker().subscribe((notification, sender) ->
            {
                if (notification instanceof TruncationNotification)
                {
                    clearStoreDependencies();
                }
                else if (notification instanceof SSTableAddedNotification)
                {
                    SSTableAddedNotification notice = (SSTableAddedNotification) notification;
                    if (!notice.memtable().isPresent())
                        reloadDestinationsAndConfigurations();
                }
            });
            // Same handling as for backup_stores, except that a truncation here unschedules every
            // backup and drops the configuration metrics.
            Keyspace.open("system_backups")
                    .getColumnFamilyStore("backup_configurations")
                    .getTracker().subscribe((notification, sender) ->
            {
                if (notification instanceof TruncationNotification)
                {
                    clearConfigurationDependencies();
                }
                else if (notification instanceof SSTableAddedNotification)
                {
                    SSTableAddedNotification notice = (SSTableAddedNotification) notification;
                    if (!notice.memtable().isPresent())
                        reloadDestinationsAndConfigurations();
                }
            });
            // Destinations are loaded before configurations, so rate limiters and store metrics
            // exist before any backup task is scheduled.
            loadDestinationsAndConfigurations();

            // The cleaning task uses the live token metadata and this node's host ID.
            scheduleCleaningTask();
        }
        // RUNNING is set only after everything above has finished, so checkState keeps rejecting
        // requests while the service is starting.
        state.set(State.RUNNING);
        logger.info("Backup service successfully started");
    }

    private void createBackupKeyspaceIfNeeded()
    {
        // Blocks until the schema change for the backup keyspace is applied, passing no extra
        // types and the current time in microseconds as the timestamp.
        TPCUtils.blockingAwait(StorageService.instance.maybeAddOrUpdateKeyspace(BackupKeyspace.metadata(),
                                                                                UnmodifiableArrayList.emptyList(),
                                                                                ApolloTime.systemClockMicros()));
    }

    /**
     * The default number of IO threads: 15% of the available processors, rounded up.
      */
    private static int computeNumberOfIoThreads()
    {
        // For example, 16 processors give 16 * 0.15 = 2.4, rounded up to 3, and 1 processor gives
        // 0.15, rounded up to 1, so the default is at least 1 whenever a processor is reported.
        return (int)Math.ceil( FBUtilities.getAvailableProcessors() *  0.15);
    }

    private void scheduleCleaningTask()
    {
        executor.schedule(CleaningTask.scheduledCleanAllTask(blobStoreFactoryBuilder,
                                                             repository,
                                                             StorageService.instance.getTokenMetadata(),
                                                             StorageService.instance.getLocalHostUUID(),
                                                             serviceMetrics));
    }

    /**
     * A disabled service returns at once, and only a RUNNING service is stopped. A call made while
     * the service is still STARTING changes nothing.
     */
    public void shutdown()
    {
        if (!enabled)
            return;

        if (state.compareAndSet(State.RUNNING, State.STOPPED))
        {
            executor.shutdown();
            storeExecutor.shutdown();
            serviceMetrics.release();
        }
    }

    /**
     * Null until start has run.
     */
    public BlobStoreFactory.Builder builder()
    {
        return blobStoreFactoryBuilder;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isRunning()
    {
        return state.get() == State.RUNNING;
    }

    public Future<?> runManualBackup(RunBackupMessage backup)
    {
        return runManualBackup(backup, StorageService.instance.getLocalHostUUID());
    }

    @VisibleForTesting
    public Future<?> runManualBackup(RunBackupMessage backup, UUID nodeId)
    {
        checkState();

        Optional<BackupConfiguration> maybeConfig = repository.getBackupConfiguration(backup.getConfigName());

        if (!maybeConfig.isPresent())
        {
            logger.error("Unable to run the backup {} as the specified configuration doesn't exist", backup);
            String errorMsg = "Backup configuration " + backup.getConfigName() + " does not exist";
            IllegalStateException cause = new IllegalStateException(errorMsg);
            markBackupFailed(backup, cause);
            CompletableFuture<?> failedFuture = new CompletableFuture<>();
            failedFuture.completeExceptionally(cause);
            return failedFuture;
        }

        // Each one-shot backup gets a fresh exponential back-off and the configured retry limit,
        // and runs under the given node ID.
        return executor.execute(BackupTask.oneShotTask(backup.getBackupId(),
                                                       maybeConfig.get(),
                                                       repository,
                                                       blobStoreFactoryBuilder,
                                                       nodeId,
                                                       rateLimiterProvider,
                                                       stagingDirectory,
                                                       BackOffStrategy.createExponentialBackOffStrategy(),
                                                       maxRetryAttempts,
                                                       serviceMetrics));
    }

    public Future<?> runRestore(RestoreBackupMessage snapshotRestoreRequest)
    {
        checkState();
        // The store metadata to restore from is taken from the request message itself.
        return executor.execute(RestoreTask.create(snapshotRestoreRequest, snapshotRestoreRequest.getBackupStoreMetadata(), repository,
                                                   blobStoreFactoryBuilder, serviceMetrics));
    }

    public Future<?> runCleaning(CleanBackupsMessage request)
    {
        checkState();

        // The cleaning request runs against the live token metadata and this node's host ID.
        CleaningTask cleaningTask = CleaningTask.oneShotTask(request, blobStoreFactoryBuilder, repository,
                                                             StorageService.instance.getTokenMetadata(),
                                                             StorageService.instance.getLocalHostUUID(),
                                                             serviceMetrics);
        return executor.execute(cleaningTask);
    }

    public void cancelBackup(String backupId)
    {
        checkState();

        // The backup to cancel is found by its ID inside the executor.
        executor.cancelBackupOperation(backupId);
    }

    public void cancelRestore(UUID restoreId)
    {
        checkState();

        executor.cancelRestoreOperation(restoreId);
    }

    private void markBackupFailed(RunBackupMessage backup, Throwable throwable)
    {
        // A status for a new manual task is built and marked failed with empty task metrics, then
        // stored under this node's hostID.
        BackupStatus status = BackupStatus.forNewManualTask(backup);
        BackupStatus failedStatus = status.failed(BackupTaskMetrics.EMPTY, throwable);
        repository.updateBackupStatus(failedStatus, hostID);
    }

    private void abortPendingBackups()
    {
        // Marks every backup and restore task record of this host as aborted in the repository.
        repository.markBackupTasksAsAborted(hostID);
        repository.markRestoreTasksAsAborted(hostID);
    }

    public BackupsRepository getRepository()
    {
        // Throws unless the service is enabled and running, even though the repository itself
        // already exists after construction.
        checkState();
        return repository;
    }

    @VisibleForTesting
    public synchronized Set<OperationTask> scheduledOperations()
    {
        checkState();
        return executor.scheduledOperations();
    }

    @VisibleForTesting
    public synchronized Set<OperationTask> scheduledOperations(Operation.Type type)
    {
        checkState();
        return executor.scheduledOperations(type);
    }

    @VisibleForTesting
    public synchronized Set<OperationTask> scheduledBackupOperations()
    {
        checkState();
        return executor.scheduledOperations(Operation.Type.BACKUP);
    }

    @VisibleForTesting
    public synchronized Set<OperationTask> runningBackupOperations()
    {
        checkState();
        return executor.runningOperations(Operation.Type.BACKUP);
    }

    public synchronized Set<OperationTask> pendingRetryOperations()
    {
        checkState();
        return executor.pendingRetryOperations();
    }
    @VisibleForTesting
    public void clearEverything()
    {
        checkState();
        deleteDirectoryContent(stagingDirectory.toFile());

        truncate("system_backups", "backup_configurations");
        truncate("system_backups", "backup_stores");
        truncate("system_distributed", "backup_task_state");
        truncate("system_distributed", "backups");
        truncate("system_distributed", "restore_task_state");
    }

    private void truncate(String keyspace, String table)
    {
        ColumnFamilyStore store = Keyspace.open(keyspace).getColumnFamilyStore(table);
        store.truncateBlocking(false);
    }

    private synchronized void loadDestinationsAndConfigurations()
    {
        // Destinations come first, for the same reason as in start.
        loadDestinations();
        loadConfigurations();
    }

    private synchronized void reloadDestinationsAndConfigurations()
    {
        // Every backup schedule is removed before the reload, so a configuration that no longer
        // exists is not left scheduled.
        unscheduleAllBackupOperations();
        loadDestinationsAndConfigurations();
    }

    private synchronized void loadConfigurations()
    {
        // Each stored configuration refreshes its metrics and gets a newly built scheduled task.
        for (BackupConfiguration configuration : repository.getBackupConfigurations())
        {
            serviceMetrics.createdOrUpdatedBackupConfiguration(configuration);
            scheduleBackupOperation(configuration);
        }
    }

    private synchronized void loadDestinations()
    {
        // Each stored destination refreshes its store metrics and registers or updates its rate
        // limiter.
        for (BackupDestinationMetadata destination : repository.getBackupStores())
        {
            serviceMetrics.createdOrUpdatedBackupStore(destination.getName());
            rateLimiterProvider.onDestinationUpsert(destination);
        }
    }

    private synchronized void updateOperationsSchedule(TableMetadata table, DecoratedKey key)
    {
        try
        {
            // The partition key of both monitored tables is read as a String, which is the
            // configuration or store name. A table with any other name is logged and then ignored.
            String pk = (String) table.partitionKeyType.compose(key.getKey());
            logger.debug("Calling {} update callback on {}", table.name, pk);
            if ("backup_stores".equals(table.name))
                onBackupDestinationUpdate(pk);
            else if ("backup_configurations".equals(table.name))
                onBackupConfigurationUpdate(pk);
        }
        catch (Throwable e)
        {
            logger.error("Error while processing configuration change for notification", e);
        }
    }

    /**
     * The enabled check comes first, so a disabled service reports the enable hint and not the
     * not-started message. RequestValidations.checkTrue throws a request validation error when its
     * condition is false.
     */
    public void checkState()
    {
        RequestValidations.checkTrue(enabled, "The backup service is not enabled. Enable it in the backup_service section in cassandra.yaml");
        RequestValidations.checkTrue(state.get() == State.RUNNING, "The backup service is not started.");
    }

    /**
     * A store that is still found counts as created or updated; a store that is no longer found
     * counts as deleted, and its metrics and rate limiter are removed. In both cases every
     * configuration that uses the store is scheduled again, so its tasks pick up the change.
     */
    private void onBackupDestinationUpdate(String destinationName)
    {
        Optional<BackupDestinationMetadata> destination = repository.getBackupStore(destinationName);
        if (destination.isPresent())
        {
            serviceMetrics.createdOrUpdatedBackupStore(destinationName);
            rateLimiterProvider.onDestinationUpsert(destination.get());
        }
        else
        {
            serviceMetrics.removedStoreMetrics(destinationName);
            rateLimiterProvider.onDestinationDeletion(destinationName);
        }

        updateOperationsScheduleByDestination(destinationName);
    }

    private void updateOperationsScheduleByDestination(String destinationName)
    {
        // The configurations are found by store name in the repository.
        List<BackupConfiguration> configurations = repository.findBackupConfigurationsByStore(destinationName);
        for (BackupConfiguration configuration : configurations)
            scheduleBackupOperation(configuration);
    }

    private void onBackupConfigurationUpdate(String pk)
    {
        updateOperationsScheduleByConfiguration(pk);
    }

    private void updateOperationsScheduleByConfiguration(String pk)
    {
        // A configuration that is present gets refreshed metrics and a new scheduled task. One
        // that is absent is taken as deleted, so its metrics are removed and its schedule is
        // cancelled by name.
        Optional<BackupConfiguration> configuration = repository.getBackupConfiguration(pk);
        if (configuration.isPresent())
        {
            BackupConfiguration backupConfiguration = configuration.get();
            serviceMetrics.createdOrUpdatedBackupConfiguration(backupConfiguration);
            scheduleBackupOperation(backupConfiguration);
        }
        else
        {
            serviceMetrics.removedBackupConfiguration(pk);
            executor.unscheduleBackupOperation(pk);
        }
    }

    private void scheduleBackupOperation(BackupConfiguration configuration)
    {
        // Every schedule change builds a new task with its own exponential back-off, using the
        // shared builder, rate limiters, staging directory and metrics.
        executor.scheduleBackupOperation(configuration, BackupTask.newScheduledTask(configuration,
                                                                                   repository,
                                                                                   blobStoreFactoryBuilder,
                                                                                   rateLimiterProvider,
                                                                                   stagingDirectory,
                                                                                   BackOffStrategy.createExponentialBackOffStrategy(),
                                                                                   maxRetryAttempts,
                                                                                   serviceMetrics));
    }

    private synchronized void unscheduleAllBackupOperations()
    {
        executor.unscheduleAllBackupOperations();
    }

    private synchronized void clearStoreDependencies()
    {
        rateLimiterProvider.clear();
        serviceMetrics.clearStoreMetrics();
    }

    private synchronized void clearConfigurationDependencies()
    {
        unscheduleAllBackupOperations();
        serviceMetrics.clearBackupConfigurationMetrics();
    }

    /**
     * Carries the BACKUP_SERVICE_NOT_RUNNING failure reason, so remote callers can tell this error
     * apart from other request failures.
     */
    public final static class NotRunningException extends InternalRequestExecutionException
    {
        public NotRunningException(String message)
        {
            super(RequestFailureReason.BACKUP_SERVICE_NOT_RUNNING, message);
        }
    }

    /**
     * Listens to both ring lifecycle events and gossip events. On a join, an alive or a remove
     * event it checks again whether every token node is ready, and once they are it unregisters
     * itself and runs the runnable exactly once.
     */
    private static class ClusterReadinessSubscriber implements IEndpointLifecycleSubscriber, IEndpointStateChangeSubscriber
    {
        private final Runnable runnable;
        /**
         * Read and written only inside synchronized checkClusterReady, so callbacks that fire at
         * the same time cannot run the runnable twice.
         */
        private boolean clusterReady = false;

        private ClusterReadinessSubscriber(Runnable runnable)
        {
            this.runnable = runnable;
        }

        public void register()
        {
            StorageService.instance.register(this);
            Gossiper.instance.register(this);
            // Checking right after registering catches a cluster that became ready between the
            // failed check in waitForTokenNodesToBeReady and the registration.
            checkClusterReady();
        }

        private void unregister()
        {
            StorageService.instance.unregister(this);
            Gossiper.instance.unregister(this);
        }

        private synchronized void checkClusterReady()
        {
            if (clusterReady)
                return;

            if (allTokenNodesReady())
            {
                // The flag is set and the subscriber unregistered before the runnable runs, so
                // later events do nothing even while start is still running.
                clusterReady = true;
                unregister();
                runnable.run();
            }
        }

        /**
         * This callback and the other empty ones do nothing; readiness is checked again only on a
         * join, an alive or a remove event.
         */
        @Override
        public void onUp(InetAddress endpoint)
        {

        }

        @Override
        public void onMove(InetAddress endpoint)
        {

        }

        @Override
        public void onLeaveCluster(InetAddress endpoint)
        {

        }

        @Override
        public void onJoinCluster(InetAddress endpoint)
        {
            // A node that joins may be the last ring member the service was waiting for.
            logger.info("Endpoint {} joined the cluster, check if the cluster is now ready to start the backup service", endpoint);
            checkClusterReady();
        }

        @Override
        public void onDown(InetAddress endpoint)
        {

        }

		@Override
		public void onJoin(InetAddress endpoint, EndpointState epState)
		{

		}

		@Override
		public void beforeChange(InetAddress endpoint, EndpointState currentState,
				ApplicationState newStateKey, VersionedValue newValue)
		{

		}

		@Override
		public void onChange(InetAddress endpoint, ApplicationState state,
				VersionedValue value)
		{

		}

		@Override
		public void onAlive(InetAddress endpoint, EndpointState state)
		{
		    // A node coming back alive may be the last one the service was waiting on.
		    logger.info("Endpoint {} is alive, check if the cluster is now ready to start the backup service", endpoint);
		    checkClusterReady();
		}

		@Override
		public void onDead(InetAddress endpoint, EndpointState state)
		{

		}

		@Override
		public void onRemove(InetAddress endpoint)
		{
		    // the removed node may have been the one preventing the backup service from running
            logger.info("Endpoint {} has been removed, check if the cluster is now ready to start the backup service", endpoint);
            checkClusterReady();
		}

		@Override
		public void onRestart(InetAddress endpoint, EndpointState state)
		{

		}
    }
}
