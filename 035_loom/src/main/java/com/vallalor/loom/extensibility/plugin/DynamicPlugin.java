/*
 * Packages a named set of optional extension components, a credential store and a script executor
 * factory, as an immutable plugin. `forName` starts with only a name, and each `with...` call
 * returns a new copy that swaps in one component. `register` later hands the registry only the
 * components that were set.
 */
package com.vallalor.loom.extensibility.plugin;

import com.vallalor.loom.extensibility.ScriptExecutorFactory;
import com.vallalor.loom.extensibility.security.CredentialStore;

import org.apache.commons.lang3.StringUtils;

public class DynamicPlugin implements ExtensibilityPlugin {
  private final String name;
  private final CredentialStore credentialStore;
  private final ScriptExecutorFactory scriptExecutorFactory;

  private DynamicPlugin(String name) {
    this(name, null, null);
  }
  /**
   * Every instance, including each copy made by a `with...` method, passes through here, so a
   * null, empty or whitespace-only name always fails with IllegalArgumentException.
   */
  private DynamicPlugin(
      String name,
      CredentialStore credentialStore,
      ScriptExecutorFactory scriptExecutorFactory) {
    if (StringUtils.isBlank(name)) {
      throw new IllegalArgumentException("Name can't be blank");
    }

    this.name = name;
    this.credentialStore = credentialStore;
    this.scriptExecutorFactory = scriptExecutorFactory;
  }


  @Override
  public String getName() {
    return name;
  }

  @Override
  public void register(ExtensibilityRegistry registry) {
    // Unset components are skipped, so the registry is never called with null for them.
    if (this.credentialStore != null) {
      registry.withCredentialsStore(this.credentialStore);
    }
    if (this.scriptExecutorFactory != null) {
      registry.withScriptExecutor(this.scriptExecutorFactory);
    }
  }

  public static DynamicPlugin forName(String name) {
    return new DynamicPlugin(name);
  }

  /**
   * The receiver is left unchanged. Passing null yields a copy that registers no credential store.
   */
  public DynamicPlugin withCredentialsStore(CredentialStore credentialStore) {
    return new DynamicPlugin(this.name, credentialStore, this.scriptExecutorFactory);
  }

  public DynamicPlugin withScriptExecutor(ScriptExecutorFactory scriptExecutorFactory) {
    return new DynamicPlugin(this.name, this.credentialStore, scriptExecutorFactory);
  }
}
