/*
 * Wraps an Apache Commons LRUMap capped at 131072 entries, which evicts the least recently used
 * entry when full. Every method is synchronized because LRUMap is not thread-safe and even get
 * reorders entries.
 */
package com.vallalor.loom.nodeCache;

import java.util.stream.Collectors;

import org.apache.commons.collections4.map.LRUMap;

public class LRUMapInMemory<V> implements SimpleLRUMap<V> {

    private static int MAX_SIZE = 131072; // 2^17
    private final LRUMap<String, V> cache = new LRUMap<>(MAX_SIZE);

    @Override
    public synchronized V get(String key) {
        return cache.get(key);
    }

    @Override
    public synchronized void put(String key, V value) {
        cache.put(key, value);
    }

    @Override
    public synchronized void clear() {
        cache.clear();
    }

    @Override
    public synchronized void removeStartsWith(String key) {
        // Matches are collected into a list first, because removing while streaming keySet would
        // throw ConcurrentModificationException.
        cache.keySet().stream()
                .filter(k -> k.startsWith(key))
                .collect(Collectors.toList()).forEach(cache::remove);
    }

    @Override
    public synchronized boolean containsKeyStartsWith(String key) {
        // A linear scan over all keys, costing up to 131072 comparisons.
        return cache.keySet().stream().anyMatch(k -> k.startsWith(key));
    }

    @Override
    public synchronized boolean containsKey(String key) {
        return cache.containsKey(key);
    }
}
