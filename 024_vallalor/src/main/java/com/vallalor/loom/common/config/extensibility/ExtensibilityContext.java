package com.vallalor.loom.common.config.extensibility;

import com.vallalor.loom.base.MapBackedRegistry;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.extensibility.ScriptExecutorFactory;
import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;
import com.vallalor.loom.extensibility.plugin.ExtensibilityRegistry;
import com.vallalor.loom.extensibility.security.CredentialStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts data from the extensibility plugins that should be handed off per plugin, eg. secure
 * stores and script executor factories. This data can then be used to instantiate other Spring
 * services. This costs a bit extra in instantiation cost --- rather than instantiating a
 * {@link ExtensibilityPlugin} directly, we employ a two phase pattern where
 * {@link ExtensibilityPlugin} instances are used to fuel the creation of this object and its
 * contents.
 */
class ExtensibilityContext {
  private final Provider<String, ScriptExecutorFactory> scriptExecutorFactory;
  private final Map<String, CredentialStore> credentialStores;

  private ExtensibilityContext(Map<String, CredentialStore> credentialStores,
      Provider<String, ScriptExecutorFactory> scriptExecutorFactory) {
    this.credentialStores = credentialStores;
    this.scriptExecutorFactory = scriptExecutorFactory;
  }

  /**
   * All names are validated before any plugin registers, so a blank or duplicate name fails before
   * any store or factory has been added.
   */
  static ExtensibilityContext forPlugins(List<ExtensibilityPlugin> plugins) {
    ensurePluginsHaveValidNames(plugins);

    Map<String, CredentialStore> stores = new HashMap<>();
    Map<String, ScriptExecutorFactory> factories = new HashMap<>();

    for (ExtensibilityPlugin plugin : plugins) {
      // Each plugin gets a registry bound to its own name, and all registries write into the same
      // two maps, keyed by plugin name.
      plugin.register(new InternalExtensibilityRegistry(plugin.getName(), stores, factories));
    }

    // The stores map is exposed as is. The factories map is wrapped for lookup by plugin name.
    return new ExtensibilityContext(stores, (new MapBackedRegistry<>(factories)));
  }

  public Map<String, CredentialStore> getCredentialStores() {
    return credentialStores;
  }

  Provider<String, ScriptExecutorFactory> getExecutorFactories() {
    return scriptExecutorFactory;
  }

  /**
   * Throws IllegalArgumentException on the first blank name (null, empty or whitespace only) or
   * the first name already seen. An empty list passes.
   */
  private static void ensurePluginsHaveValidNames(List<ExtensibilityPlugin> plugins) {
    Set<String> namesSoFar = new HashSet<>();

    for (ExtensibilityPlugin plugin : plugins) {
      if (StringUtils.isBlank(plugin.getName())) {
        throw new IllegalArgumentException("Plugin name can;t be empty");
      }
      if (namesSoFar.contains(plugin.getName())) {
        throw new IllegalArgumentException(
            "There are multiple plugins registered with the same name: " + plugin.getName());
      } else {
        namesSoFar.add(plugin.getName());
      }
    }
  }

  /**
   * Writes into the maps shared by all plugins under the owning plugin's name. A second call to
   * the same method replaces the earlier value for that name.
   */
  private static class InternalExtensibilityRegistry implements ExtensibilityRegistry {
    private final String name;
    private final Map<String, CredentialStore> stores;
    private final Map<String, ScriptExecutorFactory> factories;

    InternalExtensibilityRegistry(String name, Map<String, CredentialStore> stores,
        Map<String, ScriptExecutorFactory> factories) {
      this.name = name;
      this.stores = stores;
      this.factories = factories;
    }

    @Override
    public void withCredentialsStore(CredentialStore credentialStore) {
      // Null is rejected rather than stored, so a name registered through this class never maps to
      // null.
      if (credentialStore == null) {
        throw new IllegalArgumentException("Secure store can't be null");
      }
      stores.put(name, credentialStore);
    }

    @Override
    public void withScriptExecutor(ScriptExecutorFactory scriptExecutorFactory) {
      if (scriptExecutorFactory == null) {
        throw new IllegalArgumentException("Executor factory can't be null");
      }
      factories.put(name, scriptExecutorFactory);
    }
  }
}
