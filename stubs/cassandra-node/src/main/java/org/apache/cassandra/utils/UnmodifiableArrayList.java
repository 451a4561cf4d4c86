/* Stand-in for the node's fork-only UnmodifiableArrayList: a read-only list with a builder. */
package org.apache.cassandra.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public final class UnmodifiableArrayList<T> extends AbstractList<T> implements RandomAccess
{
    private static final UnmodifiableArrayList<?> EMPTY = new UnmodifiableArrayList<>(new Object[0]);

    private final Object[] items;

    private UnmodifiableArrayList(Object[] items)
    {
        this.items = items;
    }

    @SafeVarargs
    public static <T> UnmodifiableArrayList<T> of(T... items)
    {
        return new UnmodifiableArrayList<>(Arrays.copyOf(items, items.length, Object[].class));
    }

    public static <T> UnmodifiableArrayList<T> copyOf(Collection<? extends T> items)
    {
        return new UnmodifiableArrayList<>(items.toArray());
    }

    @SuppressWarnings("unchecked")
    public static <T> UnmodifiableArrayList<T> emptyList()
    {
        return (UnmodifiableArrayList<T>) EMPTY;
    }

    public static <T> Builder<T> builder()
    {
        return new Builder<>();
    }

    @SuppressWarnings("unchecked")
    public T get(int index)
    {
        return (T) items[index];
    }

    public int size()
    {
        return items.length;
    }

    public static final class Builder<T>
    {
        private final List<T> items = new ArrayList<>();

        public Builder<T> add(T item)
        {
            items.add(item);
            return this;
        }

        public UnmodifiableArrayList<T> build()
        {
            return copyOf(items);
        }
    }
}
