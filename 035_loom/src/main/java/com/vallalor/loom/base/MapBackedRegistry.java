package com.vallalor.loom.base;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An instantiation of a {@link Registry} that uses an underlying {@link Map} for storage
 */
public class MapBackedRegistry<K, V> implements Registry<K, V> {

  private final ConcurrentHashMap<K, V> store;

  public MapBackedRegistry(Map<K, V> store) {
    // The given map is copied, so later changes to it are not seen. ConcurrentHashMap rejects null
    // keys and values, so a map holding nulls throws here.
    this.store = new ConcurrentHashMap<K, V>(store);
  }

  public MapBackedRegistry() {
    this(new HashMap<K, V>());
  }

  @Override
  public V get(K key) {
    return this.store.get(key);
  }

  @Override
  public boolean supply(K key, V value) {
    // Overwrites any earlier value for the key. A null key or value throws NullPointerException.
    this.store.put(key, value);
    return true;
  }
}
