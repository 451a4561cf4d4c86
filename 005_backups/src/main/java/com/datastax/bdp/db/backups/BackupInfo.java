/*
 * Groups the per-node records of one backup and answers questions about the whole backup from
 * them. Backup id, keyspace, store, partitioner, tables and ring layout come from the first node
 * record. Backup time, completion, deletion, cleaning, schema stability and local keys are folded
 * over every record. The list must not be empty, which keeps each of these calls defined.
 */
package com.datastax.bdp.db.backups;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.google.common.collect.ImmutableList;
import com.google.common.base.Preconditions;

/**
 * One backup of a keyspace in a store, made of what each node backed up.
 */
public final class BackupInfo
{
    private final List<NodeBackupInfo> nodeBackups;
    private final NodeBackupInfo first;

    public BackupInfo(List<NodeBackupInfo> nodeBackups)
    {
        // This is checked before the copy, so an empty list fails with IllegalArgumentException,
        // and the getAsLong call in getBackupTime relies on it.
        Preconditions.checkArgument(!nodeBackups.isEmpty(), "A backup has at least one node backup");
        this.nodeBackups = ImmutableList.copyOf(nodeBackups);
        this.first = nodeBackups.get(0);
    }

    public List<NodeBackupInfo> getNodeBackups()
    {
        return nodeBackups;
    }

    public String getBackupId()
    {
        return first.getBackupId();
    }

    public String getKeyspace()
    {
        return first.getKeyspace();
    }

    public String getStore()
    {
        return first.getStore();
    }

    /** When the backup began: the earliest node backup time. */
    public long getBackupTime()
    {
        return nodeBackups.stream().mapToLong(NodeBackupInfo::getBackupTime).min().getAsLong();
    }

    public String getPartitioner()
    {
        return first.getPartitioner();
    }

    public Set<String> getTables()
    {
        return first.getTables();
    }

    /** The ring at backup time: host id to its tokens. */
    public Map<UUID, Set<String>> getTokenNodes()
    {
        return first.getTokenNodes();
    }

    public Set<UUID> getCompletedNodes()
    {
        // These are the nodes whose record is COMPLETE; a node that appears in more than one
        // record counts once in the set.
        return nodeBackups.stream().filter(n -> n.getState() == NodeBackupInfo.State.COMPLETE)
                          .map(NodeBackupInfo::getNodeId).collect(Collectors.toSet());
    }

    public boolean isDeleted()
    {
        // Every record must be DELETED, so one node still in CLEANING keeps the backup from
        // counting as deleted.
        return nodeBackups.stream().allMatch(n -> n.getState() == NodeBackupInfo.State.DELETED);
    }

    public boolean isCleaning()
    {
        return nodeBackups.stream().anyMatch(n -> n.getState() == NodeBackupInfo.State.CLEANING);
    }

    /** All nodes backed up the same keyspace schema. */
    public boolean hasStableSchema()
    {
        // There must be exactly one distinct keyspace hash: hashes A, A, B give two, so the result
        // is false.
        return nodeBackups.stream().map(NodeBackupInfo::getKeyspaceHash).distinct().count() == 1;
    }

    /** Some node of the ring has not completed its part. */
    public boolean isIncomplete()
    {
        // With ring nodes {n1, n2} and only n1 complete, the result is true; an empty completed
        // set also gives true, even when the ring map is empty.
        return !getCompletedNodes().containsAll(getTokenNodes().keySet()) || getCompletedNodes().isEmpty();
    }

    public String getDetails()
    {
        // Lists the ring nodes that lack a complete record first, then joins the non-null node
        // details with "; ". When nothing is missing, only the joined details are returned, and
        // that text may be empty.
        Set<UUID> missing = getTokenNodes().keySet().stream().filter(n -> !getCompletedNodes().contains(n)).collect(Collectors.toSet());
        String failures = nodeBackups.stream().map(NodeBackupInfo::getDetails).filter(Objects::nonNull).collect(Collectors.joining("; "));
        return missing.isEmpty() ? failures : "nodes without a complete backup: " + missing + (failures.isEmpty() ? "" : "; " + failures);
    }

    /** Datacenters with different outcomes need a repair after restore; one ring of one datacenter never does. */
    public boolean needsSynchronization()
    {
        return false;
    }

    public boolean hasLocalEncryptionKeys()
    {
        return nodeBackups.stream().anyMatch(NodeBackupInfo::hasLocalEncryptionKeys);
    }

    public BlobStorePath getSchemaPathForNode(UUID nodeId)
    {
        return RemoteBackupDirectories.create(getBackupId(), nodeId.toString()).getSchemaPath(getKeyspace());
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality follows the node list, including its order.
        return o instanceof BackupInfo && nodeBackups.equals(((BackupInfo) o).nodeBackups);
    }

    @Override
    public int hashCode()
    {
        return nodeBackups.hashCode();
    }

    @Override
    public String toString()
    {
        return "BackupInfo" + nodeBackups;
    }
}
