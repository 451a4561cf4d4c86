/*
 * Describes one node's part of a backup as an immutable record built through Builder. The four
 * fixed values go to builder(), keyspace() adds the schema and ring layout, and store() and the
 * key flags add the rest. complete() or incomplete() then choose the state before build(). The
 * constructor copies the tables set and both maps into Guava immutables. withState rebuilds a
 * record with every field kept except the state, and it is the only way shown to give a record a
 * new state.
 */
package com.datastax.bdp.db.backups;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * What one node backed up of one keyspace to one store.
 */
public final class NodeBackupInfo
{
    public enum State { RUNNING, COMPLETE, INCOMPLETE, CLEANING, DELETED }

    private final String backupId;
    private final long backupTime;
    private final UUID nodeId;
    private final long snapshottingTime;
    private final String keyspace;
    private final Set<String> tables;
    private final String partitioner;
    private final Map<String, String> replicationParams;
    private final int replicationFactor;
    /**
     * This is the ring layout at backup time, mapping each host id to its tokens as text; only the
     * outer map is copied, and its sets are kept as given.
     */
    private final Map<UUID, Set<String>> tokenNodes;
    /**
     * BackupInfo compares this value across nodes to tell whether all of them saw the same schema.
     */
    private final UUID keyspaceHash;
    private final String store;
    private final boolean hasEncryptionKeys;
    private final boolean hasLocalEncryptionKeys;
    private final State state;
    private final String details;

    /**
     * The state comes as its own argument so that withState can override the builder's state;
     * copyOf throws NullPointerException if keyspace() was given a null set or map, or one with
     * null entries.
     */
    private NodeBackupInfo(Builder b, State state)
    {
        this.backupId = b.backupId;
        this.backupTime = b.backupTime;
        this.nodeId = b.nodeId;
        this.snapshottingTime = b.snapshottingTime;
        this.keyspace = b.keyspace;
        this.tables = ImmutableSet.copyOf(b.tables);
        this.partitioner = b.partitioner;
        this.replicationParams = ImmutableMap.copyOf(b.replicationParams);
        this.replicationFactor = b.replicationFactor;
        this.tokenNodes = ImmutableMap.copyOf(b.tokenNodes);
        this.keyspaceHash = b.keyspaceHash;
        this.store = b.store;
        this.hasEncryptionKeys = b.hasEncryptionKeys;
        this.hasLocalEncryptionKeys = b.hasLocalEncryptionKeys;
        this.state = state;
        this.details = b.details;
    }

    public static Builder builder(String backupId, long backupTime, UUID nodeId, long snapshottingTime)
    {
        return new Builder(backupId, backupTime, nodeId, snapshottingTime);
    }

    public NodeBackupInfo withState(State newState)
    {
        // Copies every field into a fresh builder; details is set directly because the builder
        // otherwise sets it only through incomplete(), which would also force the state.
        Builder b = builder(backupId, backupTime, nodeId, snapshottingTime)
                    .keyspace(keyspace, tables, partitioner, replicationParams, replicationFactor, tokenNodes, keyspaceHash)
                    .store(store).hasEncryptionKeys(hasEncryptionKeys).hasLocalEncryptionKeys(hasLocalEncryptionKeys);
        b.details = details;
        return new NodeBackupInfo(b, newState);
    }

    public String getBackupId() { return backupId; }

    public long getBackupTime() { return backupTime; }

    public UUID getNodeId() { return nodeId; }

    public long getSnapshottingTime() { return snapshottingTime; }

    public String getKeyspace() { return keyspace; }

    public Set<String> getTables() { return tables; }

    public String getPartitioner() { return partitioner; }

    public Map<String, String> getReplicationParams() { return replicationParams; }

    public int getReplicationFactor() { return replicationFactor; }

    public Map<UUID, Set<String>> getTokenNodes() { return tokenNodes; }

    public UUID getKeyspaceHash() { return keyspaceHash; }

    public String getStore() { return store; }

    public boolean hasEncryptionKeys() { return hasEncryptionKeys; }

    public boolean hasLocalEncryptionKeys() { return hasLocalEncryptionKeys; }

    public State getState() { return state; }

    public String getDetails() { return details; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof NodeBackupInfo))
            return false;
        NodeBackupInfo n = (NodeBackupInfo) o;
        // Equality uses id, node, keyspace, store and state, while hashCode leaves the state out;
        // this still agrees with equals, so records that differ only in state share a hash.
        return backupId.equals(n.backupId) && nodeId.equals(n.nodeId) && Objects.equals(keyspace, n.keyspace)
               && Objects.equals(store, n.store) && state == n.state;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(backupId, nodeId, keyspace, store);
    }

    @Override
    public String toString()
    {
        return String.format("NodeBackupInfo{%s, node=%s, keyspace=%s, store=%s, %s}", backupId, nodeId, keyspace, store, state);
    }

    public static final class Builder
    {
        private final String backupId;
        private final long backupTime;
        private final UUID nodeId;
        private final long snapshottingTime;
        private String keyspace;
        /**
         * Empty defaults let a builder that never calls keyspace() still build a record, with no
         * tables, replication settings or ring.
         */
        private Set<String> tables = ImmutableSet.of();
        private String partitioner;
        private Map<String, String> replicationParams = ImmutableMap.of();
        private int replicationFactor;
        private Map<UUID, Set<String>> tokenNodes = ImmutableMap.of();
        private UUID keyspaceHash;
        private String store;
        private boolean hasEncryptionKeys;
        private boolean hasLocalEncryptionKeys;
        /**
         * A record built without complete() or incomplete() is RUNNING.
         */
        private State state = State.RUNNING;
        private String details;

        private Builder(String backupId, long backupTime, UUID nodeId, long snapshottingTime)
        {
            this.backupId = backupId;
            this.backupTime = backupTime;
            this.nodeId = nodeId;
            this.snapshottingTime = snapshottingTime;
        }

        /**
         * Sets all the keyspace fields at once and keeps the references; the constructor makes the
         * copies.
         */
        public Builder keyspace(String keyspace, Set<String> tables, String partitioner, Map<String, String> replicationParams,
                                int replicationFactor, Map<UUID, Set<String>> tokenNodes, UUID keyspaceHash)
        {
            this.keyspace = keyspace;
            this.tables = tables;
            this.partitioner = partitioner;
            this.replicationParams = replicationParams;
            this.replicationFactor = replicationFactor;
            this.tokenNodes = tokenNodes;
            this.keyspaceHash = keyspaceHash;
            return this;
        }

        public Builder store(String store)
        {
            this.store = store;
            return this;
        }

        public Builder hasEncryptionKeys(boolean value)
        {
            this.hasEncryptionKeys = value;
            return this;
        }

        public Builder hasLocalEncryptionKeys(boolean value)
        {
            this.hasLocalEncryptionKeys = value;
            return this;
        }

        public Builder complete()
        {
            this.state = State.COMPLETE;
            return this;
        }

        /**
         * The reason is recorded only on this path, and complete() leaves any earlier details in
         * place.
         */
        public Builder incomplete(String details)
        {
            this.state = State.INCOMPLETE;
            this.details = details;
            return this;
        }

        public NodeBackupInfo build()
        {
            return new NodeBackupInfo(this, state);
        }
    }
}
