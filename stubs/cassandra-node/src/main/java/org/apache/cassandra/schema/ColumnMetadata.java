/* Stand-in for the node's schema (see SchemaManager): a column of a table. */
package org.apache.cassandra.schema;

import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.db.marshal.AbstractType;

public final class ColumnMetadata
{
    public enum Kind { PARTITION_KEY, CLUSTERING, REGULAR, STATIC }

    public final ColumnIdentifier name;
    public final AbstractType<?> type;
    public final Kind kind;

    public ColumnMetadata(String name, AbstractType<?> type, Kind kind)
    {
        this.name = new ColumnIdentifier(name, true);
        this.type = type;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ColumnMetadata))
            return false;
        ColumnMetadata c = (ColumnMetadata) o;
        // Unlike Cassandra's ColumnMetadata, equality here ignores keyspace, table and position,
        // so like-named columns of two tables are equal.
        return name.equals(c.name) && type.equals(c.type) && kind == c.kind;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name + " " + type.asCQL3Type() + " " + kind;
    }
}
