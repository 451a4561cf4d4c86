/*
 * An immutable value sent to each node for one restore; RestoreTask reads the id, backup, target
 * keyspace and schema elements from it.
 */
package com.datastax.bdp.db.backups.net;

import java.util.UUID;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.SchemaElements;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

/**
 * Asks each node to restore its part of a backup into the target keyspace, whose schema the
 * coordinator has already recreated (keyspaceHash is that schema's digest).
 */
public final class RestoreBackupMessage
{
    /**
     * Identifies this restore: RestoreTask uses it as its task id, in its status records and in
     * its download directory name.
     */
    private final UUID id;
    /**
     * The backup being restored, including the nodes that completed it, which decides each node's
     * source files.
     */
    private final BackupInfo backupInfo;
    private final BackupDestinationMetadata backupStoreMetadata;
    /**
     * Tables are loaded into this keyspace's same-named tables, and it may differ from the
     * backup's keyspace.
     */
    private final String targetKeyspace;
    /**
     * Decides which of the backup's tables are restored; any table it does not accept is skipped.
     */
    private final SchemaElements schemaElements;
    private final UUID keyspaceHash;

    private RestoreBackupMessage(UUID id, BackupInfo backupInfo, BackupDestinationMetadata backupStoreMetadata, String targetKeyspace,
                                 SchemaElements schemaElements, UUID keyspaceHash)
    {
        this.id = id;
        this.backupInfo = backupInfo;
        this.backupStoreMetadata = backupStoreMetadata;
        this.targetKeyspace = targetKeyspace;
        this.schemaElements = schemaElements;
        this.keyspaceHash = keyspaceHash;
    }

    public static RestoreBackupMessage createRestoreRequest(UUID id, BackupInfo backupInfo, BackupDestinationMetadata backupStoreMetadata,
                                                            String targetKeyspace, SchemaElements schemaElements, UUID keyspaceHash)
    {
        return new RestoreBackupMessage(id, backupInfo, backupStoreMetadata, targetKeyspace, schemaElements, keyspaceHash);
    }

    public UUID getId()
    {
        return id;
    }

    public BackupInfo getBackupInfo()
    {
        return backupInfo;
    }

    public BackupDestinationMetadata getBackupStoreMetadata()
    {
        return backupStoreMetadata;
    }

    public String getTargetKeyspace()
    {
        return targetKeyspace;
    }

    public SchemaElements getSchemaElements()
    {
        return schemaElements;
    }

    public UUID getKeyspaceHash()
    {
        return keyspaceHash;
    }
}
