/* Stand-in for the node's schema (see SchemaManager): a table, its id and columns. */
package org.apache.cassandra.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.CompositeType;

public final class TableMetadata
{
    public final String keyspace;
    public final String name;
    public final TableId id;
    public final AbstractType<?> partitionKeyType;
    private final List<ColumnMetadata> columns;

    private TableMetadata(String keyspace, String name, TableId id, List<ColumnMetadata> columns)
    {
        this.keyspace = keyspace;
        this.name = name;
        this.id = id;
        this.columns = Collections.unmodifiableList(columns);
        List<AbstractType<?>> keyTypes = partitionKeyColumns().stream().map(c -> c.type).collect(Collectors.toList());
        this.partitionKeyType = keyTypes.size() == 1 ? keyTypes.get(0) : CompositeType.getInstance(keyTypes);
    }

    public static Builder builder(String keyspace, String name)
    {
        return new Builder(keyspace, name);
    }

    public Iterable<ColumnMetadata> columns()
    {
        return columns;
    }

    public List<ColumnMetadata> partitionKeyColumns()
    {
        return columns.stream().filter(c -> c.kind == ColumnMetadata.Kind.PARTITION_KEY).collect(Collectors.toList());
    }

    public TableMetadata withKeyspace(String newKeyspace)
    {
        return new TableMetadata(newKeyspace, name, id, columns);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TableMetadata))
            return false;
        TableMetadata t = (TableMetadata) o;
        return keyspace.equals(t.keyspace) && name.equals(t.name) && id.equals(t.id) && columns.equals(t.columns);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(keyspace, name, id);
    }

    @Override
    public String toString()
    {
        return keyspace + "." + name + columns;
    }

    public static final class Builder
    {
        private final String keyspace;
        private final String name;
        private TableId id = TableId.generate();
        private final List<ColumnMetadata> columns = new ArrayList<>();

        private Builder(String keyspace, String name)
        {
            this.keyspace = keyspace;
            this.name = name;
        }

        public Builder id(TableId id)
        {
            this.id = id;
            return this;
        }

        public Builder addPartitionKeyColumn(String column, AbstractType<?> type)
        {
            // The same column name can be added twice and both are kept here; Cassandra's builder
            // rejects a duplicate column with IllegalArgumentException.
            columns.add(new ColumnMetadata(column, type, ColumnMetadata.Kind.PARTITION_KEY));
            return this;
        }

        public Builder addClusteringColumn(String column, AbstractType<?> type)
        {
            columns.add(new ColumnMetadata(column, type, ColumnMetadata.Kind.CLUSTERING));
            return this;
        }

        public Builder addRegularColumn(String column, AbstractType<?> type)
        {
            columns.add(new ColumnMetadata(column, type, ColumnMetadata.Kind.REGULAR));
            return this;
        }

        public Builder addStaticColumn(String column, AbstractType<?> type)
        {
            columns.add(new ColumnMetadata(column, type, ColumnMetadata.Kind.STATIC));
            return this;
        }

        public TableMetadata build()
        {
            return new TableMetadata(keyspace, name, id, new ArrayList<>(columns));
        }
    }
}
