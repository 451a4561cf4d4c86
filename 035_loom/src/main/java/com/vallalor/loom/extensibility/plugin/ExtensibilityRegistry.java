package com.vallalor.loom.extensibility.plugin;

import com.vallalor.loom.extensibility.ScriptExecutorFactory;
import com.vallalor.loom.extensibility.security.CredentialStore;

/**
 *
 * API for registration of Loom extensions.
 * See {@link ExtensibilityPlugin#register(ExtensibilityRegistry)} for usage.
 *
 */
public interface ExtensibilityRegistry {
  /**
   * Use a custom credentials store for the purposes of extensibility data
   */
  void withCredentialsStore(CredentialStore store);
  /**
   * Script executor counterpart of withCredentialsStore; DynamicPlugin calls it only with a
   * non-null factory.
   */
  void withScriptExecutor(ScriptExecutorFactory factory);
}
