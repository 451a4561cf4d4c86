/*
 * Builds the primary "workgroupDataSource" and the beans it needs. App config and feature flag
 * service are reached through two named suppliers; each is filled from the context when possible,
 * otherwise created once and kept in a field. Those suppliers feed the repository config utils and
 * a service discovery client registered with the chosen service registry plus a legacy pgsql
 * registry. All of these go into a ReconfigurableDataSource built with a DataSourceFactory.
 * Registry choice reads the app config, environment variables and system properties in a fixed
 * order of precedence.
 */
package com.elverel.db.config;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.config.source.AppConfigSource;
import com.vallalor.config.source.CompositeSource;
import com.vallalor.config.source.launchdarkly.LaunchDarklySource;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.db.DataSourceFactory;
import com.elverel.db.datasource.db.ReconfigurableDataSource;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;
import com.elverel.service.discovery.JsonServiceRegistry;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;
import com.elverel.service.repository.util.RepositoryConfigurationUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * Spring configuration for the workgroup data source and the beans it depends on. The app config and feature flag
 * service are created locally when none is available in the context.
 */
public class WorkgroupDataSourceConfig {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(WorkgroupDataSourceConfig.class);

  /**
   * Used only to reach the Spring Environment when no IAppConfig bean is present.
   */
  @Autowired
  private ConfigurableApplicationContext m_appContext;

  /**
   * Optional in the context; appConfigSupplier fills it with an environment adapter when absent.
   */
  @Autowired(required = false)
  private IAppConfig m_appConfig;

  /**
   * Optional in the context; featureFlagServiceSupplier fills it with a locally built service when
   * absent.
   */
  @Autowired(required = false)
  private IFeatureFlagService m_featureFlagService;

  @VisibleForTesting
  static final String K8S_REGISTRY = "K8s.ServiceRegistry";

  /**
   * The lambda reads the field on each call; it has already been set above, so it never returns
   * null here.
   */
  @Bean("workgroupAppConfigSupplier")
  public Supplier<IAppConfig> appConfigSupplier() {
    if (m_appConfig == null) {
      S_LOGGER.info("Creating AppConfigSpringEnvironmentAdapter for our IAppConfig");
      m_appConfig = new AppConfigSpringEnvironmentAdapter(m_appContext.getEnvironment());
    }
    return () -> m_appConfig;
  }

  /**
   * Builds the local service only once, since later calls find the field already set. LaunchDarkly
   * is combined with the app config source through CompositeSource.
   */
  @Bean("workgroupFeatureFlagServiceSupplier")
  public Supplier<IFeatureFlagService> featureFlagServiceSupplier(@Qualifier("workgroupAppConfigSupplier") Supplier<IAppConfig> appConfigSupplier) {
    if (m_featureFlagService == null) {
      IAppConfig appConfig = appConfigSupplier.get();
      S_LOGGER.info("Creating local feature flag service");
      m_featureFlagService =
          new FeatureFlagService(
              CompositeSource.builder()
              .setLdSource(getLaunchDarklySource(appConfig))
              .setAppConfigSource(new AppConfigSource(appConfig))
              .build());
    }
    return () -> m_featureFlagService;
  }

  /**
   * Returns null in two cases: when saas.launchdarkly.enabled is missing or false, and when it is
   * true but no SDK key is set.
   */
  private LaunchDarklySource getLaunchDarklySource(IAppConfig appConfig) {
    if (!appConfig.getProperty("saas.launchdarkly.enabled", Boolean.class).orElse(false)){
      S_LOGGER.info("Local FeatureFlagService is not using LaunchDarkly because it is not enabled");
      return null;
    }

    S_LOGGER.debug("LaunchDarkly is enabled");
    // An absent key defaults to the empty string, so a missing key and a blank key are both caught
    // by the check below.
    String sdkKey = appConfig.getProperty("saas.launchdarkly.sdkkey", String.class).orElse("");

    if (sdkKey.isEmpty()) {
      S_LOGGER.info("Local FeatureFlagService is not using launchdarkly because there is no sdk key");
      return null;
    }

    // The pod name may be null; it is logged and passed to the builder as it is.
    String podName = appConfig.getProperty("launchdarkly.pod.name", String.class).orElse(null);
    S_LOGGER.info("Starting Local Feature Flag Service: Configuring Launch Darkly Integration with sdk for pod: {}", podName);
    return LaunchDarklySource.builder()
        .withAppConfig(appConfig)
        .withPodName(podName).build();
  }

  /**
   * Calls both suppliers at once, so the app config and feature flag service exist before the data
   * source is built.
   */
  @Bean
  IRepositoryConfigurationUtils repositoryConfigurationUtils(
      @Qualifier("workgroupAppConfigSupplier") Supplier<IAppConfig> appConfigSupplier,
      @Qualifier("workgroupFeatureFlagServiceSupplier") Supplier<IFeatureFlagService> featureFlagServiceSupplier) {
    return new RepositoryConfigurationUtils(appConfigSupplier.get(), featureFlagServiceSupplier.get());
  }

  /**
   * The legacy pgsql registry is always registered under "pgsql". When no general registry can be
   * built, that legacy registry is the only one.
   */
  @Bean
  LocalServiceDiscoveryClientLifecycleHelper serviceDiscoveryClientLifecycleHelper(
      @Qualifier("workgroupAppConfigSupplier") Supplier<IAppConfig> appConfigSupplier) {
    IAppConfig appConfig = appConfigSupplier.get();
    ServiceDiscoveryClient discoveryClient = new ServiceDiscoveryClient();
    // Live environment and system properties are passed in, so the choice below can be exercised
    // with plain maps.
    ServiceRegistry serviceRegistry = getEnvironmentAppropriateServiceRegistry(appConfig, System.getenv(), System.getProperties());
    if (serviceRegistry != null) {
      discoveryClient.register(serviceRegistry, null);
    } else {
      S_LOGGER.warn("No service registry was configured");
    }
    LegacyPgsqlRegistry legacyPgsqlRegistry = new LegacyPgsqlRegistry(appConfig);
    discoveryClient.register(legacyPgsqlRegistry, "pgsql");

    return new LocalServiceDiscoveryClientLifecycleHelper(legacyPgsqlRegistry, discoveryClient);
  }

  /**
   * Picks a service registry suited to the environment the service runs in.
   *
   * @param appConfig the application config
   * @param systemEnv the system environment
   * @param systemProps the system properties
   * @return a service registry to use, or null if none can be built
   */
  ServiceRegistry getEnvironmentAppropriateServiceRegistry(IAppConfig appConfig, Map<String,String> systemEnv, Properties systemProps) {
    ServiceRegistry registry = null;
    Optional<String> k8sRegistry = appConfig.getProperty(K8S_REGISTRY, String.class);
    // Either flag being true counts as running online.
    boolean runningInOnline = appConfig.getBool("saas.enabled") || appConfig.getBool("public.enabled");
    boolean runningInK8s = systemEnv.get("KUBERNETES_SERVICE_HOST") != null;
    boolean hasServiceRegistryDirectoryProperty = systemProps.getProperty("service.registry.directory") != null;
    boolean hasK8SRegistry = k8sRegistry.isPresent();
    // Only the exact value "1" counts; an absent variable defaults to "0".
    boolean runningInHumpback = systemEnv.getOrDefault("ONPREM_CONTAINER_ENABLED", "0").equals("1");
    // runningInHumpback and runningInOrca only feed the log line; the branches below do not read
    // them.
    boolean runningInOrca = appConfig.getProperty("k8s.under.tsm", Boolean.class).orElse(false);
    S_LOGGER.info("Building service registry. k8sRegistry? {} ;Online? {} ; inK8S? {} ; humpback? {} ; orca? {} ; hasServiceRegistryDirectoryProperty? {}",
        hasK8SRegistry, runningInOnline, runningInK8s, runningInHumpback, runningInOrca, hasServiceRegistryDirectoryProperty);
    // Branches are checked in order and the first match wins. For example, with
    // KUBERNETES_SERVICE_HOST set, saas.enabled true and K8s.ServiceRegistry also set, the stub
    // "[]" is chosen and the property is ignored.
    if (runningInK8s && runningInOnline) {
      // Register a stub service registry when running on k8s and online
      S_LOGGER.info("Registering a stub jsonserviceregistry for k8s");
      // An empty JSON array gives a registry with no entries.
      registry = new JsonServiceRegistry("[]");
    } else if (hasK8SRegistry) {
      S_LOGGER.info("Registering a jsonserviceregistry with value of K8s.ServiceRegistry");
      registry = new JsonServiceRegistry(k8sRegistry.get());
    } else if (hasServiceRegistryDirectoryProperty) {
      S_LOGGER.info("Registering a passthroughregistry");
      ServiceRegistryInfoFile infoFile = new ServiceRegistryInfoFile();
      // POD_NAME may be absent, in which case null is passed.
      registry = new PassthroughServiceRegistry(infoFile, systemEnv.get("POD_NAME"));
    } else {
      // registry stays null, and the caller then logs a warning and skips registering it.
      S_LOGGER.info("Do not know how to build a general service registry");
    }
    return registry;
  }

  @Primary
  @Bean(name = "workgroupDataSource")
  public DataSource workgroupDataSource(
      DataSourceOptions dataSourceOpts,
      @Qualifier("workgroupAppConfigSupplier") Supplier <IAppConfig> appConfigSupplier,
      @Qualifier("workgroupFeatureFlagServiceSupplier") Supplier<IFeatureFlagService> featureFlagServiceSupplier,
      LocalServiceDiscoveryClientLifecycleHelper lifecycleHelper,
      IRepositoryConfigurationUtils repoConfigUtils) {

    S_LOGGER.debug("creating workgroupDataSource");
    // The factory reaches databases through the discovery client held by the lifecycle helper,
    // which has both registries registered.
    DataSourceFactory factory =
        new DataSourceFactory(lifecycleHelper.m_serviceDiscoveryClient, appConfigSupplier.get(), repoConfigUtils);
    // The feature flag service is passed here as well as being held inside repoConfigUtils.
    return new ReconfigurableDataSource(dataSourceOpts, repoConfigUtils, featureFlagServiceSupplier.get(), factory);
  }
}
