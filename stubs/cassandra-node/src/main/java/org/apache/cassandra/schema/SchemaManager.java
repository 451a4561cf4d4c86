/*
 * Stand-in for the node's fork-only SchemaManager, and with the classes beside it for the node's
 * schema: the keyspaces of this one node, kept in memory and changed by whole transformations.
 */
package org.apache.cassandra.schema;

import java.util.function.UnaryOperator;

import org.apache.cassandra.db.Keyspace;

public final class SchemaManager
{
    public static final SchemaManager instance = new SchemaManager();

    private Keyspaces keyspaces = Keyspaces.none();

    private SchemaManager() {}

    public synchronized Keyspaces snapshot()
    {
        return keyspaces;
    }

    public KeyspaceMetadata getKeyspaceMetadata(String name)
    {
        return snapshot().getNullable(name);
    }

    public TableMetadata getTableMetadata(String keyspace, String table)
    {
        KeyspaceMetadata ks = getKeyspaceMetadata(keyspace);
        return ks == null ? null : ks.tables.getNullable(table);
    }

    public Keyspace getKeyspaceInstance(String name)
    {
        return Keyspace.open(name);
    }

    public synchronized TransformationResult apply(UnaryOperator<Keyspaces> transformation)
    {
        Keyspaces before = keyspaces;
        keyspaces = transformation.apply(before);
        return new TransformationResult(before, keyspaces);
    }

    public static final class TransformationResult
    {
        public final Keyspaces before;
        public final Keyspaces after;

        TransformationResult(Keyspaces before, Keyspaces after)
        {
            this.before = before;
            this.after = after;
        }
    }
}
