/*
 * Stores and reads backup configurations and backup stores as rows of two tables in the
 * system_backups keyspace through CQL, and hands backup and restore progress, per-node backup
 * records and state changes to SystemDistributedKeyspace. Reads go through executeRead, which
 * fills the keyspace and table into the query and picks a consistency level from the ring size and
 * the keyspace's quorum, while writes use ONE. Rows become domain objects in toBackupStore and
 * toBackupConfiguration, and building a configuration issues one more read for each store it
 * names. A configuration whose stores are gone fails to convert: list methods log and drop such
 * rows, while the single lookup lets the error propagate.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import com.google.common.base.Preconditions;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.cassandra.cql3.QueryProcessor;
import org.apache.cassandra.cql3.UntypedResultSet;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.ConsistencyLevel;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.UnavailableException;
import org.apache.cassandra.repair.SystemDistributedKeyspace;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.utils.UnmodifiableArrayList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BackupsRepository} level that interacts with the database and
 * centralizes all CRUD operations on our own internal backup/restore
 * schemas.
 */
public class DbBackupsRepository implements BackupsRepository
{
    /**
     * Used only to log configuration rows that toBackupConfigurations drops.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DbBackupsRepository.class);

    @Override
    public List<BackupConfiguration> getBackupConfigurations()
    {
        // Full table scan; rows that fail conversion are skipped, so the result can hold fewer
        // entries than the table.
        UntypedResultSet rows = executeRead("SELECT * from %s.%s",
                                            "system_backups",
                                            "backup_configurations");
        return toBackupConfigurations(rows);
    }

    @Override
    public List<BackupConfiguration> findBackupConfigurationsByStore(String storeName)
    {
        // store_names is a collection column, so the CONTAINS filter runs with ALLOW FILTERING and
        // scans the table, keeping rows whose list includes storeName.
        UntypedResultSet rows = executeRead("SELECT * from %s.%s WHERE store_names CONTAINS ? ALLOW FILTERING",
                                            "system_backups",
                                            "backup_configurations",
                                            storeName);
        return toBackupConfigurations(rows);
    }


    /**
     * Retrieves the set of backup configurations that target a specific
     * entity (keyspace only at the moment) and store name.
     */
    @Override
    public List<BackupConfiguration> findBackupConfigsByKeyspaceAndStore(String targetKeyspace,
                                                                         String storeName)
    {
        // Both CONTAINS conditions must hold; createConfiguration always writes targets as a
        // one-element set holding the target keyspace.
        UntypedResultSet rows = executeRead("SELECT * from %s.%s WHERE targets CONTAINS ? AND store_names CONTAINS ? ALLOW FILTERING",
                                            "system_backups",
                                            "backup_configurations",
                                            targetKeyspace,
                                            storeName);
        return toBackupConfigurations(rows);
    }

    @Override
    public List<BackupDestinationMetadata> getBackupStores(Collection<String> storeNames)
    {
        // Results follow the iteration order of storeNames, one read per name.
        List<BackupDestinationMetadata> stores = new ArrayList<>(storeNames.size());
        for (String storeName : storeNames)
        {
            Optional<BackupDestinationMetadata> store = getBackupStore(storeName);
            // The first missing name throws a request-validation error, so callers never get a
            // partial list.
            RequestValidations.checkTrue(store.isPresent(), "Backup store %s doesn't exist", storeName);
            stores.add(store.get());
        }

        return stores;
    }

    @Override
    public Optional<BackupConfiguration> getBackupConfiguration(String configName)
    {
        UntypedResultSet rows = executeRead("SELECT * from %s.%s WHERE name = ?",
                                            "system_backups",
                                            "backup_configurations",
                                            configName);
        // A matching row whose stores no longer exist makes toBackupConfiguration throw here, and
        // unlike the list methods nothing catches it.
        return rows.isEmpty() ? Optional.empty() : Optional.of(toBackupConfiguration(rows.one()));
    }

    @Override
    public Optional<BackupDestinationMetadata> getBackupStore(String name)
    {
        UntypedResultSet rows = executeRead("SELECT * from %s.%s WHERE name = ?",
                                            "system_backups",
                                            "backup_stores",
                                            name);
        // Looked up by name, so only the first row is converted when one exists.
        return rows.isEmpty() ? Optional.empty() : Optional.of(toBackupStore(rows.one()));
    }

    @Override
    public List<BackupDestinationMetadata> getBackupStores()
    {
        UntypedResultSet rows = executeRead("SELECT * from %s.%s",
                                            "system_backups",
                                            "backup_stores");
        return toBackupStores(rows);
    }

    @Override
    public List<BackupDestinationMetadata> getBackupStoresByClass(String className)
    {
        // class is filtered with ALLOW FILTERING, so every call scans the whole backup_stores
        // table.
        UntypedResultSet rows = executeRead("SELECT * from %s.%s WHERE class=? ALLOW FILTERING",
                                            "system_backups",
                                            "backup_stores",
                                            className);
        return toBackupStores(rows);
    }

    @Override
    public void createConfiguration(BackupConfiguration config)
    {
        // The frequency is stored as the CronTab's text form and read back through CronTab.parse,
        // so the two must stay compatible.
        String query = String.format("INSERT INTO %s.%s (name, targets, store_names, frequency, is_enabled, include_encryption_keys) VALUES (?, ?, ?, ?, ?, ?)",
                                     "system_backups",
                                     "backup_configurations");
        // Writes use ONE, while reads use the bounded level from
        // getBoundedConsistencyLevelForReads.
        QueryProcessor.execute(query, ConsistencyLevel.ONE,
            config.getName(),
            Collections.singleton(config.getTargetKeyspace()),
            config.getStoreNames(),
            config.getFrequency().toString(),
            config.isEnabled(),
            config.shouldIncludeEncryptionKeys());
    }

    @Override
    public void updateConfiguration(BackupConfiguration config)
    {
        // targets is not in the SET clause, so an update can never change a configuration's
        // keyspace; a CQL UPDATE also creates the row when no row has that name.
        String query = String.format("UPDATE %s.%s SET store_names = ?, frequency = ?, is_enabled = ?, include_encryption_keys = ? WHERE name = ?",
                                     "system_backups",
                                     "backup_configurations");
        QueryProcessor.execute(query,
                               ConsistencyLevel.ONE,
                               config.getStoreNames(),
                               config.getFrequency().toString(),
                               config.isEnabled(),
                               config.shouldIncludeEncryptionKeys(),
                               config.getName());
    }

    @Override
    public void dropBackupConfiguration(String configName)
    {
        String query = String.format("DELETE FROM %s.%s WHERE name = ?",
                                     "system_backups",
                                     "backup_configurations");
        // Removes only the configuration row; the stores it named are left in place.
        QueryProcessor.execute(query, ConsistencyLevel.ONE, configName);
    }

    @Override
    public void createStore(BackupDestinationMetadata backupStore)
    {
        // The settings map is written as given; toBackupStore reads it back as a frozen text map.
        String query = String.format("INSERT INTO %s.%s (name, class, settings) VALUES (?, ?, ?)",
                                     "system_backups",
                                     "backup_stores");
        QueryProcessor.execute(query,
                               ConsistencyLevel.ONE,
                               backupStore.getName(),
                               backupStore.getBlobStoreClassName(),
                               backupStore.getSettings());
    }

    @Override
    public void updateStore(BackupDestinationMetadata backupStore)
    {
        // Like the configuration update, this is an upsert keyed on name.
        String query = String.format("UPDATE %s.%s SET class = ?, settings = ? WHERE name = ?",
                                     "system_backups",
                                     "backup_stores");
        QueryProcessor.execute(query,
                               ConsistencyLevel.ONE,
                               backupStore.getBlobStoreClassName(),
                               backupStore.getSettings(),
                               backupStore.getName());
    }

    @Override
    public void dropBackupStore(String storeName)
    {
        String query = String.format("DELETE FROM %s.%s WHERE name = ?",
                                     "system_backups",
                                     "backup_stores");
        // Configurations whose store_names still list this store are untouched; afterwards they
        // fail conversion, so list reads skip them and getBackupConfiguration throws for them.
        QueryProcessor.execute(query, ConsistencyLevel.ONE, storeName);
    }

    @Override
    public void updateBackupStatus(BackupStatus status, UUID hostId)
    {
        // Backup and restore run state lives in SystemDistributedKeyspace; this and the following
        // status methods pass their arguments through unchanged.
        SystemDistributedKeyspace.updateBackupState(status, hostId);
    }

    @Override
    public void updateRestoreStatus(RestoreStatus status)
    {
        SystemDistributedKeyspace.updateRestoreStatus(status);
    }

    @Override
    public void markBackupTasksAsAborted(UUID hostId)
    {
        SystemDistributedKeyspace.markBackupTasksAsAborted(hostId);
    }

    @Override
    public void markRestoreTasksAsAborted(UUID hostID)
    {
        SystemDistributedKeyspace.markRestoreTasksAsAborted(hostID);
    }

    @Override
    public void insertNodeBackupInformation(NodeBackupInfo backupInfo)
    {
        SystemDistributedKeyspace.insertNodeBackupInformation(backupInfo);
    }

    @Override
    public void deleteBackupInfoRecords(BackupInfo backupInfo)
    {
        SystemDistributedKeyspace.deleteBackupInfoRecords(backupInfo);
    }

    @Override
    public List<BackupInfo> getBackups(String keyspace)
    {
        return SystemDistributedKeyspace.getBackups(keyspace);
    }

    @Override
    public List<BackupInfo> getBackups(String keyspace, String store)
    {
        return SystemDistributedKeyspace.getBackups(keyspace, store);
    }

    @Override
    public Optional<BackupInfo> getBackupInfo(String backupId, String keyspace, String storeId)
    {
        List<BackupInfo> backupInfos = SystemDistributedKeyspace.getBackupInfo(backupId,
                                                                               keyspace,
                                                                               storeId);
        // The lookup can match several records; only the first one returned is kept.
        if (backupInfos.isEmpty())
            return Optional.empty();
        
        return Optional.of(backupInfos.get(0));
    }

    @Override
    public Optional<NodeBackupInfo> getNodeBackupInfo(String keyspace,
                                                      String backupId,
                                                      UUID nodeId,
                                                      String storeId)
    {
        return SystemDistributedKeyspace.getNodeBackupInfo(keyspace, backupId, nodeId, storeId);
    }

    @Override
    public List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, UUID nodeId, String storeId)
    {
        return SystemDistributedKeyspace.getNodeBackupsInfo(keyspace, nodeId, storeId);
    }

    @Override
    public List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, String storeId)
    {
        return SystemDistributedKeyspace.getNodeBackupsInfo(keyspace, storeId);
    }

    @Override
    public List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, String storeId, String backupId)
    {
        return SystemDistributedKeyspace.getNodeBackupsInfo(keyspace, storeId, backupId);
    }

    @Override
    public void markBackupAsCleaning(BackupInfo backupInfo)
    {
        // Moves the backup to CLEANING without naming a node, unlike the overload below that
        // targets one node.
        SystemDistributedKeyspace.updateBackupState(backupInfo, NodeBackupInfo.State.CLEANING);
    }

    @Override
    public void markBackupAsCleaning(BackupInfo backupInfo, UUID node)
    {
        SystemDistributedKeyspace.updateBackupState(backupInfo,node, NodeBackupInfo.State.CLEANING);
    }

    @Override
    public void markBackupAsDeleted(BackupInfo backupInfo, UUID node)
    {
        // Same per-node update as above, with the DELETED state.
        SystemDistributedKeyspace.updateBackupState(backupInfo,node, NodeBackupInfo.State.DELETED);
    }

    @Override
    public void markNodeBackupAsComplete(NodeBackupInfo nodeBackupInfo)
    {
        SystemDistributedKeyspace.markNodeBackupAsComplete(nodeBackupInfo);
    }

    private UntypedResultSet executeRead(String query, String keyspace, String table, Object... params)
    {
        try
        {
            // Only the two %s slots are filled here; the ? markers remain and are bound from
            // params.
            String queryWithKeyspace = String.format(query, keyspace, table);
            // The level is computed on every read, so it follows the current ring membership.
            return QueryProcessor.execute(queryWithKeyspace, getBoundedConsistencyLevelForReads(keyspace), params);
        }
        catch (UnavailableException e)
        {
            // Only UnavailableException, raised when too few replicas are up for the chosen level,
            // is wrapped in this unchecked type; other failures propagate as they are.
            throw new BackupsRepositoryReadException("Unable to execute backup service read query", e);
        }
    }

    /**
     * Unchecked wrapper so read methods can fail on unavailable replicas without declaring a
     * checked exception.
     */
    static class BackupsRepositoryReadException extends RuntimeException
    {
        BackupsRepositoryReadException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    /**
     * Reads use ONE on a single node ring; otherwise QUORUM, capped at THREE
     * when the quorum is larger than three.
     */
    private ConsistencyLevel getBoundedConsistencyLevelForReads(String keyspaceName) {
        // The size of the token metadata's ring membership decides whether a quorum is needed at
        // all.
        Set<InetAddress> allRingMembers = StorageService.instance.getTokenMetadata().getAllRingMembers();
        if (allRingMembers.size() == 1)
        {
            // With a single node, ONE is enough and can't be unavailable while the node is up.
            return ConsistencyLevel.ONE;
        }

        Keyspace keyspace = SchemaManager.instance.getKeyspaceInstance(keyspaceName);
        // Quorum is derived from the keyspace's replication; for example, replication 3 gives
        // quorum 2 and QUORUM is used, while replication 7 gives quorum 4, which is capped to
        // THREE unless THREE_MEANS_ALL_BUT_ONE is set, in which case QUORUM is kept.
        int quorum = ConsistencyLevel.quorumFor(keyspace);
        return (quorum > 3 && !ConsistencyLevel.THREE_MEANS_ALL_BUT_ONE) ?
               ConsistencyLevel.THREE :
               ConsistencyLevel.QUORUM;
    }

    private List<BackupDestinationMetadata> toBackupStores(UntypedResultSet rows)
    {
        // The built list is unmodifiable, so callers can't change the result.
        UnmodifiableArrayList.Builder<BackupDestinationMetadata> stores = UnmodifiableArrayList.builder();
        for (UntypedResultSet.Row row : rows)
            stores.add(toBackupStore(row));
        return stores.build();
    }

    private List<BackupConfiguration> toBackupConfigurations(UntypedResultSet rows)
    {
        UnmodifiableArrayList.Builder<BackupConfiguration> configurations = UnmodifiableArrayList.builder();
        for (UntypedResultSet.Row row : rows)
        {
            try
            {
                // Any exception from conversion, such as a missing store or more than one target,
                // drops just this row instead of failing the whole list.
                configurations.add(toBackupConfiguration(row));
            }
            catch (Exception e)
            {
                LOG.error("Couldn't convert row to backup configuration", e);
            }
        }
        return configurations.build();
    }

    private BackupDestinationMetadata toBackupStore(UntypedResultSet.Row row)
    {
        // Name, class name and settings map are handed to the factory, which builds the store
        // metadata.
        return BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance(row.getString("name"),
                                                                                      row.getString("class"),
                                                                                      row.getFrozenTextMap("settings"));
    }

    private BackupConfiguration toBackupConfiguration(UntypedResultSet.Row row)
    {
        BackupConfiguration.Builder builder = BackupConfiguration.builder();
        String configName = row.getString("name");
        builder.withName(configName);

        // targets must hold exactly one keyspace; any other size, including an empty set, fails
        // the precondition with an IllegalArgumentException.
        Set<String> targets = row.getFrozenSet("targets", UTF8Type.instance);
        Preconditions.checkArgument(targets.size() == 1,
                                    String.format("Multiple targets have been found for configuration %s while a single keyspace target is allowed",
                                                  configName));

        // Each name in store_names is resolved through getBackupStores, so a configuration with
        // three stores costs three extra reads and fails if any is missing.
        builder.withTargetKeyspace(targets.iterator().next())
               .withFrequency(CronTab.parse(row.getString("frequency")))
               .withEnabled(row.getBoolean("is_enabled"))
               .withStores(getBackupStores(row.getFrozenList("store_names", UTF8Type.instance)));
        // Rows with no value for include_encryption_keys leave the builder's default in place.
        if (row.has("include_encryption_keys"))
            builder.withIncludeEncryptionKeys(row.getBoolean("include_encryption_keys"));
        return builder.build();
    }

    @Override
    public boolean isStillRunning(String backupId) {
        // Answered entirely by SystemDistributedKeyspace from the backup id alone.
        return SystemDistributedKeyspace.isStillRunning(backupId);
    }
}
