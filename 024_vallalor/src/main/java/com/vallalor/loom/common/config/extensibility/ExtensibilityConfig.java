/*
 * Builds the extensibility beans from whatever ExtensibilityPlugin beans exist.
 * extensibilityContext gathers the plugins into one ExtensibilityContext, and the other beans read
 * from it: the per-plugin credential stores are exposed as a qualified map, and the script
 * executor factories back one compiler factory that is shared by both extensibility node types.
 * Separately, an AqlRunnerFactory routes PluginEntity instances to PluginEntityRunner.
 */
package com.vallalor.loom.common.config.extensibility;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.fileformat.v2019_2_2.SuperExtensibilityNode;
import com.vallalor.loom.extensibility.ExtensibilityNodesCompilerFactory;
import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;
import com.vallalor.loom.extensibility.security.CredentialStore;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.plugin.execution.PluginEntity;
import com.vallalor.loom.plugin.execution.PluginEntityRunner;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.loom.runtime.AqlRunnerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class ExtensibilityConfig {

  /**
   * Qualifier under which consumers inject the credential store map, keyed by plugin name.
   */
  public static final String EXTENSIONS_STORES_KEY = "EXTENSIONS_STORES";

  @Bean
  @Qualifier(EXTENSIONS_STORES_KEY)
  @Scope("singleton")
  public Map<String, CredentialStore> extensionsSecureStores(
      ExtensibilityContext extensibilityContext) {
    return extensibilityContext.getCredentialStores();
  }

  @Bean
  @Scope("singleton")
  public Map<Class<?>, NodeCompilerFactory> extensibilityCompilerFactories(
      ExtensibilityContext extensibilityContext) {
    Map<Class<?>, NodeCompilerFactory> registrations = new HashMap<>();

    // One factory instance is registered under both node classes, so both node types resolve
    // executors through the same plugin-name provider.
    ExtensibilityNodesCompilerFactory factory =
        new ExtensibilityNodesCompilerFactory(extensibilityContext.getExecutorFactories());
    registrations.put(ExtensibilityNode.class, factory);
    registrations.put(SuperExtensibilityNode.class, factory);
    return registrations;
  }

  @Bean
  @Scope("singleton")
  public AqlRunnerFactory extensibilityRunner(AsyncRunner asyncRunner) {
    return new AqlRunnerFactory() {
      @Override
      public boolean canHandle(Entity entity) {
        // Exact class comparison rather than instanceof, so subclasses of PluginEntity are not
        // claimed by this factory.
        return entity.getClass() == PluginEntity.class;
      }

      @Override
      public AqlRunner create(Provider<Entity, AqlRunner> allRunners) {
        return new PluginEntityRunner(allRunners, asyncRunner);
      }
    };
  }

  @Bean
  @Scope("singleton")
  protected ExtensibilityContext extensibilityContext(
      @Autowired(required = false) List<ExtensibilityPlugin> extensibilityPlugins) {
    // With required=false Spring passes null when no plugin bean exists, for example when every
    // extension mode is off; the empty list yields a context with no stores or executors instead
    // of a failing loop in forPlugins.
    if (extensibilityPlugins == null) {
      extensibilityPlugins = Collections.emptyList();
    }

    // forPlugins throws IllegalArgumentException on a blank or repeated plugin name, so two
    // plugins both named "rsupport" stop this bean from being created.
    return ExtensibilityContext.forPlugins(extensibilityPlugins);
  }
}
