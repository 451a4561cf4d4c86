/* Stand-in for the node's schema (see SchemaManager): the materialized views of a keyspace, by name. */
package org.apache.cassandra.schema;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class Views implements Iterable<ViewTableMetadata>
{
    private final Map<String, ViewTableMetadata> views;

    private Views(Map<String, ViewTableMetadata> views)
    {
        this.views = views;
    }

    public static Views none()
    {
        return new Views(new LinkedHashMap<>());
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Iterable<ViewTableMetadata> forBaseTable(TableId baseTableId)
    {
        return views.values().stream().filter(v -> v.baseTableId.equals(baseTableId)).collect(Collectors.toList());
    }

    public Views with(ViewTableMetadata view)
    {
        Map<String, ViewTableMetadata> copy = new LinkedHashMap<>(views);
        // A view of the same name is silently replaced here; Cassandra's Views.with throws
        // IllegalStateException for a view that already exists.
        copy.put(view.name, view);
        return new Views(copy);
    }

    public Views without(String name)
    {
        Map<String, ViewTableMetadata> copy = new LinkedHashMap<>(views);
        // A missing name leaves the views unchanged here; Cassandra's Views.without throws
        // IllegalStateException instead.
        copy.remove(name);
        return new Views(copy);
    }

    public Iterator<ViewTableMetadata> iterator()
    {
        return views.values().iterator();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Views && views.equals(((Views) o).views);
    }

    @Override
    public int hashCode()
    {
        return views.hashCode();
    }

    @Override
    public String toString()
    {
        return views.values().toString();
    }

    public static final class Builder
    {
        private final Map<String, ViewTableMetadata> views = new LinkedHashMap<>();

        public Builder put(ViewTableMetadata view)
        {
            views.put(view.name, view);
            return this;
        }

        public Builder put(Iterable<ViewTableMetadata> views)
        {
            views.forEach(this::put);
            return this;
        }

        public Views build()
        {
            return new Views(new LinkedHashMap<>(views));
        }
    }
}
