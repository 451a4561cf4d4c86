/*
 * Supplies the "rsupport" ExtensibilityPlugin backed by an RserveExecutorFactory, and the mode
 * property selects one of two nested configurations. "rest" reads connection settings from
 * rSupport.json under the repository's Credentials directory and registers a credential store for
 * them. "tsm" builds settings from maestro.rserve.* properties without a credential store. It
 * mirrors the python configuration except that no arrow flight port is passed.
 */
package com.vallalor.loom.common.config.extensions;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.extensibility.BackendConfiguration;
import com.vallalor.loom.extensibility.plugin.DynamicPlugin;
import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;
import com.vallalor.loom.extensibility.security.ConfigurationStore;
import com.vallalor.loom.extensibility.security.CredentialStore;
import com.vallalor.loom.extensibility.security.FileBackedConfigurationStore;
import com.vallalor.loom.extensibility.security.InMemoryConfigurationStore;
import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;
import com.vallalor.loom.rSupport.RserveExecutorFactory;

import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class RSupportConfig {
  private static final Logger logger = LoggerFactory.getLogger(RSupportConfig.class);
  /**
   * Plugin name used as the key in ExtensibilityContext; it must differ from every other plugin's
   * name, or context creation fails.
   */
  private static final String R_SUPPORT_KEY = "rsupport";

  /**
   * Spring beans for the Rserve support plugin. Basically takes an existing ConfigurationStore for
   * Rserve credentials that is used in REST API and passes it into the plugin.
   */
  @Configuration
  @ConditionalOnApplicationProperty(value = "maestro.extensions.rsupport.mode", expected = "rest")
  public class RestModeConfig {
    @Bean
    @Scope("singleton")
    public ExtensibilityPlugin rservePlugin(@Value("${loom.repositorypath:}") String repositoryPath) {
      logger.info("Using REST based configuration for Rserve");
      // An empty repository path yields the relative Credentials directory under the working
      // directory.
      Path credentialsPath = ExtensionHelpers.getCredentialsPath(repositoryPath);
      ConfigurationStore regularStore =
          new FileBackedConfigurationStore(credentialsPath, "rSupport.json");

      // Secret values are kept only in memory, while the rest persist to rSupport.json.
      ConfigurationStore secureStore = new InMemoryConfigurationStore();
      CredentialStore credentialStore = new CredentialStore(regularStore, secureStore);

      BackendConfiguration<BasicAuthConfiguration> configuration =
          BackendConfiguration.config(
              () -> new BasicAuthConfiguration(regularStore.get(), secureStore.get()));

      return DynamicPlugin.forName(R_SUPPORT_KEY)
          .withScriptExecutor(new RserveExecutorFactory(configuration))
          .withCredentialsStore(credentialStore);
    }
  }

  @Configuration
  @ConditionalOnApplicationProperty(value = "maestro.extensions.rsupport.mode", expected = "tsm")
  public class TsmModeConfig {
    @Value("${maestro.rserve.host:}")
    private String rserveHost;

    /**
     * Kept as a String with an empty default and parsed only inside the configuration supplier.
     */
    @Value("${maestro.rserve.port:}")
    private String rservePort;

    @Value("${maestro.rserve.username:}")
    private String rserveUsername;

    @Value("${maestro.rserve.password:}")
    private String rservePassword;

    @Value("${maestro.rserve.cert:}")
    private String rserveCertificate;

    @Value("${maestro.rserve.type:}")
    private String rserveType;

    /**
     * Defaults to true, so Rserve scripts run only when this is explicitly false.
     */
    @Value("${maestro.rserve.script.disabled:true}")
    private boolean rserveScriptDisabled;

    @Value("${maestro.rserve.connect_timeout_ms:5000}")
    private String rserveConnectTimeoutMS;

    @Bean
    @Scope("singleton")
    public ExtensibilityPlugin rservePlugin() {
      logger.info("Using TSM based configuration for Rserve");
      BackendConfiguration<BasicAuthConfiguration> configuration = createConfiguration();
      return DynamicPlugin.forName(R_SUPPORT_KEY)
          .withScriptExecutor(new RserveExecutorFactory(configuration));
    }

    private BackendConfiguration<BasicAuthConfiguration> createConfiguration() {
      // Example: type "maestro-rserve-secure" with an empty cert gives the disabled-scripts
      // configuration regardless of the disabled flag.
      if (rserveScriptDisabled || !isConnectionProperlyConfigured()) {
        logger.info("Rserve scripts are disabled in TSM");
        return BackendConfiguration.disabledScriptsConfig();
      } else {
        // A non-numeric timeout throws NumberFormatException during bean creation. The default of
        // 5000 is used for both the connect and the execution timeout.
        int connectionAndExecutionTimeout = Integer.parseInt(rserveConnectTimeoutMS);

        return BackendConfiguration.config(
            () ->
                new BasicAuthConfiguration(
                    rserveHost,
                    Integer.parseInt(rservePort),
                    null,
                    rserveUsername,
                    rservePassword,
                    rserveCertificate,
                    connectionAndExecutionTimeout,
                    connectionAndExecutionTimeout));
      }
    }

    private boolean isConnectionProperlyConfigured() {
      // A certificate is required only for the secure type; a blank or other type passes.
      return !"maestro-rserve-secure".equals(rserveType) || StringUtils.isNotBlank(rserveCertificate);
    }
  }
}
