package com.vallalor.loom.base;

/**
 * A read-only mapping from keys to values.
 */
public interface Provider<K, V> {

  /**
   * Implementations return null when the key has no value.
   */
  V get(K key);
}
