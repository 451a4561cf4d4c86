package com.vallalor.loom.base;

/**
 * A mapping from keys to values.
 */
public interface Registry<K, V> extends Provider<K, V> {

  /**
   * Returns whether the value was stored. A registry may refuse a key and return false.
   */
  boolean supply(K key, V value);
}
