package com.vallalor.loom.base;

/**
 * An instantiation of a {@link Registry} that is backed by another {@link Registry} and provides a
 * default return value for any key lookup that has no explicitly registered value
 */
public class DefaultValueRegistry<K, V> implements Registry<K, V> {

  private final Registry<K, V> backingRegistry;
  private final V defaultValue;

  public DefaultValueRegistry(
      V defaultValue,
      Registry<K, V> backingRegistry
  ) {
    this.defaultValue = defaultValue;
    this.backingRegistry = backingRegistry;
  }

  public DefaultValueRegistry(V defaultValue) {
    this(defaultValue, new MapBackedRegistry<>());
  }

  @Override
  public V get(K key) {
    final V value = backingRegistry.get(key);

    // An absent key and a key mapped to null both yield the default. The default is never stored,
    // and supply() cannot change it.
    if (value == null) {
      return defaultValue;
    }

    return value;
  }

  @Override
  public boolean supply(K key, V value) {
    return backingRegistry.supply(key, value);
  }
}
