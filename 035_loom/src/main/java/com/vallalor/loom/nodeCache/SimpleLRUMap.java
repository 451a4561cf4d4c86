/*
 * String-keyed cache contract that also removes and checks entries by key prefix.
 */
package com.vallalor.loom.nodeCache;

public interface SimpleLRUMap<V> {
    V get(String key);

    void put(String partialKey, V v);

    void clear();

    void removeStartsWith(String partialKey);

    boolean containsKeyStartsWith(String partialKey);

    boolean containsKey(String key);
}
