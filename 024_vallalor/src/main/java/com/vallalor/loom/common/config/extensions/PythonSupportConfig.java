/*
 * Supplies the "pythonsupport" ExtensibilityPlugin; the mode property picks one of two nested
 * configurations. In "rest" mode, connection settings live in pythonSupport.json under the
 * repository's Credentials directory and are exposed through a credential store. In "tsm" mode
 * they come from maestro.tabpy.* properties, and no credential store is registered. Either way a
 * BackendConfiguration feeds a PythonExecutorFactory, which ExtensibilityConfig collects.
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
import com.vallalor.loom.pythonSupport.PythonExecutorFactory;

import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/** Spring configuration entry point for plugging in python support into loom. */
@Configuration
public class PythonSupportConfig {
  private static final Logger logger = LoggerFactory.getLogger(PythonSupportConfig.class);
  /**
   * Plugin name that ExtensibilityContext keys this plugin's store and executor under, so it must
   * not match any other plugin's name.
   */
  private static final String PYTHON_SUPPORT_KEY = "pythonsupport";

  /**
   * Spring beans for the python support plugin. Basically takes an existing ConfigurationStore for
   * tabpy credentials that is used in REST API and passes it into the plugin.
   */
  @Configuration
  @ConditionalOnApplicationProperty(
      value = "maestro.extensions.pythonsupport.mode",
      expected = "rest")
  public class RestModeConfig {
    @Bean
    @Scope("singleton")
    public ExtensibilityPlugin pythonPlugin(@Value("${loom.repositorypath:}") String repositoryPath) {
      logger.info("Using REST based configuration for TabPy");
      // With the empty default for loom.repositorypath, this becomes the relative path
      // Credentials, resolved against the working directory.
      Path credentialsPath = ExtensionHelpers.getCredentialsPath(repositoryPath);
      ConfigurationStore regularStore =
          new FileBackedConfigurationStore(credentialsPath, "pythonSupport.json");

      // Non-secret settings persist to the JSON file, while secret values are held only in memory.
      ConfigurationStore secureStore = new InMemoryConfigurationStore();
      CredentialStore credentialStore = new CredentialStore(regularStore, secureStore);

      BackendConfiguration<BasicAuthConfiguration> configuration =
          BackendConfiguration.config(
              () -> new BasicAuthConfiguration(regularStore.get(), secureStore.get()));

      return DynamicPlugin.forName(PYTHON_SUPPORT_KEY)
          .withScriptExecutor(new PythonExecutorFactory(configuration))
          .withCredentialsStore(credentialStore);
    }
  }

  @Configuration
  @ConditionalOnApplicationProperty(
      value = "maestro.extensions.pythonsupport.mode",
      expected = "tsm")
  public class TsmModeConfig {
    @Value("${maestro.tabpy.host:}")
    private String tabpyHost;

    @Value("${maestro.tabpy.port:}")
    private String tabpyPort;

    @Value("${maestro.tabpy.arrow_flight_port:}")
    private String tabpyArrowFlightPort;

    @Value("${maestro.tabpy.username:}")
    private String tabpyUsername;

    @Value("${maestro.tabpy.password:}")
    private String tabpyPassword;

    @Value("${maestro.tabpy.cert:}")
    private String tabpyCertificate;

    @Value("${maestro.tabpy.type:}")
    private String tabpyType;

    /**
     * Scripts stay disabled unless this is explicitly set to false.
     */
    @Value("${maestro.tabpy.script.disabled:true}")
    private boolean tabpyScriptDisabled;

    @Value("${maestro.tabpy.connect_timeout_ms:5000}")
    private String tabpyConnectTimeoutMS;

    @Bean
    @Scope("singleton")
    public ExtensibilityPlugin pythonPlugin() {
      logger.info("Using TSM based configuration for TabPy");
      BackendConfiguration<BasicAuthConfiguration> configuration = createConfiguration();
      return DynamicPlugin.forName(PYTHON_SUPPORT_KEY)
          .withScriptExecutor(new PythonExecutorFactory(configuration));
    }

    private BackendConfiguration<BasicAuthConfiguration> createConfiguration() {
      // Example: type "maestro-python-secure" with a blank cert gives a disabled-scripts
      // configuration even when script.disabled is false.
      if (tabpyScriptDisabled || !isConnectionProperlyConfigured()) {
        logger.info("TabPy scripts are disabled in TSM");
        return BackendConfiguration.disabledScriptsConfig();
      } else {
        // The timeout is parsed here, while the bean is being created, and a non-numeric value
        // throws NumberFormatException; the same value serves as both the connect and the
        // execution timeout.
        int connectionAndExecutionTimeout = Integer.parseInt(tabpyConnectTimeoutMS);

        return BackendConfiguration.config(
            () ->
                new BasicAuthConfiguration(
                    tabpyHost,
                    Integer.parseInt(tabpyPort),
                    StringUtils.isBlank(tabpyArrowFlightPort)
                        ? 13622
                        : Integer.parseInt(tabpyArrowFlightPort),
                    tabpyUsername,
                    tabpyPassword,
                    tabpyCertificate,
                    connectionAndExecutionTimeout,
                    connectionAndExecutionTimeout));
      }
    }

    private boolean isConnectionProperlyConfigured() {
      // Only the secure type needs a certificate; any other type, including blank, counts as
      // configured.
      return !"maestro-python-secure".equals(tabpyType) || StringUtils.isNotBlank(tabpyCertificate);
    }
  }
}
