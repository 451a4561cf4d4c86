/*
 * Extends the store repository with the rest of the backup service's kept state. That covers
 * configurations, backup and restore task statuses, and the per-node records that make up each
 * BackupInfo. Its mark methods are named after the states in NodeBackupInfo.
 */
package com.datastax.bdp.db.backups;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Where the backup service keeps its stores, configurations, task states and the backups taken.
 */
public interface BackupsRepository extends BackupStoreRepository
{
    List<BackupConfiguration> getBackupConfigurations();

    List<BackupConfiguration> findBackupConfigurationsByStore(String storeName);

    List<BackupConfiguration> findBackupConfigsByKeyspaceAndStore(String targetKeyspace, String storeName);

    Optional<BackupConfiguration> getBackupConfiguration(String configName);

    void createConfiguration(BackupConfiguration config);

    void updateConfiguration(BackupConfiguration config);

    void dropBackupConfiguration(String configName);

    /**
     * The host id is passed separately because BackupStatus itself carries no node.
     */
    void updateBackupStatus(BackupStatus status, UUID hostId);

    void updateRestoreStatus(RestoreStatus status);

    void markBackupTasksAsAborted(UUID hostId);

    void markRestoreTasksAsAborted(UUID hostID);

    void insertNodeBackupInformation(NodeBackupInfo backupInfo);

    void deleteBackupInfoRecords(BackupInfo backupInfo);

    List<BackupInfo> getBackups(String keyspace);

    List<BackupInfo> getBackups(String keyspace, String store);

    /**
     * Lookups by backup id also need the keyspace and store, the same fields besides the node by
     * which a NodeBackupInfo is identified.
     */
    Optional<BackupInfo> getBackupInfo(String backupId, String keyspace, String storeId);

    Optional<NodeBackupInfo> getNodeBackupInfo(String keyspace, String backupId, UUID nodeId, String storeId);

    List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, UUID nodeId, String storeId);

    List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, String storeId);

    List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, String storeId, String backupId);

    /**
     * One overload takes the whole backup and the other a single node of it, whereas
     * markBackupAsDeleted exists only in the per-node form.
     */
    void markBackupAsCleaning(BackupInfo backupInfo);

    void markBackupAsCleaning(BackupInfo backupInfo, UUID node);

    void markBackupAsDeleted(BackupInfo backupInfo, UUID node);

    void markNodeBackupAsComplete(NodeBackupInfo nodeBackupInfo);

    boolean isStillRunning(String backupId);
}
