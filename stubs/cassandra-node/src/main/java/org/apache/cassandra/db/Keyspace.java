/* Stand-in for the node's Keyspace: a keyspace of the in-memory schema and its tables' stores. */
package org.apache.cassandra.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaManager;

public final class Keyspace
{
    private static final Map<String, Keyspace> opened = new ConcurrentHashMap<>();

    private final String name;
    private final Map<String, ColumnFamilyStore> stores = new ConcurrentHashMap<>();

    private Keyspace(String name)
    {
        this.name = name;
    }

    public static Keyspace open(String name)
    {
        if (SchemaManager.instance.getKeyspaceMetadata(name) == null)
            throw new IllegalArgumentException("Unknown keyspace " + name);
        return opened.computeIfAbsent(name, Keyspace::new);
    }

    public String getName()
    {
        return name;
    }

    public KeyspaceMetadata getMetadata()
    {
        return SchemaManager.instance.getKeyspaceMetadata(name);
    }

    public int getReplicationFactor()
    {
        return getMetadata().params.replicationFactor();
    }

    public ColumnFamilyStore getColumnFamilyStore(String table)
    {
        if (SchemaManager.instance.getTableMetadata(name, table) == null)
            throw new IllegalArgumentException(String.format("Unknown table %s.%s", name, table));
        // Each table's store is made only on its first request here, unlike Cassandra's Keyspace,
        // which opens a store for every table and view when the keyspace is opened.
        return stores.computeIfAbsent(table, t -> new ColumnFamilyStore(name, t));
    }
}
