/* Stand-in for the node's schema (see SchemaManager): the tables of a keyspace, by name. */
package org.apache.cassandra.schema;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Tables implements Iterable<TableMetadata>
{
    private final Map<String, TableMetadata> tables;

    private Tables(Map<String, TableMetadata> tables)
    {
        this.tables = tables;
    }

    public static Tables none()
    {
        return new Tables(new LinkedHashMap<>());
    }

    public static Tables of(TableMetadata... tables)
    {
        Builder b = builder();
        for (TableMetadata t : tables)
            b.add(t);
        return b.build();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public TableMetadata getNullable(String name)
    {
        return tables.get(name);
    }

    public Tables with(TableMetadata table)
    {
        Map<String, TableMetadata> copy = new LinkedHashMap<>(tables);
        // A table of the same name is silently replaced here; Cassandra's Tables.with throws
        // IllegalStateException for a table that already exists.
        copy.put(table.name, table);
        return new Tables(copy);
    }

    public Tables without(TableMetadata table)
    {
        return without(table.name);
    }

    public Tables without(String name)
    {
        // A missing name leaves the tables unchanged here; Cassandra's Tables.without throws
        // IllegalStateException instead.
        Map<String, TableMetadata> copy = new LinkedHashMap<>(tables);
        copy.remove(name);
        return new Tables(copy);
    }

    public Iterator<TableMetadata> iterator()
    {
        return tables.values().iterator();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Tables && tables.equals(((Tables) o).tables);
    }

    @Override
    public int hashCode()
    {
        return tables.hashCode();
    }

    @Override
    public String toString()
    {
        return tables.values().toString();
    }

    public static final class Builder
    {
        private final Map<String, TableMetadata> tables = new LinkedHashMap<>();

        public Builder add(TableMetadata table)
        {
            tables.put(table.name, table);
            return this;
        }

        public Tables build()
        {
            return new Tables(new LinkedHashMap<>(tables));
        }
    }
}
