package com.vallalor.loom.base;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An instantiation of a {@link Registry} that is explicit in regards to which keys it tracks. Any
 * supply calls with keys submitted that are not in the set of whitelisted keys will be ignored.
 * Similarly, any query for a key that is not whitelisted will be treated as having no explicitly
 * associated value, as if nothing had previously been supplied for that key.
 */
public class WhitelistingRegistry<K, V> implements Registry<K, V> {

  private final Registry<K, V> backingRegistry;
  private final Set<K> whitelist;

  public WhitelistingRegistry(
      List<K> whitelist,
      Registry<K, V> backingRegistry
  ) {
    // The list is copied into a set, so duplicates collapse and later changes to the list are
    // ignored.
    this.whitelist = new HashSet<>(whitelist);
    this.backingRegistry = backingRegistry;
  }

  public WhitelistingRegistry(List<K> whitelist) {
    this(whitelist, new MapBackedRegistry<>());
  }

  @Override
  public V get(K key) {
    // A key outside the whitelist reads as null, even if the backing registry holds a value for
    // it.
    if (!this.whitelist.contains(key)) {
      return null;
    }

    return backingRegistry.get(key);
  }

  @Override
  public boolean supply(K key, V value) {
    // A key outside the whitelist is refused without touching the backing registry.
    if (!this.whitelist.contains(key)) {
      return false;
    }

    return backingRegistry.supply(key, value);
  }
}
