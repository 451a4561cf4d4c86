/*
 * Names either a whole keyspace, with a null table, or one table in it. The keyspace is always
 * required, and table() also requires the table. Equality and hashing cover both fields, so equal
 * elements collapse in sets.
 */
package com.datastax.bdp.db.backups;

import java.util.Objects;

/**
 * A keyspace, or one table of it, named in a restore.
 */
public final class SchemaElement
{
    private final String keyspace;
    private final String table;

    private SchemaElement(String keyspace, String table)
    {
        this.keyspace = Objects.requireNonNull(keyspace);
        this.table = table;
    }

    public static SchemaElement keyspace(String keyspace)
    {
        return new SchemaElement(keyspace, null);
    }

    public static SchemaElement table(String keyspace, String table)
    {
        return new SchemaElement(keyspace, Objects.requireNonNull(table));
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    /** The table, or null for the whole keyspace. */
    public String getTable()
    {
        return table;
    }

    @Override
    public boolean equals(Object o)
    {
        // Objects.equals lets two whole-keyspace elements, whose tables are both null, compare
        // equal.
        return o instanceof SchemaElement && keyspace.equals(((SchemaElement) o).keyspace) && Objects.equals(table, ((SchemaElement) o).table);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(keyspace, table);
    }

    @Override
    public String toString()
    {
        // Prints ks for a whole keyspace and ks.t for a table.
        return table == null ? keyspace : keyspace + '.' + table;
    }
}
