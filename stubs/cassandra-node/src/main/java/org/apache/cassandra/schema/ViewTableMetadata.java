/* Stand-in for the node's fork-only ViewTableMetadata: a materialized view over a base table. */
package org.apache.cassandra.schema;

public final class ViewTableMetadata
{
    public final String name;
    public final TableId baseTableId;
    public final TableMetadata metadata;

    public ViewTableMetadata(TableId baseTableId, TableMetadata metadata)
    {
        this.name = metadata.name;
        this.baseTableId = baseTableId;
        this.metadata = metadata;
    }

    public ViewTableMetadata withKeyspace(String keyspace)
    {
        return new ViewTableMetadata(baseTableId, metadata.withKeyspace(keyspace));
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ViewTableMetadata && baseTableId.equals(((ViewTableMetadata) o).baseTableId)
               && metadata.equals(((ViewTableMetadata) o).metadata);
    }

    @Override
    public int hashCode()
    {
        return metadata.hashCode();
    }

    @Override
    public String toString()
    {
        return "view " + metadata + " on " + baseTableId;
    }
}
