/*
 * Implements Set on top of IdentityHashMap and stores each element as both key and value, so
 * membership is decided by reference (==) rather than equals. Two equal but distinct strings are
 * both kept. Size, lookup, iteration, arrays and the bulk checks all delegate to the map's key
 * set.
 */
package com.vallalor.loom.common.collections;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Like java.util.HashSet, but uses reference equality to define sameness.
 */
public class IdentityHashSet<T> implements Set<T>
{
    private final IdentityHashMap identityHashMap;

    public IdentityHashSet()
    {
        identityHashMap = new IdentityHashMap();
    }

    public IdentityHashSet(int expectedMaxSize)
    {
        identityHashMap = new IdentityHashMap(expectedMaxSize);
    }

    public IdentityHashSet(Collection<? extends T> set)
    {
        // Duplicates by reference collapse into one entry, but distinct objects that are equal
        // each get their own entry.
        identityHashMap = new IdentityHashMap(set.size());
        for(T elt : set)
        {
            identityHashMap.put(elt, elt);
        }
    }

    @Override
    public int size()
    {
        return identityHashMap.size();
    }

    @Override
    public boolean isEmpty()
    {
        return identityHashMap.isEmpty();
    }

    @Override
    public boolean contains(Object object)
    {
        return identityHashMap.containsKey(object);
    }

    @Override
    public Iterator<T> iterator()
    {
        return identityHashMap.keySet().iterator();
    }

    @Override
    public Object[] toArray()
    {
        return identityHashMap.keySet().toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array)
    {
        return (T1[]) identityHashMap.keySet().toArray(array);
    }

    @Override
    public boolean add(T object)
    {
        return (identityHashMap.put(object, object) == null);
    }

    @Override
    public boolean remove(Object object)
    {
        return identityHashMap.remove(object) != null;
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        // The identity key set's contains is used for each argument element, so this checks by
        // reference.
        return identityHashMap.keySet().containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection)
    {
        boolean retVal = false;
        for(T elt : collection)
        {
            // The loop does not stop early: every element is added, and the result is true if at
            // least one was new.
            retVal |= (identityHashMap.put(elt, elt) == null);
        }
        return retVal;
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        // A plain collection is first wrapped so that the key set's retainAll asks it contains()
        // by reference; asking the original collection would compare with equals.
        IdentityHashSet set2 = (collection instanceof IdentityHashSet ?
                                    (IdentityHashSet)collection :
                                    new IdentityHashSet(collection));
        return identityHashMap.keySet().retainAll(set2);
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        IdentityHashSet set2 = (collection instanceof IdentityHashSet ?
            (IdentityHashSet)collection :
            new IdentityHashSet(collection));
        return identityHashMap.keySet().removeAll(set2);
    }

    @Override
    public void clear()
    {
        identityHashMap.clear();
    }
}
