package com.elverel.maestro.logicalQuery.builder.utility;

import com.elverel.maestro.logicalQuery.Element;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache {
  private static ConcurrentHashMap<Integer, Element>  s_cache = new ConcurrentHashMap<>();
  @SuppressWarnings("unchecked")
  public static <T extends Element> T get(T e) {
    Element result = null;
    // Repeat until the cache hands back the instance stored under this hash code
    while (result == null) {
      result = s_cache.putIfAbsent(e.hashCode(), e);
    }

    // The cache is keyed by hash code alone, so an element cached under a colliding hash is
    // told apart by its class and its children.
    if (result.getClass() != e.getClass() || !Arrays.equals(result.children().toArray(), e.children().toArray())) {
      return e;
    }
    return (T) result;
  }

  @SuppressWarnings("unchecked")
  public static <T extends Element> T get(Integer hashCode) {
    return (T) s_cache.get(hashCode);
  }
}
