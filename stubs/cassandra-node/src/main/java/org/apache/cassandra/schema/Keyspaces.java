/* Stand-in for the node's schema (see SchemaManager): all keyspaces, by name, immutable. */
package org.apache.cassandra.schema;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No equals is defined, so two Keyspaces are equal only when they are the same object; Cassandra's
 * Keyspaces compares their contents.
 */
public final class Keyspaces implements Iterable<KeyspaceMetadata>
{
    private final Map<String, KeyspaceMetadata> keyspaces;

    private Keyspaces(Map<String, KeyspaceMetadata> keyspaces)
    {
        this.keyspaces = keyspaces;
    }

    public static Keyspaces none()
    {
        return new Keyspaces(new LinkedHashMap<>());
    }

    public boolean containsKeyspace(String name)
    {
        return keyspaces.containsKey(name);
    }

    public KeyspaceMetadata getNullable(String name)
    {
        return keyspaces.get(name);
    }

    public Keyspaces withAddedOrUpdated(KeyspaceMetadata keyspace)
    {
        Map<String, KeyspaceMetadata> copy = new LinkedHashMap<>(keyspaces);
        copy.put(keyspace.name, keyspace);
        return new Keyspaces(copy);
    }

    public Keyspaces without(String name)
    {
        Map<String, KeyspaceMetadata> copy = new LinkedHashMap<>(keyspaces);
        copy.remove(name);
        return new Keyspaces(copy);
    }

    public Iterator<KeyspaceMetadata> iterator()
    {
        return keyspaces.values().iterator();
    }
}
