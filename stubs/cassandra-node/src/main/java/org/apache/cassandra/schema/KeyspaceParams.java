/*
 * Stand-in for the node's KeyspaceParams: durable writes, the replication options and the fork's
 * further keyspace options (such as the graph engine), read with get().
 */
package org.apache.cassandra.schema;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import com.google.common.collect.ImmutableMap;

public final class KeyspaceParams
{
    public static final String GRAPH_ENGINE = "graph_engine";

    public final boolean durableWrites;
    public final Map<String, String> replication;
    private final Map<String, String> options;

    public KeyspaceParams(boolean durableWrites, Map<String, String> replication, Map<String, String> options)
    {
        this.durableWrites = durableWrites;
        this.replication = ImmutableMap.copyOf(new TreeMap<>(replication));
        this.options = ImmutableMap.copyOf(new TreeMap<>(options));
    }

    public static KeyspaceParams simple(int replicationFactor)
    {
        return new KeyspaceParams(true, ImmutableMap.of("class", "SimpleStrategy", "replication_factor", String.valueOf(replicationFactor)), ImmutableMap.of());
    }

    public String get(String option)
    {
        return options.get(option);
    }

    public Map<String, String> options()
    {
        return options;
    }

    public int replicationFactor()
    {
        return replication.entrySet().stream()
                          .filter(e -> !e.getKey().equals("class"))
                          .mapToInt(e -> Integer.parseInt(e.getValue()))
                          .sum();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof KeyspaceParams))
            return false;
        KeyspaceParams p = (KeyspaceParams) o;
        return durableWrites == p.durableWrites && replication.equals(p.replication) && options.equals(p.options);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(durableWrites, replication, options);
    }

    @Override
    public String toString()
    {
        return "{durable_writes=" + durableWrites + ", replication=" + replication + ", options=" + options + "}";
    }
}
