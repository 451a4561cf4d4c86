/*
 * An immutable pair of replication params and factor, filled from and written into the manifest's
 * keyspace entries.
 */
package com.datastax.bdp.db.backups.metadata;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * A keyspace's replication at backup time.
 */
public final class ReplicationMetadata
{
    private final Map<String, String> replicationParams;
    private final int replicationFactor;

    public ReplicationMetadata(Map<String, String> replicationParams, int replicationFactor)
    {
        // Copied into an immutable map, so later changes to the caller's map are not seen; null
        // keys or values are rejected.
        this.replicationParams = ImmutableMap.copyOf(replicationParams);
        this.replicationFactor = replicationFactor;
    }

    public Map<String, String> getReplicationParams()
    {
        return replicationParams;
    }

    public int getReplicationFactor()
    {
        return replicationFactor;
    }
}
