/*
 * Builds the store paths of one node's backup from a fixed root, so that writers and readers of a
 * backup agree on where its manifest, schemas and table files go. Every getter resolves against
 * the path fixed at creation, and the instance holds no other state.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BlobStorePath;

/**
 * Where a node's backup lies in a store: snapshots/NODE_ID/BACKUP_ID, holding manifest.json,
 * schema/KEYSPACE.json and data/KEYSPACE/TABLE/FILE.
 */
public final class RemoteBackupDirectories
{
    public static final BlobStorePath SNAPSHOTS_PATH = BlobStorePath.of("snapshots");

    private final BlobStorePath backupPath;

    private RemoteBackupDirectories(BlobStorePath backupPath)
    {
        this.backupPath = backupPath;
    }

    public static RemoteBackupDirectories create(String backupId, String nodeId)
    {
        // The node id comes before the backup id in the path, the reverse of the argument order:
        // create("b1", "n1") gives snapshots/n1/b1.
        return new RemoteBackupDirectories(SNAPSHOTS_PATH.resolve(nodeId, backupId));
    }

    public BlobStorePath getBackupPath()
    {
        return backupPath;
    }

    public BlobStorePath getManifestPath()
    {
        return backupPath.resolve("manifest.json");
    }

    public BlobStorePath getSchemaPath(String keyspace)
    {
        return backupPath.resolve("schema", keyspace + ".json");
    }

    public BlobStorePath getTablePath(String keyspace, String table)
    {
        return backupPath.resolve("data", keyspace, table);
    }
}
