/*
 * Holds one node's backup manifest as a map of JSON values, built by create and addKeyspace and
 * stored with writeTo, or loaded with readFrom. The getters read straight from that map, turning
 * strings back into UUIDs and numbers into the needed width. The per-keyspace getters need the
 * keyspace to be present.
 */
package com.datastax.bdp.db.backups.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A node's backup manifest (manifest.json): when it was taken, the ring, and for each keyspace
 * its tables with their files, replication and schema hash.
 */
public final class BackupMetadata
{
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The whole manifest in JSON shape; "keyspaces" maps each keyspace name to its tables,
     * replication, replication_factor and hash entries.
     */
    private final Map<String, Object> content;

    private BackupMetadata(Map<String, Object> content)
    {
        this.content = content;
    }

    public static BackupMetadata create(long backupTime, long snapshottingTime, String partitioner, Map<UUID, Set<String>> tokenNodes,
                                        boolean hasEncryptionKeys, boolean hasLocalEncryptionKeys)
    {
        Map<String, Object> content = new LinkedHashMap<>();
        // New manifests are always written as V2.
        content.put("version", BackupMetadataVersion.V2.name());
        content.put("backup_time", backupTime);
        content.put("snapshotting_time", snapshottingTime);
        content.put("partitioner", partitioner);
        Map<String, List<String>> nodes = new LinkedHashMap<>();
        // Tokens are sorted and deduplicated as strings and stored as a list, since JSON has no
        // set; {"9", "10", "10"} becomes ["10", "9"], in string order.
        tokenNodes.forEach((node, tokens) -> nodes.put(node.toString(), new ArrayList<>(new TreeSet<>(tokens))));
        content.put("token_nodes", nodes);
        content.put("has_encryption_keys", hasEncryptionKeys);
        content.put("has_local_encryption_keys", hasLocalEncryptionKeys);
        // Starts empty and mutable, so addKeyspace can fill it in.
        content.put("keyspaces", new LinkedHashMap<String, Object>());
        return new BackupMetadata(content);
    }

    public void addKeyspace(String keyspace, Map<String, List<String>> filesByTable, ReplicationMetadata replication, UUID keyspaceHash)
    {
        Map<String, Object> ks = new LinkedHashMap<>();
        ks.put("tables", filesByTable);
        ks.put("replication", replication.getReplicationParams());
        ks.put("replication_factor", replication.getReplicationFactor());
        ks.put("hash", keyspaceHash.toString());
        // Adding a keyspace again replaces its earlier entry.
        keyspaces().put(keyspace, ks);
    }

    /** The manifest at the path, or empty when the node has none there. */
    public static Optional<BackupMetadata> readFrom(BlobStorePath path, BlobStore store, String nodeId) throws IOException
    {
        if (!store.blobExists(path))
            return Optional.empty();
        try (InputStream in = store.readBlob(path))
        {
            // Jackson reads nested objects as maps and arrays as lists, which the getters then
            // cast.
            return Optional.of(new BackupMetadata(JSON.readValue(in, new TypeReference<LinkedHashMap<String, Object>>() {})));
        }
    }

    public void writeTo(BlobStorePath path, BlobStore store) throws IOException
    {
        store.writeBlob(path, JSON.writeValueAsBytes(content));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> keyspaces()
    {
        return (Map<String, Object>) content.get("keyspaces");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> keyspace(String keyspace)
    {
        return (Map<String, Object>) keyspaces().get(keyspace);
    }

    public BackupMetadataVersion getVersion()
    {
        // A manifest without a version field is taken as V1.
        return BackupMetadataVersion.valueOf(String.valueOf(content.getOrDefault("version", "V1")));
    }

    public long getBackupTime()
    {
        // Read through Number because Jackson returns an Integer for small values and a Long for
        // larger ones.
        return ((Number) content.get("backup_time")).longValue();
    }

    public long getSnapshottingTime()
    {
        return ((Number) content.get("snapshotting_time")).longValue();
    }

    public String getPartitioner()
    {
        return (String) content.get("partitioner");
    }

    @SuppressWarnings("unchecked")
    public Map<UUID, Set<String>> getTokenNodes()
    {
        Map<UUID, Set<String>> nodes = new LinkedHashMap<>();
        ((Map<String, List<String>>) content.get("token_nodes")).forEach((n, t) -> nodes.put(UUID.fromString(n), new TreeSet<>(t)));
        return nodes;
    }

    public boolean hasEncryptionKeys()
    {
        // A missing flag reads as false.
        return Boolean.TRUE.equals(content.get("has_encryption_keys"));
    }

    public boolean hasLocalEncryptionKeys()
    {
        return Boolean.TRUE.equals(content.get("has_local_encryption_keys"));
    }

    public boolean containsKeyspace(String keyspace)
    {
        return keyspaces().containsKey(keyspace);
    }

    public Set<String> getTables(String keyspace)
    {
        // The key set comes from the keyspace's file map, so it holds the same tables in the same
        // order.
        return getFiles(keyspace).keySet();
    }

    /** File names of each backed-up table of the keyspace. */
    @SuppressWarnings("unchecked")
    public Map<String, List<String>> getFiles(String keyspace)
    {
        // An absent keyspace makes keyspace() return null and this call throw
        // NullPointerException, so check containsKeyspace first.
        return (Map<String, List<String>>) keyspace(keyspace).get("tables");
    }

    @SuppressWarnings("unchecked")
    public ReplicationMetadata getReplicationMetadata(String keyspace)
    {
        Map<String, Object> ks = keyspace(keyspace);
        // The replication factor goes through Number for the same reason as the backup time.
        return new ReplicationMetadata((Map<String, String>) ks.get("replication"), ((Number) ks.get("replication_factor")).intValue());
    }

    public UUID getKeyspaceHash(String keyspace)
    {
        // Stored as text by addKeyspace and parsed back to a UUID here.
        return UUID.fromString((String) keyspace(keyspace).get("hash"));
    }
}
