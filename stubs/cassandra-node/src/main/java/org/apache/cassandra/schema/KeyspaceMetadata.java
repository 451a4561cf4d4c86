/* Stand-in for the node's schema (see SchemaManager): a keyspace's params, tables, views and types. */
package org.apache.cassandra.schema;

import java.util.Objects;

/**
 * Unlike Cassandra's KeyspaceMetadata, this one holds no user functions or aggregates, so create,
 * equality and toString leave them out.
 */
public final class KeyspaceMetadata
{
    public final String name;
    public final KeyspaceParams params;
    public final Tables tables;
    public final Views views;
    public final Types types;

    private KeyspaceMetadata(String name, KeyspaceParams params, Tables tables, Views views, Types types)
    {
        this.name = name;
        this.params = params;
        this.tables = tables;
        this.views = views;
        this.types = types;
    }

    public static KeyspaceMetadata create(String name, KeyspaceParams params, Tables tables, Views views, Types types)
    {
        return new KeyspaceMetadata(name, params, tables, views, types);
    }

    public static KeyspaceMetadata create(String name, KeyspaceParams params, Tables tables)
    {
        return new KeyspaceMetadata(name, params, tables, Views.none(), Types.none());
    }

    public KeyspaceMetadata withSwapped(Tables tables)
    {
        return new KeyspaceMetadata(name, params, tables, views, types);
    }

    public KeyspaceMetadata withSwapped(Views views)
    {
        return new KeyspaceMetadata(name, params, tables, views, types);
    }

    public KeyspaceMetadata withSwapped(Types types)
    {
        return new KeyspaceMetadata(name, params, tables, views, types);
    }

    /** The same keyspace under another name; its tables and views move with it. */
    public KeyspaceMetadata rename(String newName)
    {
        Tables.Builder renamedTables = Tables.builder();
        tables.forEach(t -> renamedTables.add(t.withKeyspace(newName)));
        Views.Builder renamedViews = Views.builder();
        views.forEach(v -> renamedViews.put(v.withKeyspace(newName)));
        return new KeyspaceMetadata(newName, params, renamedTables.build(), renamedViews.build(), types);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof KeyspaceMetadata))
            return false;
        KeyspaceMetadata k = (KeyspaceMetadata) o;
        return name.equals(k.name) && params.equals(k.params) && tables.equals(k.tables) && views.equals(k.views) && types.equals(k.types);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, params, tables, views, types);
    }

    @Override
    public String toString()
    {
        return "keyspace " + name + " " + params + " tables=" + tables + " views=" + views + " types=" + types;
    }
}
