/*
 * Declares how backup stores are looked up, created, updated and removed, by store name or by
 * implementing class, and single lookups return an Optional.
 */
package com.datastax.bdp.db.backups;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

/**
 * Where the backup stores are kept.
 */
public interface BackupStoreRepository
{
    Optional<BackupDestinationMetadata> getBackupStore(String name);

    List<BackupDestinationMetadata> getBackupStores();

    List<BackupDestinationMetadata> getBackupStores(Collection<String> storeNames);

    /**
     * Selects stores by their implementing class name rather than by store name.
     */
    List<BackupDestinationMetadata> getBackupStoresByClass(String className);

    void createStore(BackupDestinationMetadata backupStore);

    void updateStore(BackupDestinationMetadata backupStore);

    void dropBackupStore(String storeName);
}
