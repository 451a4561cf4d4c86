/* Stand-in for the node's schema (see SchemaManager): a table's id. */
package org.apache.cassandra.schema;

import java.util.UUID;

public final class TableId
{
    private final UUID id;

    private TableId(UUID id)
    {
        this.id = id;
    }

    public static TableId fromUUID(UUID id)
    {
        return new TableId(id);
    }

    public static TableId generate()
    {
        // Makes a random id here, while Cassandra's TableId.generate makes a time-based UUID.
        return new TableId(UUID.randomUUID());
    }

    public UUID asUUID()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof TableId && id.equals(((TableId) o).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return id.toString();
    }
}
