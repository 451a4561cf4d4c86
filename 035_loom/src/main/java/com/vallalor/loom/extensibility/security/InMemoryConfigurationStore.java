/*
 * Keeps configuration in memory for the life of the object, starting empty.
 */
package com.vallalor.loom.extensibility.security;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

public class InMemoryConfigurationStore implements ConfigurationStore {
  private ImmutableMap<String, String> configuration = ImmutableMap.of();

  @Override
  public Map<String, String> get() {
    return this.configuration;
  }

  @Override
  public void put(Map<String, String> configuration) {
    // Stores an immutable copy, so later changes to the caller's map are not seen and `get` can
    // hand out the stored map directly. Null is stored as an empty map.
    this.configuration =
        ImmutableMap.copyOf(
            configuration == null ? Collections.<String, String>emptyMap() : configuration
        );
  }
}
