package com.vallalor.structuredlogging;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of one structured log event, kept in the order they were added.
 */
public class StructuredLogAttributeMap extends LinkedHashMap<String, Object> {

  public StructuredLogAttributeMap() {
  }

  public StructuredLogAttributeMap(Collection<? extends Map.Entry<String, ?>> entries) {
    for (Map.Entry<String, ?> entry : entries) {
      put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Builds the map from alternating names and values: of("hash", hash, "elapsed", seconds).
   */
  public static StructuredLogAttributeMap of(Object... namesAndValues) {
    if (namesAndValues.length % 2 != 0) {
      throw new IllegalArgumentException("Attribute names and values must come in pairs");
    }
    StructuredLogAttributeMap map = new StructuredLogAttributeMap();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      map.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
    }
    return map;
  }
}
