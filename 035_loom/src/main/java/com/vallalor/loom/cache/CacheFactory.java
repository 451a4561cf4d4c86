package com.vallalor.loom.cache;

/*
* A factory class to ensure that the same MaterializationCache
* is used to initialize all EntityCaches, that write and read from
* the cache table.
 */
public class CacheFactory {

  /**
   * Holds null until setMaterializationCache() is called. Each call replaces the cache for all
   * later getters. There is no synchronization or volatile, so the setter must run before other
   * threads read it.
   */
  private static MaterializationCache materializationCache;

  public static void setMaterializationCache(MaterializationCache materializationCache) {
    CacheFactory.materializationCache = materializationCache;
  }

  public static MaterializationCache getMaterializationCache() {
    return materializationCache;
  }
}
