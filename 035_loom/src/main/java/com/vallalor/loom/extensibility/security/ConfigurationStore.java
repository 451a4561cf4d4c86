package com.vallalor.loom.extensibility.security;

import java.util.Map;

/**
 * Handles storage and retrieval of extension specific configuration {@code ConfigurationStore}
 * implementations are responsible for maintaining the configuration between API invocations.
 * Implementations decide how to do so, e.g. opting for in memory storage or persistent
 * StateBlob-like storage to persist data between Maestro restarts.
 *
 * <p>For sensitive configuration like credentials prefer to use {@link CredentialStore} which
 * provides same stores for sensitive and non sensitive data</p>
 */
public interface ConfigurationStore {
  /**
   * Both implementations return an empty map, not null, when nothing has been stored yet.
   */
  Map<String, String> get();
  /**
   * Replaces the whole stored configuration; nothing is merged with earlier values.
   */
  void put(Map<String, String> configuration);
}
