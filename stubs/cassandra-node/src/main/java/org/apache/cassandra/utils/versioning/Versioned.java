/* Stand-in for the node's fork-only Versioned: one object per version of an enum, built up front. */
package org.apache.cassandra.utils.versioning;

import java.util.EnumMap;
import java.util.function.Function;

public final class Versioned<V extends Enum<V>, T>
{
    private final EnumMap<V, T> byVersion;

    public Versioned(Class<V> versionClass, Function<V, ? extends T> creator)
    {
        byVersion = new EnumMap<>(versionClass);
        for (V v : versionClass.getEnumConstants())
            byVersion.put(v, creator.apply(v));
    }

    public T get(V version)
    {
        return byVersion.get(version);
    }
}
