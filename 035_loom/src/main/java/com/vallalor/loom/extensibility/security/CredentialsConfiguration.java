package com.vallalor.loom.extensibility.security;

/**
 * Interface for connection credentials
 */
public interface CredentialsConfiguration {
  /**
   * Returns a unique identifier of the connection credentials
   * that is safe to use as a key in a map/key-value store.
   * Used for credentials caching
   */
  String getUniqueKey();
}
