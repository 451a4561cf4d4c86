package com.vallalor.loom.lang.frontend;

import com.vallalor.loom.base.Provider;

import java.util.Collections;
import java.util.Map;

/// Provides extension data by extension name, or an empty map for unknown extensions.
public class ExtensibilityProvider implements Provider<String, Map<String, String>> {

  /**
   * The passed map is held as given, so later changes to it are visible here.
   */
  private final Map<String, Map<String, String>> rawData;

  public ExtensibilityProvider(Map<String, Map<String, String>> rawData) {
    this.rawData = rawData;
  }

  @Override
  public Map<String, String> get(String extension) {
    // Unknown extensions get an immutable empty map, so callers must not write to the result.
    return rawData.getOrDefault(extension, Collections.emptyMap());
  }
}
