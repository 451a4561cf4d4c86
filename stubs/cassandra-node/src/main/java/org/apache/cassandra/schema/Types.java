/* Stand-in for the node's schema (see SchemaManager): the user types of a keyspace, by name. */
package org.apache.cassandra.schema;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.cassandra.db.marshal.UserType;

public final class Types implements Iterable<UserType>
{
    private final Map<ByteBuffer, UserType> types;

    private Types(Map<ByteBuffer, UserType> types)
    {
        this.types = types;
    }

    public static Types none()
    {
        return new Types(new LinkedHashMap<>());
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Optional<UserType> get(ByteBuffer name)
    {
        return Optional.ofNullable(types.get(name));
    }

    public Types with(UserType type)
    {
        Map<ByteBuffer, UserType> copy = new LinkedHashMap<>(types);
        // A type of the same name is silently replaced here; Cassandra's Types.with throws
        // IllegalStateException when the type already exists.
        copy.put(type.name, type);
        return new Types(copy);
    }

    public Iterator<UserType> iterator()
    {
        return types.values().iterator();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Types && types.equals(((Types) o).types);
    }

    @Override
    public int hashCode()
    {
        return types.hashCode();
    }

    @Override
    public String toString()
    {
        return types.values().toString();
    }

    public static final class Builder
    {
        private final Map<ByteBuffer, UserType> types = new LinkedHashMap<>();

        public Builder add(UserType type)
        {
            types.put(type.name, type);
            return this;
        }

        public Builder add(Iterable<UserType> types)
        {
            types.forEach(this::add);
            return this;
        }

        public Types build()
        {
            return new Types(new LinkedHashMap<>(types));
        }
    }
}
