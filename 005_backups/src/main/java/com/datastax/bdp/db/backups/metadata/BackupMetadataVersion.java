package com.datastax.bdp.db.backups.metadata;

/**
 * Versions of the backup manifest: V1 manifests come from an older external backup tool.
 */
public enum BackupMetadataVersion
{
    V1, V2
}
